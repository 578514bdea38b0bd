package com.commonplatform.plugin;

import com.commonplatform.iplugin.PluginEventInfo;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An event of a procedure run: its type, the procedure id, the state log so far and named
 * values (for example "StatusLog" with output text, "Output files" with the result files and
 * their roles, "Exception" with the failure).
 */
public class ProcedureEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    /** key of the output text */
    public static final String STATUS_LOG = "StatusLog";
    /** key of the map of result files */
    public static final String OUTPUT_FILES = "Output files";
    /** key of the exception of a failure */
    public static final String EXCEPTION = "Exception";
    /** key of the failure reason text */
    public static final String REASON = "Reason";

    private final PluginEventInfo m_info;
    private final String m_procedureID;
    private final ProcedureEventType m_type;
    private final Map<String, Object> m_values = new HashMap<String, Object>();
    private Map<ProcedureState, Date> m_procedureLog;
    private final Date m_date = new Date();

    /**
     * @param info the plug-in that raised the event, may be null
     * @param procedureID the procedure
     * @param type the kind of event
     */
    public ProcedureEvent(PluginEventInfo info, String procedureID, ProcedureEventType type) {
        m_info = info;
        m_procedureID = procedureID;
        m_type = type;
    }

    /** @return the plug-in that raised the event, may be null */
    public PluginEventInfo getInfo() {
        return m_info;
    }

    /** @return the procedure id */
    public String getProcedureID() {
        return m_procedureID;
    }

    /** @return the kind of event */
    public ProcedureEventType getType() {
        return m_type;
    }

    /** @return when the event was made */
    public Date getDate() {
        return m_date;
    }

    /**
     * @param key name of the value
     * @return the value or null
     */
    public Object get(String key) {
        return m_values.get(key);
    }

    /**
     * @param key name of the value
     * @param value the value
     */
    public void put(String key, Object value) {
        m_values.put(key, value);
    }

    /** @return the states of the run and when they were reached, in order; may be null */
    public Map<ProcedureState, Date> getProcedureLog() {
        return m_procedureLog;
    }

    /** @param log the states of the run and when they were reached */
    public void setProcedureLog(Map<ProcedureState, Date> log) {
        m_procedureLog = log == null ? null : new LinkedHashMap<ProcedureState, Date>(log);
    }

    @Override
    public String toString() {
        return m_type + " " + m_procedureID;
    }
}
