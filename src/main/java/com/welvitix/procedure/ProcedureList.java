package com.welvitix.procedure;

import com.commonplatform.plugin.ProcedureState;
import com.welvitix.CACheException;
import com.welvitix.Util;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * The remote experiments of the user's experiment list, as a list model, optionally narrowed to
 * one sample, server or user.
 */
public class ProcedureList extends AbstractListModel<CACheProcedure> {

    private static final long serialVersionUID = 1L;

    /** no filter */
    public static final int FILTER_NONE = 0;
    /** only the experiments of one sample (its path) */
    public static final int FILTER_BY_SAMPLE = 1;
    /** only the experiments on one server */
    public static final int FILTER_BY_SERVER = 2;
    /** only the experiments of one user */
    public static final int FILTER_BY_USER = 3;

    private static ProcedureList s_instance;

    private int m_filterBy = FILTER_NONE;
    private String m_filterValue;

    private ProcedureList() {
    }

    /** @return the list */
    public static synchronized ProcedureList getInstance() {
        if (s_instance == null) {
            s_instance = new ProcedureList();
        }
        return s_instance;
    }

    /**
     * @param filterBy one of the FILTER_ constants
     * @param value the sample, server or user kept
     * @throws CACheException for an unknown filter or a filter without value
     */
    public void setFilterBy(int filterBy, String value) throws CACheException {
        if (filterBy < FILTER_NONE || filterBy > FILTER_BY_USER) {
            throw new CACheException("Unknown filter " + filterBy);
        }
        if (filterBy != FILTER_NONE && value == null) {
            throw new CACheException("The filter needs a value");
        }
        m_filterBy = filterBy;
        m_filterValue = value;
        fireContentsChanged(this, 0, Math.max(0, getSize() - 1));
    }

    private boolean accepts(CACheProcedure p) {
        if (Util.isLocalAddress(p.getServer())) {
            return false;
        }
        switch (m_filterBy) {
        case FILTER_BY_SAMPLE:
            return m_filterValue.equals(p.getChemicalSamplePath());
        case FILTER_BY_SERVER:
            return m_filterValue.equals(p.getServer());
        case FILTER_BY_USER:
            return m_filterValue.equals(p.getUserName());
        default:
            return true;
        }
    }

    private List<CACheProcedure> items() {
        List<CACheProcedure> list = new ArrayList<CACheProcedure>();
        for (ManagedProcedure mp : ManagedProcedures.getInstance().getManagedProceduresSnapshot()) {
            if (accepts(mp.getProcedure())) {
                list.add(mp.getProcedure());
            }
        }
        return list;
    }

    @Override
    public int getSize() {
        return items().size();
    }

    @Override
    public CACheProcedure getElementAt(int index) {
        List<CACheProcedure> items = items();
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    /**
     * @param userName a user
     * @param server a server
     * @return the experiments of the user on the server that run detached
     */
    public ArrayList<CACheProcedure> getDetachedProcedures(String userName, String server) {
        ArrayList<CACheProcedure> result = new ArrayList<CACheProcedure>();
        for (CACheProcedure p : items()) {
            if (p.getState() == ProcedureState.DETACHED && server.equals(p.getServer())
                    && (userName == null || userName.equals(p.getUserName()))) {
                result.add(p);
            }
        }
        return result;
    }

    /**
     * @param proc an experiment to remove from the user's list
     */
    public void removeProcedure(CACheProcedure proc) {
        int index = items().indexOf(proc);
        ManagedProcedures.getInstance().remove(proc);
        if (index >= 0) {
            fireIntervalRemoved(this, index, index);
        }
    }

    /**
     * Stores the user's experiment list.
     */
    public void serializeRemoteProcedures() {
        ManagedProcedures.getInstance().serializeProcedures();
    }
}
