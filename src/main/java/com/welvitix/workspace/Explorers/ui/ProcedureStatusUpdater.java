/*
 * Checks every server in a map of server name to detached procedures, asks it for the remote state
 * of those jobs, and sets those states on the procedures through the Swing event thread. When no
 * remote manager is available for a server, it starts a Connector thread and blocks on a semaphore
 * until a ServerConnectionListener callback reports the result, or 300 seconds pass. Procedures
 * the server reports are collected for reattachment, or for download when their state is done.
 * After all servers are checked, reattachment runs if any were collected; otherwise downloads run
 * one at a time behind a progress dialog.
 */
package com.welvitix.workspace.Explorers.ui;

import com.commonplatform.iplugin.IRemoteCalculationManager;
import com.commonplatform.plugin.EngineInfo;
import com.commonplatform.plugin.ProcedureState;
import com.commonplatform.plugin.StateDate;
import com.welvitix.Credentials;
import com.welvitix.CredentialsManager;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.CACheProcedureAdapter;
import com.welvitix.procedure.ProcedureDispatcher;
import com.welvitix.procedure.RemoteCalculationManagerFactory;
import com.welvitix.procedure.RemoteProcedureManager;
import com.welvitix.procedure.ServerConnectionListener;
import com.welvitix.workspace.OutputTransferDialog;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Checks status of all detached procedures
 */
public class ProcedureStatusUpdater implements Runnable, ServerConnectionListener {
    private static final Logger log = LogManager.getLogger(ProcedureStatusUpdater.class);

    /**
     * Outcome written by the listener callbacks on the connector thread and read by run after the
     * semaphore wait.
     */
    private enum ConnectionStatus { CONNECTED, FAILED, CANCELLED, TIMEOUTED }
    private enum DownloadStatus { REQUESTED, DOWNLOADING, CANCELLED, FAILED, DOWNLOADED }
    /**
     * Keyed by server name; each list is expected to be non-empty, since checkStatus reads its
     * first element.
     */
    private Map<String, List<CACheProcedure>> detachedProcs;
    /**
     * Starts with zero permits, so a wait blocks until a callback releases one.
     */
    private Semaphore serverSemaphore;
    private volatile ConnectionStatus lastConnStatus;
    private Window parent;
    /**
     * Created only when downloadProcedures is true and null otherwise, so every use is guarded by
     * that flag; reattachable below follows the same rule with reattach.
     */
    private Map<String, List<CACheProcedure>> downloadable;
    private Map<String, List<CACheProcedure>> reattachable;
    private boolean reattach;
    private boolean downloadProcedures;
    /**
     * Time of the download request or the latest progress event; isStillWait measures idle time
     * from it.
     */
    private volatile long lastDownload;
    /**
     * Written by the procedure listener and read by the polling loop in run, hence volatile.
     */
    private volatile DownloadStatus downloadStatus;
    private OutputTransferDialog fileDownloadProgressMonitor;

    public ProcedureStatusUpdater(Map<String, List<CACheProcedure>> detachedProcs, boolean downloadProcedures,
                                  boolean reattach, Window parent) {
        this.detachedProcs = detachedProcs;
        this.parent = parent;
        this.reattach = reattach;
        this.downloadProcedures = downloadProcedures;
        serverSemaphore = new Semaphore(0);
        if (downloadProcedures) {
            downloadable = new HashMap<String, List<CACheProcedure>>();
        }
        if (reattach) {
            reattachable = new HashMap<String, List<CACheProcedure>>();
        }
    }

