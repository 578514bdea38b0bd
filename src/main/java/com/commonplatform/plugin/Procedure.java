package com.commonplatform.plugin;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A run of a procedure (an experiment): its id, work folder, main input, steps and the log of the
 * states it went through.
 */
public class Procedure implements Serializable {

    private static final long serialVersionUID = 1L;

    /** unique id of the run */
    protected String m_id;
    /** folder the steps run in */
    protected File m_workDir;
    /** the main input (the sample) in its own folder */
    protected File m_mainInput;
    /** the procedure definition */
    protected ProcedureData m_procedureData;
    /** current state */
    protected ProcedureState m_state = ProcedureState.CREATED;
    /** states reached and when, in order */
    protected LinkedHashMap<ProcedureState, Date> m_stateLog = new LinkedHashMap<ProcedureState, Date>();

    /**
     * A run with a new id in state CREATED.
     */
    protected Procedure() {
        m_id = createProcedureID();
        m_stateLog.put(ProcedureState.CREATED, new Date());
    }

    /**
     * @return a new unique procedure id
     */
    public static String createProcedureID() {
        return "P" + Long.toString(System.currentTimeMillis(), 36) + "-"
                + UUID.randomUUID().toString().substring(0, 8);
    }

    /** @return the id of the run */
    public String getID() {
        return m_id;
    }

    /** @return the folder the steps run in */
    public File getWorkDir() {
        return m_workDir;
    }

    /** @return the folder of the sample, where results go */
    public File getOutDir() {
        return m_mainInput.getAbsoluteFile().getParentFile();
    }

    /** @return the absolute path of the sample */
    public String getChemicalSamplePath() {
        return m_mainInput.getAbsolutePath();
    }

    /** @return the file name of the main input */
    public String getMainInputFileName() {
        return m_mainInput.getName();
    }

    /** @return the current state */
    public synchronized ProcedureState getState() {
        return m_state;
    }

    /**
     * Moves the run to a state and logs when.
     *
     * @param state the new state
     */
    public synchronized void setState(ProcedureState state) {
        m_state = state;
        m_stateLog.remove(state);
        m_stateLog.put(state, new Date());
    }

    /**
     * @param state a state
     * @return when the run last reached it, or null
     */
    public synchronized Date whenHappened(ProcedureState state) {
        return m_stateLog.get(state);
    }

    /** @return a copy of the state log */
    public synchronized Map<ProcedureState, Date> getLog() {
        return new LinkedHashMap<ProcedureState, Date>(m_stateLog);
    }

    /** @param log the states reached and when, in order */
    public synchronized void setLog(Map<ProcedureState, Date> log) {
        m_stateLog = new LinkedHashMap<ProcedureState, Date>(log);
    }

    /**
     * @param calculationOnly true to skip the states of remote checks (checked, connecting, server
     *        not available, missing on server)
     * @return the last state of the log, or the current state when the log has none
     */
    public synchronized ProcedureState getLastState(boolean calculationOnly) {
        List<ProcedureState> states = new ArrayList<ProcedureState>(m_stateLog.keySet());
        for (int i = states.size() - 1; i >= 0; i--) {
            ProcedureState s = states.get(i);
            if (!calculationOnly || (s != ProcedureState.CHECKED && s != ProcedureState.CONNECTING
                    && s != ProcedureState.SERVER_NOT_AVAILABLE && s != ProcedureState.MISSING_ON_SERVER)) {
                return s;
            }
        }
        return m_state;
    }

    /** @param state the current state, set without logging */
    public synchronized void setCurrentState(ProcedureState state) {
        m_state = state;
    }

    /** @return the number of steps */
    public int getStepCount() {
        return m_procedureData == null ? 0 : m_procedureData.getSteps().length;
    }

    /**
     * @param i step index
     * @return the step
     */
    public ProcedureStep getStep(int i) {
        return m_procedureData.getSteps()[i];
    }

    /** @return the procedure definition */
    public ProcedureData getProcedureData() {
        return m_procedureData;
    }
}
