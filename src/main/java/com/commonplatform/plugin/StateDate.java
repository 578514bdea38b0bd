package com.commonplatform.plugin;

import java.io.Serializable;
import java.util.Date;

/**
 * A procedure state and the time it was reached.
 */
public class StateDate implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ProcedureState m_state;
    private final Date m_date;

    /**
     * @param state the state
     * @param date when it was reached
     */
    public StateDate(ProcedureState state, Date date) {
        m_state = state;
        m_date = date;
    }

    /** @return the state */
    public ProcedureState getState() {
        return m_state;
    }

    /** @return when the state was reached */
    public Date getDate() {
        return m_date;
    }

    @Override
    public String toString() {
        return m_state + (m_date != null ? " (" + m_date + ")" : "");
    }
}