    /**
     * Has two phases: first a per-server status check that fills reattachable or downloadable,
     * then retrieval of the collected procedures.
     */
    public void run() {
        for (String server : detachedProcs.keySet()) {
            log.info("Started processing " + server);
            final List<CACheProcedure> procedures = detachedProcs.get(server);
            if (ProcedureDispatcher.getInstance().isRemoteManagerAvailable(server)) {
                // Procedures are marked CHECKED before the query; checkStatus then replaces this
                // state with what the server reports.
                setRemoteState(ProcedureState.CHECKED, procedures);
                IRemoteCalculationManager rcm = RemoteCalculationManagerFactory.get(server);
                checkStatus(server, rcm, procedures);
            } else {
                // A null result returns at once, which skips the remaining servers and the whole
                // reattach and download phase.
                Credentials credentials = CredentialsManager.getInstance().getCredentials(parent, server);
                if (credentials == null) {
                    lastConnStatus = ConnectionStatus.CANCELLED;
                    return;
                }
                else {
                    // Cleared so a result left over from the previous server is not taken as this
                    // server's result.
                    lastConnStatus = null;
                    setRemoteState(ProcedureState.CONNECTING, procedures);
                    ProcedureExplorer.Connector conn = new ProcedureExplorer.Connector(server, this, parent);
                    new Thread(conn, "Connector to " + server).start();
                    try {
                        // The boolean result is not read; if no callback arrives in time,
                        // lastConnStatus stays null, no branch below matches, and the procedures
                        // keep the CONNECTING state.
                        serverSemaphore.tryAcquire(300, TimeUnit.SECONDS);
                        if (lastConnStatus == ConnectionStatus.CONNECTED) {
                            setRemoteState(ProcedureState.CHECKED, procedures);
                            IRemoteCalculationManager rcm = RemoteCalculationManagerFactory.get(server);
                            checkStatus(server, rcm, procedures);
                            continue;
                        } else if (lastConnStatus == ConnectionStatus.FAILED || lastConnStatus == ConnectionStatus.TIMEOUTED) {
                            setRemoteState(ProcedureState.SERVER_NOT_AVAILABLE, procedures);
                            continue;
                        } else if (lastConnStatus == ConnectionStatus.CANCELLED) {
                            setRemoteState(ProcedureState.CANCELLED, procedures);
                            // Leaves the server loop but still runs the second phase for servers
                            // already checked.
                            break;
                        }
                    } catch (InterruptedException ex) {
                        setRemoteState(ProcedureState.SERVER_NOT_AVAILABLE, procedures);
                        continue;
                    }
                }
            }
        }
        // Reattachment takes precedence: when both flags are set and anything is reattachable,
        // nothing is downloaded.
        if (reattach && reattachable.size() > 0) {
            log.info(reattachable.size() + " tasks to be reattached");
            for (String server : reattachable.keySet()) {
                log.info("Started processing " + server);
                List<CACheProcedure> procedures = reattachable.get(server);
                RemoteProcedureManager rpm = (RemoteProcedureManager) ProcedureDispatcher.getInstance().getProcedureManager(server);
                for (CACheProcedure procedure : procedures) {
                    log.info("Re-attaching " + procedure);
                    rpm.retrieve(procedure);
                }
            }
        }
        else if (downloadProcedures && downloadable.size() > 0) {
            log.info(downloadable.size() + " tasks to be downloaded");
            // Labelled so that a user cancel stops the downloads for all remaining servers, not
            // just the current one.
            downloadLoop:
            for (String server : downloadable.keySet()) {
                log.info("Started processing " + server);
                List<CACheProcedure> procedures = downloadable.get(server);
                RemoteProcedureManager rpm = (RemoteProcedureManager) ProcedureDispatcher.getInstance().getProcedureManager(server);
                for (CACheProcedure procedure : procedures) {
                    log.info("Re-attaching " + procedure);
                    // A fresh listener for each procedure; it is removed again once monitoring
                    // ends.
                    DownloadProgressAdapter downloadAdapter = new DownloadProgressAdapter();
                    procedure.addProcedureListener(downloadAdapter);
                    // Reset before the request so the REQUESTED timeout counts from now.
                    lastDownload = System.currentTimeMillis();
                    downloadStatus = DownloadStatus.REQUESTED;
                    fileDownloadProgressMonitor = new OutputTransferDialog(parent);
                    fileDownloadProgressMonitor.setVisible(true);
                    rpm.retrieve(procedure);
                    while (isStillWait()) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException ex) {

                        }
                        // Checked here as well because the listener only sees a cancel when a
                        // progress event arrives.
                        if (fileDownloadProgressMonitor.isCancelled()) downloadStatus = DownloadStatus.CANCELLED;
                    }
                    log.info("Stopped monitoring " + procedure + " with " + downloadStatus);
                    fileDownloadProgressMonitor.setVisible(false);
                    fileDownloadProgressMonitor.dispose();
                    procedure.removeProcedureListener(downloadAdapter);
                    // Any end other than DOWNLOADED (cancel, failure or timeout) cancels the
                    // transfer on the server.
                    if (downloadStatus != DownloadStatus.DOWNLOADED) {
                        rpm.cancelDownload(procedure.getID());
                    }
                    if (downloadStatus == DownloadStatus.CANCELLED) break downloadLoop;
                }
            }
        }
        log.info("All done");
    }

    /**
     * Returns true only while a download is pending and not idle too long. Example: if the status
     * is still REQUESTED 600000 ms after the request with no progress event, this returns false,
     * and run then cancels the download.
     */
    private boolean isStillWait() {
        long waitingTime = System.currentTimeMillis() - lastDownload;
        if (downloadStatus == DownloadStatus.REQUESTED) {
            return waitingTime < 600000L; // 10 minutes
        }
        else if (downloadStatus == DownloadStatus.DOWNLOADING) {
            return waitingTime < 36000000L; // 10 hours
        } else {
            return false;
        }
    }

    /**
     * Reports download progress and failure to the polling loop through the shared volatile
     * fields.
     */
    private class DownloadProgressAdapter extends CACheProcedureAdapter {
        public void outputFileDownloading(long current, long total, String fileName, int attempt,
                                          long fileCurrent, long fileTotal) {
            // Every progress event restarts the idle timer, so the 10-hour limit applies to
            // silence, not to the whole transfer.
            lastDownload = System.currentTimeMillis();
            // Completion is detected by current reaching total, e.g. current 500 and total 500 set
            // DOWNLOADED, which ends the wait loop.
            if (current < total) {
                if (fileDownloadProgressMonitor.isCancelled()) downloadStatus = DownloadStatus.CANCELLED;
                else {
                    fileDownloadProgressMonitor.update(current, total, fileName, attempt, fileCurrent, fileTotal);
                    downloadStatus = DownloadStatus.DOWNLOADING;
                }
            } else {
                downloadStatus = DownloadStatus.DOWNLOADED;
            }
        }

        /**
         * FAILED makes isStillWait return false, so the loop stops and the download is cancelled
         * on the server.
         */
        public void procedureFailed(CACheProcedure proc, String reason) {
            downloadStatus = DownloadStatus.FAILED;
        }
    }

    /**
     * Queries job states for the user name of the first procedure and matches them by ID, so every
     * procedure in the list is assumed to share that user.
     */
    private void checkStatus(String server, IRemoteCalculationManager rcm, List<CACheProcedure> procedures) {
        Map<String, CACheProcedure> idToProc = new HashMap<String, CACheProcedure>();
        for (CACheProcedure procedure : procedures) {
            idToProc.put(procedure.getID(), procedure);
        }
        // Throws on an empty list, because element 0 is read.
        Map <String, StateDate> stateMap = rcm.getJobsStatus(procedures.get(0).getUserName());
        // On a null map no state is set, so the procedures stay CHECKED and nothing is collected.
        if (stateMap != null) {
            for (String procID : stateMap.keySet()) {
                // Removing matched IDs leaves only the procedures the server did not report.
                CACheProcedure proc = idToProc.remove(procID);
                if (proc != null) {
                    setRemoteState(stateMap.get(procID), proc);
                    // Every procedure the server reports is reattachable, whatever its state.
                    if (reattach) {
                        List<CACheProcedure> serverReattachable = reattachable.get(server);
                        if (serverReattachable == null) {
                            serverReattachable = new ArrayList<CACheProcedure>();
                            reattachable.put(server, serverReattachable);
                        }
                        serverReattachable.add(proc);
                    }
                    ProcedureState remoteState = stateMap.get(procID).getState();
                    // Only procedures whose remote state is done are queued for download.
                    if (downloadProcedures && remoteState.isDone()) {
                        List<CACheProcedure> serverDownloadable = downloadable.get(server);
                        if (serverDownloadable == null) {
                            serverDownloadable = new ArrayList<CACheProcedure>();
                            downloadable.put(server, serverDownloadable);
                        }
                        serverDownloadable.add(proc);
                    }
                } else {
                    log.warn("Remote State arrived for unknown procedure: " + procID);
                }
            }
            ArrayList<CACheProcedure> missingProcedures = new ArrayList<CACheProcedure>();
            for (String procID : idToProc.keySet()) {
                missingProcedures.add(idToProc.get(procID));
                log.warn("Procedure " + procID + " is missing on server");
            }
            // Procedures not reported by the server are marked MISSING_ON_SERVER with one shared
            // timestamp.
            if (missingProcedures.size() > 0) setRemoteState(ProcedureState.MISSING_ON_SERVER, missingProcedures);
        }
    }

    /**
     * Posts the update to the Swing event thread; the single StateDate is stamped when the task
     * runs, not when it is posted.
     */
    private void setRemoteState(final ProcedureState state, final List<CACheProcedure> procedures) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                StateDate remoteStateNow = new StateDate(state, new Date());
                for (CACheProcedure procedure : procedures) {
                    procedure.setRemoteState(remoteStateNow);
                    procedure.updateStatus();
                }

            }
        });
    }

    /**
     * Keeps the state and date sent by the server instead of creating a new timestamp.
     */
    private void setRemoteState(final StateDate state, final CACheProcedure procedure) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                procedure.setRemoteState(state);
                procedure.updateStatus();

            }
        });
    }

    /**
     * Each callback writes the status before releasing the permit, so the thread waiting in run
     * reads the new value when it wakes.
     */
    @Override
    public void connected(Map<String, EngineInfo> availableEngines) {
        lastConnStatus = ConnectionStatus.CONNECTED;
        serverSemaphore.release();
    }

    @Override
    public void failed(Exception ex) {
        lastConnStatus = ConnectionStatus.FAILED;
        serverSemaphore.release();
    }

    @Override
    public void cancelled() {
        lastConnStatus = ConnectionStatus.CANCELLED;
        serverSemaphore.release();
    }

    @Override
    public void timeouted() {
        lastConnStatus = ConnectionStatus.TIMEOUTED;
        serverSemaphore.release();
    }
}
