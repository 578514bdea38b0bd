package com.welvitix.procedure;

import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.iplugin.IRemoteCalculationManager;
import com.commonplatform.plugin.ProcedureEvent;
import com.commonplatform.plugin.ProcedureEventType;
import com.commonplatform.plugin.ProcedureState;
import com.commonplatform.plugin.RemoteProcedureListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs experiments on a remote server through its calculation manager: sends them, polls their
 * events, downloads and brings back the results, and ends them like a local run.
 */
public class RemoteProcedureManager extends CACheProcedureManager {

    private static final Logger logger = LogManager.getLogger(RemoteProcedureManager.class);

    /** milliseconds between two polls of a job */
    private static final long POLL_INTERVAL = 10000;
    /** most events of a poll the GUI takes in one turn of its event thread */
    private static final int EVENTS_A_TURN = 500;

    private final IRemoteCalculationManager m_rcm;
    private final Set<String> m_polled = new HashSet<String>();
    private final Set<String> m_cancelledDownloads = new HashSet<String>();

    /**
     * @param server the server address
     * @param rcm its calculation manager
     */
    public RemoteProcedureManager(String server, IRemoteCalculationManager rcm) {
        super(server, null, 1);
        m_rcm = rcm;
    }

    /** @return the calculation manager of the server */
    public IRemoteCalculationManager getRemoteCalculationManager() {
        return m_rcm;
    }

    @Override
    public void submit(CACheProcedure proc, CACheProcedureListener... listeners) throws IOException {
        for (CACheProcedureListener l : listeners) {
            proc.addProcedureListener(l);
        }
        m_rcm.submitJob(proc);
        synchronized (this) {
            m_procedures.put(proc.getID(), proc);
        }
        post(proc, new ProcedureEvent(null, proc.getID(), ProcedureEventType.CE_SUBMITTED));
        startPolling(proc);
    }

    /**
     * Attaches again to an experiment running on the server and follows it to its end.
     *
     * @param proc the experiment
     */
    public void retrieve(CACheProcedure proc) {
        synchronized (this) {
            m_procedures.put(proc.getID(), proc);
            m_cancelledDownloads.remove(proc.getID());
        }
        startPolling(proc);
    }

    /**
     * Stops a download of results in progress.
     *
     * @param procedureID the experiment
     */
    public synchronized void cancelDownload(String procedureID) {
        m_cancelledDownloads.add(procedureID);
    }

    /**
     * Stops following an experiment; it keeps running on the server.
     *
     * @param proc the experiment
     */
    public void detach(CACheProcedure proc) {
        synchronized (this) {
            m_polled.remove(proc.getID());
            m_procedures.remove(proc.getID());
        }
        proc.detached();
    }

    @Override
    public void terminate(CACheProcedure proc, IComputeEngine.TerminateMethod method) {
        try {
            m_rcm.terminateJob(proc.getID(), method);
        } catch (IOException e) {
            logger.error("Cannot terminate " + proc.getID() + " on " + m_server, e);
        }
    }

    @Override
    public void clear() {
        synchronized (this) {
            m_polled.clear();
            m_procedures.clear();
        }
    }

    private void startPolling(final CACheProcedure proc) {
        synchronized (this) {
            if (!m_polled.add(proc.getID())) {
                return;
            }
        }
        Thread t = new Thread(() -> poll(proc), "Remote experiment " + proc.getID());
        t.setDaemon(true);
        t.start();
    }

    private synchronized boolean isPolled(String id) {
        return m_polled.contains(id);
    }

    @SuppressWarnings("unchecked")
    private void poll(CACheProcedure proc) {
        try {
            while (isPolled(proc.getID())) {
                ProcedureEvent finalEvent = null;
                List<ProcedureEvent> events = new ArrayList<ProcedureEvent>();
                for (ProcedureEvent event : m_rcm.getJobStatus(proc.getID())) {
                    if (event.getType().isFinished()) {
                        finalEvent = event;
                    } else {
                        events.add(event);
                    }
                }
                // the output read at once goes to the GUI a share at a time, each share in one turn
                for (int i = 0; i < events.size(); i += EVENTS_A_TURN) {
                    proc.propagateToGUI(events.subList(i, Math.min(i + EVENTS_A_TURN, events.size())), GUI_TIMEOUT, false);
                }
                if (finalEvent != null) {
                    Map<File, IComputeEngine.TransferrableFiles> files =
                            (Map<File, IComputeEngine.TransferrableFiles>) finalEvent.get(ProcedureEvent.OUTPUT_FILES);
                    download(proc, files == null ? new HashMap<File, IComputeEngine.TransferrableFiles>() : files,
                            finalEvent.getType() != ProcedureEventType.CE_FINISHED);
                    post(proc, finalEvent);
                    removeSilentWorkDir(proc);
                    break;
                }
                Thread.sleep(POLL_INTERVAL);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            logger.error("Lost the experiment " + proc.getID() + " on " + m_server, e);
            ProcedureEvent failed = new ProcedureEvent(null, proc.getID(), ProcedureEventType.CE_FAILED);
            failed.put(ProcedureEvent.EXCEPTION, e);
            post(proc, failed);
        } finally {
            synchronized (this) {
                m_polled.remove(proc.getID());
            }
        }
    }

    /**
     * Downloads the results of an ended run (a stopped or failed run's too), lets the experiment
     * post-process them and brings them back, then removes the job from the server.
     */
    private void download(final CACheProcedure proc, Map<File, IComputeEngine.TransferrableFiles> files,
            boolean failed) throws IOException {
        RemoteProcedureListener listener = new RemoteProcedureListener() {
            @Override
            public boolean downloaded(String procedureID, String fileName, long fileDone, long fileSize, int attempt,
                    long totalDone, long totalSize) {
                proc.fireDownloading(totalDone, totalSize, fileName, attempt, fileDone, fileSize);
                synchronized (RemoteProcedureManager.this) {
                    return !m_cancelledDownloads.contains(procedureID);
                }
            }
        };
        String workDir = proc.getWorkDir().getAbsolutePath();
        m_rcm.getJobResults(proc.getID(), workDir, listener, files);
        if (files.isEmpty()) {
            // nothing to download (a run stopped with its files discarded): the download is complete
            proc.fireDownloading(0, 0, "", 1, 0, 0);
        }
        Map<File, IComputeEngine.TransferrableFiles> local = new HashMap<File, IComputeEngine.TransferrableFiles>();
        for (Map.Entry<File, IComputeEngine.TransferrableFiles> e : files.entrySet()) {
            local.put(new File(workDir, e.getKey().getName()), e.getValue());
        }
        bringBack(proc, local, failed);
        m_rcm.removeRemoteFiles(proc.getID());
        if (proc.getState() == ProcedureState.DETACHED) {
            proc.setCurrentState(ProcedureState.STARTED);
        }
    }
}
