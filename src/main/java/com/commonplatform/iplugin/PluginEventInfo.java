package com.commonplatform.iplugin;

import java.io.Serializable;

/**
 * Information about the plug-in that raised a procedure event: the engine name and the index of
 * the procedure step the engine was running.
 */
public class PluginEventInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** name of the engine that raised the event */
    private final String m_engineName;
    /** index of the step, -1 when the event is not bound to a step */
    private final int m_stepIndex;

    /**
     * @param engineName name of the engine that raised the event
     * @param stepIndex index of the step, -1 when not bound to a step
     */
    public PluginEventInfo(String engineName, int stepIndex) {
        m_engineName = engineName;
        m_stepIndex = stepIndex;
    }

    /** @return name of the engine that raised the event */
    public String getEngineName() {
        return m_engineName;
    }

    /** @return index of the step, -1 when not bound to a step */
    public int getStepIndex() {
        return m_stepIndex;
    }

    @Override
    public String toString() {
        return m_engineName + (m_stepIndex >= 0 ? " (step " + (m_stepIndex + 1) + ")" : "");
    }
}
