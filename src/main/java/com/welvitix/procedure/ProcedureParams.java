package com.welvitix.procedure;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What an experiment is run with: the input files (the first is the main input, the sample),
 * the chosen procedure and the server.
 */
public class ProcedureParams implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<String> m_inputPaths = new ArrayList<String>();
    private final IndexElement m_selectedProcedure;
    private String m_server;
    private boolean m_dockingSeparateFiles;

    /**
     * @param inputPaths the input files; the first is the main input
     * @param selectedProcedure the procedure
     * @param server "localhost" or a server address
     */
    public ProcedureParams(String[] inputPaths, IndexElement selectedProcedure, String server) {
        m_inputPaths.addAll(Arrays.asList(inputPaths));
        m_selectedProcedure = selectedProcedure;
        m_server = server;
    }

    /**
     * @param inputPath the main input
     * @param selectedProcedure the procedure
     * @param server "localhost" or a server address
     */
    public ProcedureParams(String inputPath, IndexElement selectedProcedure, String server) {
        this(new String[] {inputPath}, selectedProcedure, server);
    }

    /** @return the input files; the first is the main input */
    public String[] getInputPaths() {
        return m_inputPaths.toArray(new String[m_inputPaths.size()]);
    }

    /** @param path another input file (absolute, or relative to the work folder) */
    public void addInputPath(String path) {
        m_inputPaths.add(path);
    }

    /** @return the main input file */
    public File getMainInput() {
        return new File(m_inputPaths.get(0));
    }

    /** @return the procedure */
    public IndexElement getSelectedProcedure() {
        return m_selectedProcedure;
    }

    /** @return "localhost" or a server address */
    public String getServer() {
        return m_server;
    }

    /** @param server "localhost" or a server address */
    public void setServer(String server) {
        m_server = server;
    }

    /** @return true when docking keeps each ligand in its own file */
    public boolean isDockingSeparateFiles() {
        return m_dockingSeparateFiles;
    }

    /** @param separate true when docking keeps each ligand in its own file */
    public void setDockingSeparateFiles(boolean separate) {
        m_dockingSeparateFiles = separate;
    }
}
