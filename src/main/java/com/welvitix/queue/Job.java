package com.welvitix.queue;

import com.commonplatform.plugin.ProcedureState;

import java.util.Locale;

/**
 * A job in the queue of a cluster, as its queue status command lists it.
 */
public class Job {

    /**
     * The queue systems whose listings are recognised.
     */
    public enum Scheduler {
        /** PBS and Torque (qstat) */
        PBS,
        /** Slurm (squeue) */
        SLURM,
        /** Sun/Univa Grid Engine (qstat) */
        SGE
    }

    private final int m_jobID;
    private final String m_name;
    private final String m_user;
    private final String m_stateCode;
    private final Scheduler m_scheduler;

    /**
     * @param jobID the number of the job
     * @param name its name
     * @param user its owner
     * @param stateCode its state as the queue system writes it ("Q", "R", "PD", "qw" ...)
     * @param scheduler the queue system
     */
    public Job(int jobID, String name, String user, String stateCode, Scheduler scheduler) {
        m_jobID = jobID;
        m_name = name;
        m_user = user;
        m_stateCode = stateCode;
        m_scheduler = scheduler;
    }

    /** @return the number of the job */
    public int getJobID() {
        return m_jobID;
    }

    /** @return its name */
    public String getName() {
        return m_name;
    }

    /** @return its owner */
    public String getUser() {
        return m_user;
    }

    /** @return its state as the queue system writes it */
    public String getStateCode() {
        return m_stateCode;
    }

    /** @return the queue system that listed it */
    public Scheduler getRecognizedScheduler() {
        return m_scheduler;
    }

    /**
     * @return the state of an experiment that the queue state means (waiting: SUBMITTED,
     *         running: STARTED, ended: FINISHED, FAILED or CANCELLED), or null when the code is
     *         not known
     */
    public ProcedureState getState() {
        if (m_stateCode == null) {
            return null;
        }
        String c = m_stateCode.trim();
        switch (m_scheduler) {
        case PBS:
            switch (c.toUpperCase(Locale.ROOT)) {
            case "Q": case "H": case "W": case "T": case "S": case "U":
                return ProcedureState.SUBMITTED;
            case "R": case "E": case "B":
                return ProcedureState.STARTED;
            case "C": case "F": case "X":
                return ProcedureState.FINISHED;
            default:
                return null;
            }
        case SLURM:
            switch (c.toUpperCase(Locale.ROOT)) {
            case "PD": case "CF": case "RQ": case "RF": case "RH": case "S": case "ST":
                return ProcedureState.SUBMITTED;
            case "R": case "CG": case "SO":
                return ProcedureState.STARTED;
            case "CD":
                return ProcedureState.FINISHED;
            case "F": case "NF": case "OOM": case "TO": case "BF": case "DL": case "PR":
                return ProcedureState.FAILED;
            case "CA":
                return ProcedureState.CANCELLED;
            default:
                return null;
            }
        case SGE:
            if (c.startsWith("E")) {
                return ProcedureState.FAILED;
            }
            if (c.startsWith("d")) {
                return ProcedureState.CANCELLED;
            }
            if (c.contains("r") || c.contains("t")) {
                return ProcedureState.STARTED;
            }
            if (c.contains("q") || c.contains("h") || c.contains("w") || c.contains("s")) {
                return ProcedureState.SUBMITTED;
            }
            return null;
        default:
            return null;
        }
    }

    @Override
    public String toString() {
        return m_jobID + " " + m_name + " " + m_stateCode + " (" + m_scheduler + ")";
    }
}
