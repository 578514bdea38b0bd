package com.welvitix.procedure;

import com.commonplatform.plugin.ProcedureState;
import com.welvitix.Util;
import com.welvitix.WELVITIXPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The persistent list of experiments: the user's list behind the Procedure Explorer
 * ({@link #getInstance()}) or the list of a script folder. It is stored in the folder as
 * <code>experiments.ser</code> and read back when made.
 */
public class ManagedProcedures {

    private static final Logger logger = LogManager.getLogger(ManagedProcedures.class);

    /** file the list is stored in */
    public static final String STORE_FILE = "experiments.ser";

    private static ManagedProcedures s_instance;

    private final File m_dir;
    private final List<ManagedProcedure> m_procedures = new ArrayList<ManagedProcedure>();
    /** ids of the experiments removed from this list: a copy another list stores is not taken back */
    private final Set<String> m_removed = new HashSet<String>();

    /**
     * Reads the list stored in a folder (an empty list when there is none).
     *
     * @param dir the folder
     */
    public ManagedProcedures(File dir) {
        m_dir = dir;
        load();
    }

    /** @return the user's list, read from the user folder */
    public static synchronized ManagedProcedures getInstance() {
        if (s_instance == null) {
            s_instance = new ManagedProcedures(new File(WELVITIXPreferences.getCACheUserPath()));
        }
        return s_instance;
    }

    /**
     * Deletes the stored list of a folder.
     *
     * @param dir the folder
     */
    public static void deleteFiles(File dir) {
        File store = new File(dir, STORE_FILE);
        if (store.exists() && !store.delete()) {
            logger.warn("Cannot delete " + store);
        }
        File backup = new File(dir, STORE_FILE + ".bak");
        if (backup.exists()) {
            backup.delete();
        }
    }

    private void load() {
        for (ManagedProcedure mp : read()) {
            CACheProcedure p = mp.getProcedure();
            // a local run cannot outlive the program that ran it
            if (p.getState().isBeingProcessed() && Util.isLocalAddress(p.getServer())) {
                p.setState(ProcedureState.CANCELLED);
            }
            m_procedures.add(mp);
        }
    }

    @SuppressWarnings("unchecked")
    private List<ManagedProcedure> read() {
        File store = new File(m_dir, STORE_FILE);
        if (!store.isFile()) {
            return new ArrayList<ManagedProcedure>();
        }
        try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(store)))) {
            return (List<ManagedProcedure>) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            logger.error("Cannot read the experiments stored in " + store, e);
            return new ArrayList<ManagedProcedure>();
        }
    }

    /**
     * Stores the list in its folder, with the experiments another list of the folder stored since this
     * one was read (a script's retry stored while this list removes the experiment it replaces).
     */
    public synchronized void serializeProcedures() {
        if (!m_dir.exists() && !m_dir.mkdirs()) {
            logger.error("Cannot create " + m_dir);
            return;
        }
        for (ManagedProcedure stored : read()) {
            String id = stored.getProcedure().getID();
            if (!m_removed.contains(id) && getManagedProcedure(id) == null) {
                m_procedures.add(stored);
            }
        }
        File store = new File(m_dir, STORE_FILE);
        File tmp = new File(m_dir, STORE_FILE + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))) {
            out.writeObject(new ArrayList<ManagedProcedure>(m_procedures));
        } catch (IOException e) {
            logger.error("Cannot store the experiments in " + store, e);
            tmp.delete();
            return;
        }
        if (store.exists() && !store.delete()) {
            logger.error("Cannot replace " + store);
            return;
        }
        if (!tmp.renameTo(store)) {
            logger.error("Cannot rename " + tmp + " to " + store);
        }
    }

    /** @param mp an experiment to add */
    public synchronized void add(ManagedProcedure mp) {
        m_procedures.add(mp);
    }

    /**
     * @param index a position
     * @return the experiment there
     */
    public synchronized ManagedProcedure get(int index) {
        return m_procedures.get(index);
    }

    /** @return the number of experiments */
    public synchronized int size() {
        return m_procedures.size();
    }

    /**
     * @param proc an experiment
     * @return its position, or -1
     */
    public synchronized int indexOf(CACheProcedure proc) {
        for (int i = 0; i < m_procedures.size(); i++) {
            if (m_procedures.get(i).getProcedure() == proc
                    || m_procedures.get(i).getProcedure().getID().equals(proc.getID())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @param proc an experiment to remove
     * @return the position it had, or -1
     */
    public synchronized int remove(CACheProcedure proc) {
        int index = indexOf(proc);
        if (index >= 0) {
            m_removed.add(m_procedures.remove(index).getProcedure().getID());
        }
        return index;
    }

    /**
     * @param mp an experiment to remove
     * @return the position it had, or -1
     */
    public synchronized int remove(ManagedProcedure mp) {
        int index = m_procedures.indexOf(mp);
        if (index >= 0) {
            m_removed.add(m_procedures.remove(index).getProcedure().getID());
        }
        return index;
    }

    /**
     * @param id an experiment id
     * @return the experiment, or null
     */
    public synchronized ManagedProcedure getManagedProcedure(String id) {
        for (ManagedProcedure mp : m_procedures) {
            if (mp.getProcedure().getID().equals(id)) {
                return mp;
            }
        }
        return null;
    }

    /** @return a copy of the list, safe to go through while it changes */
    public synchronized Iterable<ManagedProcedure> getManagedProceduresSnapshot() {
        return new ArrayList<ManagedProcedure>(m_procedures);
    }

    /** @return the remote experiments that are not done */
    public synchronized List<ManagedProcedure> getUnfinishedRemoteProcedures() {
        List<ManagedProcedure> result = new ArrayList<ManagedProcedure>();
        for (ManagedProcedure mp : m_procedures) {
            CACheProcedure p = mp.getProcedure();
            if (!Util.isLocalAddress(p.getServer()) && !p.getState().isDone()
                    && p.getState() != ProcedureState.CREATED && p.getState() != ProcedureState.BATCHED) {
                result.add(mp);
            }
        }
        return result;
    }

    /** @return the experiments waiting in a batch */
    public synchronized List<ManagedProcedure> getBatchedProcedures() {
        List<ManagedProcedure> result = new ArrayList<ManagedProcedure>();
        for (ManagedProcedure mp : m_procedures) {
            if (mp.getProcedure().getState() == ProcedureState.BATCHED) {
                result.add(mp);
            }
        }
        return result;
    }

    /** @return the server of the batched experiments (they all share one), or null */
    public synchronized String getBatchedProceduresServer() {
        for (ManagedProcedure mp : m_procedures) {
            if (mp.getProcedure().getState() == ProcedureState.BATCHED) {
                return mp.getProcedure().getServer();
            }
        }
        return null;
    }
}
