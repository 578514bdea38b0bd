package com.welvitix.procedure;

import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.iplugin.IRemoteCalculationManager;
import com.commonplatform.plugin.PluginManager;
import com.commonplatform.plugin.ProcedureState;
import com.commonplatform.plugin.StateDate;
import com.welvitix.Protocol;
import com.welvitix.Util;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Hands experiments to the procedure manager of their server: one local manager for this
 * computer and one remote manager for each server connected with {@link #addRemote}.
 */
public class ProcedureDispatcher {

    private static final Logger logger = LogManager.getLogger(ProcedureDispatcher.class);

    /** the name of this computer as a server */
    public static final String LOCALHOST = "localhost";

    private static ProcedureDispatcher s_instance;
    private static PluginManager s_pluginManager;

    private CACheProcedureManager m_localManager;
    private final Map<String, RemoteProcedureManager> m_remoteManagers = new LinkedHashMap<String, RemoteProcedureManager>();

    private ProcedureDispatcher() {
    }

    /** @return the dispatcher */
    public static synchronized ProcedureDispatcher getInstance() {
        if (s_instance == null) {
            s_instance = new ProcedureDispatcher();
        }
        return s_instance;
    }

    /**
     * @param pluginManager the engine plug-ins local runs use
     */
    public static synchronized void setPluginManager(PluginManager pluginManager) {
        s_pluginManager = pluginManager;
        if (s_instance != null && s_instance.m_localManager != null) {
            s_instance.m_localManager.setPluginManager(pluginManager);
        }
    }

    /**
     * @param url a server address
     * @return true when jobs on the server go through a queue
     */
    public static boolean isQueueBased(String url) {
        Protocol protocol = Protocol.forPrefix(url);
        return protocol != null && protocol.isQueueBased();
    }

    private static boolean isLocal(String server) {
        return server == null || LOCALHOST.equalsIgnoreCase(server) || Util.isLocalAddress(server);
    }

    /**
     * @param server a server address
     * @return its manager; the local one is made when needed, a remote one only when connected
     */
    public CACheProcedureManager getProcedureManager(String server) {
        return getProcedureManager(server, isLocal(server));
    }

    /**
     * @param server a server address
     * @param create true to make the manager when there is none (for a remote server, from the
     *        stored credentials)
     * @return its manager, or null
     */
    public synchronized CACheProcedureManager getProcedureManager(String server, boolean create) {
        if (isLocal(server)) {
            if (m_localManager == null && create) {
                int threads = Math.max(1, Runtime.getRuntime().availableProcessors() / 2);
                m_localManager = new CACheProcedureManager(LOCALHOST,
                        s_pluginManager != null ? s_pluginManager : PluginManager.getInstance(), threads);
            }
            return m_localManager;
        }
        RemoteProcedureManager manager = m_remoteManagers.get(server);
        if (manager == null && create) {
            IRemoteCalculationManager rcm = RemoteCalculationManagerFactory.get(server);
            if (rcm != null) {
                manager = new RemoteProcedureManager(server, rcm);
                m_remoteManagers.put(server, manager);
            }
        }
        return manager;
    }

    /**
     * Registers a connected server.
     *
     * @param url the server address
     * @param rcm its calculation manager
     */
    public synchronized void addRemote(String url, IRemoteCalculationManager rcm) {
        RemoteProcedureManager old = m_remoteManagers.get(url);
        if (old == null || old.getRemoteCalculationManager() != rcm) {
            m_remoteManagers.put(url, new RemoteProcedureManager(url, rcm));
        }
    }

    /**
     * @param url a server address
     * @return the calculation manager of a connected server, or null
     */
    public synchronized IRemoteCalculationManager getRemote(String url) {
        RemoteProcedureManager manager = m_remoteManagers.get(url);
        return manager == null ? null : manager.getRemoteCalculationManager();
    }

    /**
     * @param server a server address
     * @return true when a manager for the server is at hand
     */
    public synchronized boolean isRemoteManagerAvailable(String server) {
        return isLocal(server) || m_remoteManagers.containsKey(server);
    }

    /**
     * Runs an experiment on its server.
     *
     * @param proc the experiment
     * @param attached true when the GUI follows the run (a status window may show); false for
     *        runs started by spreadsheets and scripts
     * @throws IOException when the experiment cannot be handed over
     */
    public void runProcedure(CACheProcedure proc, boolean attached) throws IOException {
        boolean known = isRemoteManagerAvailable(proc.getServer());
        CACheProcedureManager manager = getProcedureManager(proc.getServer(), true);
        if (manager == null) {
            throw new IOException("The server " + proc.getServer() + " is not connected");
        }
        logger.info("Running " + proc + " on " + proc.getServer() + (attached ? "" : " (background)"));
        try {
            manager.submit(proc);
        } catch (IOException e) {
            // a manager made for this run that the server refused (a wrong password) is not kept:
            // the next run or connection takes the credentials stored or asked then
            if (!known) {
                synchronized (this) {
                    m_remoteManagers.remove(proc.getServer(), manager);
                }
            }
            throw e;
        }
    }

    /**
     * Ends an experiment on its server.
     *
     * @param proc the experiment
     * @param method how to end it
     */
    public void terminateProcedure(CACheProcedure proc, IComputeEngine.TerminateMethod method) {
        CACheProcedureManager manager = getProcedureManager(proc.getServer(), false);
        if (manager == null) {
            logger.warn("No manager for " + proc.getServer() + " to terminate " + proc.getID());
            return;
        }
        manager.terminate(proc, method);
    }

    /**
     * Stops following a remote experiment; it keeps running on its server.
     *
     * @param proc the experiment
     */
    public void detach(CACheProcedure proc) {
        CACheProcedureManager manager = getProcedureManager(proc.getServer(), false);
        if (manager instanceof RemoteProcedureManager) {
            ((RemoteProcedureManager) manager).detach(proc);
        } else {
            proc.detached();
        }
    }

    /**
     * Attaches again to a remote experiment and follows it to its end.
     *
     * @param proc the experiment
     */
    public void retrieve(CACheProcedure proc) {
        CACheProcedureManager manager = getProcedureManager(proc.getServer(), true);
        if (manager instanceof RemoteProcedureManager) {
            ((RemoteProcedureManager) manager).retrieve(proc);
        } else {
            logger.warn("Cannot retrieve " + proc.getID() + " from " + proc.getServer());
        }
    }

    /**
     * Stops the download of an experiment's results.
     *
     * @param proc the experiment
     */
    public void cancelDownload(CACheProcedure proc) {
        CACheProcedureManager manager = getProcedureManager(proc.getServer(), false);
        if (manager instanceof RemoteProcedureManager) {
            ((RemoteProcedureManager) manager).cancelDownload(proc.getID());
        }
    }

    /**
     * @param server a server address
     * @return how many experiments its manager has that are not done
     */
    public int getManagedProceduresCount(String server) {
        CACheProcedureManager manager = getProcedureManager(server, false);
        return manager == null ? 0 : manager.getActiveCount();
    }

    /**
     * @param userName the owner of the jobs
     * @param server a server address
     * @return the state of every job of the user on the server, by experiment id
     * @throws RemoteException when the server is not connected
     */
    public Map<String, StateDate> getProcedureStatus(String userName, String server) throws RemoteException {
        if (!isLocal(server)) {
            IRemoteCalculationManager rcm = getRemote(server);
            if (rcm == null) {
                throw new RemoteException("The server " + server + " is not connected");
            }
            return rcm.getJobsStatus(userName);
        }
        Map<String, StateDate> states = new HashMap<String, StateDate>();
        CACheProcedureManager manager = getProcedureManager(server, false);
        if (manager != null) {
            for (String id : manager.getManagedProcedureIDs()) {
                CACheProcedure p = (CACheProcedure) manager.getManagedProcedure(id);
                if (p != null && userName != null && userName.equals(p.getUserName())) {
                    ProcedureState s = p.getState();
                    Date d = p.whenHappened(s);
                    states.put(id, new StateDate(s, d != null ? d : new Date()));
                }
            }
        }
        return states;
    }

    /**
     * Kills every engine program started on this computer (at exit).
     */
    public void killLocalExecutables() {
        CACheProcedureManager manager;
        synchronized (this) {
            manager = m_localManager;
        }
        if (manager != null) {
            manager.killProcesses();
        }
    }

    /** @return the servers with a manager */
    public synchronized List<String> getServers() {
        List<String> servers = new ArrayList<String>();
        if (m_localManager != null) {
            servers.add(LOCALHOST);
        }
        servers.addAll(m_remoteManagers.keySet());
        return servers;
    }
}
