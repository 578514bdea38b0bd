package com.commonplatform.plugin;

/**
 * States of a procedure run (an experiment). The run goes CREATED -> (BATCHED) -> SUBMITTED ->
 * STARTED -> FINISHED | FAILED | CANCELLED; DETACHED marks a remote run the GUI is not
 * attached to; CHECKED, CONNECTING, SERVER_NOT_AVAILABLE and MISSING_ON_SERVER are the results
 * of checking a remote run.
 */
public enum ProcedureState {
    /** work folder prepared, not yet sent anywhere */
    CREATED("Created"),
    /** waiting in a batch to be sent */
    BATCHED("Batched"),
    /** handed to a procedure manager, waiting to start */
    SUBMITTED("Submitted"),
    /** an engine is running a step */
    STARTED("Running"),
    /** all steps ended well */
    FINISHED("Finished"),
    /** a step failed */
    FAILED("Failed"),
    /** stopped by the user */
    CANCELLED("Cancelled"),
    /** running remotely with no GUI attached */
    DETACHED("Detached"),
    /** remote state being checked */
    CHECKED("Checking"),
    /** connecting to the server */
    CONNECTING("Connecting"),
    /** the server cannot be reached */
    SERVER_NOT_AVAILABLE("Server not available"),
    /** the server does not know the run */
    MISSING_ON_SERVER("Missing on server");

    private final String m_description;

    ProcedureState(String description) {
        m_description = description;
    }

    /** @return a readable name of the state */
    public String getDescription() {
        return m_description;
    }

    /** @return true when the run has ended (finished, failed or cancelled) */
    public boolean isDone() {
        return this == FINISHED || this == FAILED || this == CANCELLED;
    }

    /** @return true while the run is submitted or running */
    public boolean isBeingProcessed() {
        return this == SUBMITTED || this == STARTED;
    }

    /** @return true when the run is prepared and may be submitted */
    public boolean isCalculationReady() {
        return this == CREATED || this == BATCHED;
    }

    @Override
    public String toString() {
        return m_description;
    }
}
