package com.commonplatform.plugin;

import com.commonplatform.iplugin.IComputeEngine;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * One step of a procedure: the engine that runs it, its files with their roles and the number of
 * processes and nodes requested.
 */
public class ProcedureStep implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String m_engineName;
    private final Map<String, IComputeEngine.TransferrableFiles> m_files =
            new LinkedHashMap<String, IComputeEngine.TransferrableFiles>();
    private int m_processes = 1;
    private int m_nodes = 1;

    /**
     * @param engineName the engine that runs the step
     */
    public ProcedureStep(String engineName) {
        m_engineName = engineName;
    }

    /** @return the engine that runs the step */
    public String getEngineName() {
        return m_engineName;
    }

    /** @return the names of the step's files */
    public Set<String> getFiles() {
        return m_files.keySet();
    }

    /**
     * @param name a file name of the step
     * @return its role, or null
     */
    public IComputeEngine.TransferrableFiles getFileType(String name) {
        return m_files.get(name);
    }

    /**
     * @param role a role
     * @return the first file with this role, or null
     */
    public String getFile(IComputeEngine.TransferrableFiles role) {
        for (Map.Entry<String, IComputeEngine.TransferrableFiles> entry : m_files.entrySet()) {
            if (entry.getValue() == role) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * @param name file name
     * @param role its role
     */
    public void addFile(String name, IComputeEngine.TransferrableFiles role) {
        m_files.put(name, role);
    }

    /** @return the number of processes requested */
    public int getNumberOfRequestedProcesses() {
        return m_processes;
    }

    /** @param processes the number of processes requested, at least 1 */
    public void setNumberOfRequestedProcesses(int processes) {
        m_processes = Math.max(1, processes);
    }

    /** @return the number of nodes requested */
    public int getNumberOfRequestedNodes() {
        return m_nodes;
    }

    /** @param nodes the number of nodes requested, at least 1 */
    public void setNumberOfRequestedNodes(int nodes) {
        m_nodes = Math.max(1, nodes);
    }

    @Override
    public String toString() {
        String settings = getFile(IComputeEngine.TransferrableFiles.SETTINGS);
        return settings == null ? m_engineName : m_engineName + " - " + settings;
    }
}
