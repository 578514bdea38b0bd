package com.commonplatform.plugin;

import java.io.Serializable;

/**
 * A procedure definition: its id and steps, and where it came from.
 */
public class ProcedureData implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ProcedureStep[] m_steps;
    private final String m_id;
    private String m_basePath;
    private String m_source;

    /**
     * @param steps the steps in run order
     * @param id the procedure id
     */
    public ProcedureData(ProcedureStep[] steps, String id) {
        m_steps = steps == null ? new ProcedureStep[0] : steps;
        m_id = id;
    }

    /** @return the steps in run order */
    public ProcedureStep[] getSteps() {
        return m_steps;
    }

    /** @return the procedure id */
    public String getProcedureID() {
        return m_id;
    }

    /** @return the procedure id */
    public String getId() {
        return m_id;
    }

    /** @return the folder of a plug-in or user procedure, null for the library */
    public String getBasePath() {
        return m_basePath;
    }

    /** @param basePath the folder of a plug-in or user procedure */
    public void setBasePath(String basePath) {
        m_basePath = basePath;
    }

    /** @return where the procedure came from */
    public String getSource() {
        return m_source;
    }

    /** @param source where the procedure came from */
    public void setSource(String source) {
        m_source = source;
    }
}
