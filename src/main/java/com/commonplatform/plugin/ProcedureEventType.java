package com.commonplatform.plugin;

/**
 * Kinds of procedure events sent by a procedure manager.
 */
public enum ProcedureEventType {
    /** the procedure was accepted */
    CE_SUBMITTED,
    /** an engine started */
    CE_STARTED,
    /** output of the running engine */
    CE_PROGRESS,
    /** intermediate results are available */
    CE_PARTIAL_RESULTS,
    /** all steps ended well */
    CE_FINISHED,
    /** a step failed */
    CE_FAILED,
    /** the run was stopped */
    CE_CANCELLED;

    /** @return true for the events that end a run */
    public boolean isFinished() {
        return this == CE_FINISHED || this == CE_FAILED || this == CE_CANCELLED;
    }

    /** @return the state a run reaches with this event */
    public ProcedureState getState() {
        switch (this) {
        case CE_SUBMITTED: return ProcedureState.SUBMITTED;
        case CE_FINISHED: return ProcedureState.FINISHED;
        case CE_FAILED: return ProcedureState.FAILED;
        case CE_CANCELLED: return ProcedureState.CANCELLED;
        default: return ProcedureState.STARTED;
        }
    }
}
