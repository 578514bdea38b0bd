package com.commonplatform.plugin;

import com.welvitix.install.KnownEngines;

import java.io.Serializable;
import java.util.Objects;

/**
 * What a server tells about one of its engines: name, the most processes it may use, a
 * description and how it runs in parallel.
 */
public class EngineInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * How an engine runs in parallel.
     */
    public enum ParallelStatus {
        /** one process only */
        SERIAL,
        /** threads on one node */
        SHARED_MEMORY,
        /** MPI processes, possibly on several nodes */
        MPI
    }

    private final String m_engineName;
    private final int m_maxProcesses;
    private final String m_description;
    private final ParallelStatus m_parallelStatus;

    /**
     * @param engineName engine name
     * @param maxProcesses the most processes the engine may use
     * @param description short description
     * @param parallelStatus how it runs in parallel
     */
    public EngineInfo(String engineName, int maxProcesses, String description, ParallelStatus parallelStatus) {
        m_engineName = engineName;
        m_maxProcesses = Math.max(1, maxProcesses);
        m_description = description;
        m_parallelStatus = parallelStatus == null ? ParallelStatus.SERIAL : parallelStatus;
    }

    /** @return engine name */
    public String getEngineName() {
        return m_engineName;
    }

    /** @return the most processes the engine may use */
    public int getMaxProcesses() {
        return m_maxProcesses;
    }

    /** @return short description */
    public String getDescription() {
        return m_description;
    }

    /** @return how the engine runs in parallel */
    public ParallelStatus getParallelStatus() {
        return m_parallelStatus;
    }

    /** @return the known engine of this name, or null */
    public KnownEngines getEngine() {
        return KnownEngines.getEngine(m_engineName);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof EngineInfo)) {
            return false;
        }
        EngineInfo other = (EngineInfo) obj;
        return Objects.equals(m_engineName, other.m_engineName) && m_maxProcesses == other.m_maxProcesses
                && m_parallelStatus == other.m_parallelStatus;
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_engineName, m_maxProcesses, m_parallelStatus);
    }

    @Override
    public String toString() {
        return m_engineName;
    }
}
