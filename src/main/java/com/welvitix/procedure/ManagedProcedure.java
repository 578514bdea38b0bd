package com.welvitix.procedure;

import com.commonplatform.plugin.ProcedureEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An experiment in the persistent list behind the Procedure Explorer: the experiment, whether its
 * row is enabled, the queue job id on a cluster and the server events not yet processed.
 */
public class ManagedProcedure implements Serializable {

    private static final long serialVersionUID = 1L;

    /** key of the queue job id in a server event */
    public static final String QUEUE_JOB_ID = "QueueJobID";

    private final CACheProcedure m_procedure;
    private boolean m_enabled;
    private int m_queueJobID;
    private final List<ProcedureEvent> m_nonProcessedEvents = new ArrayList<ProcedureEvent>();

    /**
     * @param procedure the experiment
     * @param enabled true when its row is enabled
     */
    public ManagedProcedure(CACheProcedure procedure, boolean enabled) {
        m_procedure = procedure;
        m_enabled = enabled;
    }

    /** @return the experiment */
    public CACheProcedure getProcedure() {
        return m_procedure;
    }

    /** @return true when the row is enabled */
    public boolean getEnabled() {
        return m_enabled;
    }

    /** @param enabled true when the row is enabled */
    public void setEnabled(boolean enabled) {
        m_enabled = enabled;
    }

    /** @return the job id in the cluster queue, 0 when none */
    public synchronized int getQueueJobID() {
        return m_queueJobID != 0 ? m_queueJobID : m_procedure.getQueueJobID();
    }

    /** @param id the job id in the cluster queue */
    public synchronized void setQueueJobID(int id) {
        m_queueJobID = id;
    }

    /** @return the sample of the experiment */
    public String getChemicalSamplePath() {
        return m_procedure.getChemicalSamplePath();
    }

    /** @return what the experiment is run with */
    public ProcedureParams getProcedureParams() {
        return m_procedure.getProcedureParams();
    }

    /**
     * @param request a special request
     * @return true when the experiment has it
     */
    public boolean isSpecialRequest(CACheProcedure.SpecialRequest request) {
        return m_procedure.isSpecialRequest(request);
    }

    /**
     * Keeps server events until they are processed; an event with a queue job id sets it.
     *
     * @param events new events
     */
    public synchronized void addNonProcessedEvents(ProcedureEvent[] events) {
        for (ProcedureEvent e : events) {
            m_nonProcessedEvents.add(e);
            Object id = e.get(QUEUE_JOB_ID);
            if (id instanceof Number) {
                m_queueJobID = ((Number) id).intValue();
            }
        }
    }

    /** @return the oldest event not yet processed, or null */
    public synchronized ProcedureEvent getNonProcessedEvent() {
        return m_nonProcessedEvents.isEmpty() ? null : m_nonProcessedEvents.get(0);
    }

    /** @param event an event that was processed */
    public synchronized void eventProcessed(ProcedureEvent event) {
        m_nonProcessedEvents.remove(event);
    }

    @Override
    public String toString() {
        return m_procedure.toString();
    }
}
