package com.welvitix.workspace.api;

import com.commonplatform.dataio.MDMEMessageReader;
import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.iplugin.IRemoteCalculationManager;
import com.commonplatform.plugin.ProcedureEvent;
import com.commonplatform.plugin.ProcedureEventType;
import com.commonplatform.plugin.ProcedureState;
import com.commonplatform.plugin.RemoteProcedureListener;
import com.commonplatform.plugin.StateDate;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.welvitix.Credentials;
import com.welvitix.CredentialsManager;
import com.welvitix.KnownProcedures;
import com.welvitix.Protocol;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.install.License;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.CACheProcedureAdapter;
import com.welvitix.procedure.CACheProcedureListener;
import com.welvitix.procedure.CACheProcedureManager;
import com.welvitix.procedure.ManagedProcedure;
import com.welvitix.procedure.ManagedProcedures;
import com.welvitix.procedure.ProcedureDispatcher;
import com.welvitix.queue.ssh.WELVITIXOverSSHCalculationManager;
import com.welvitix.queue.ssh.SSHSessionManager;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.dom4j.DocumentException;

/**
 * API for submitting, monitoring and downloading calculations.
 */
public class CalculationsAPI {

    /**
     * This class represents a session with an SSH server for remote procedure calculations.
     */
    public static class SSHConnection implements Closeable{
        /**
         * Passed to SSHSessionManager as its timeout for this connection.
         */
        private static final Integer CONNECTION_TIMEOUT = 10000;
        private SSHSessionManager sessionManager;
        private Session session;
        private Credentials cr;

        /**
         * Saves the credentials before the session is opened, so they stay saved even when
         * getSession throws JSchException.
         */
        public static SSHConnection connect(Protocol protocol, String hostname, String login, String password)
            throws JSchException
        {
            SSHConnection sshSession = new SSHConnection();
            sshSession.cr = new Credentials(protocol, hostname, login, password, null, null, null, false);
            sshSession.cr.getURI();
            CredentialsManager.getInstance().saveCredentialByLoginHostname(sshSession.cr);
            sshSession.sessionManager = new SSHSessionManager(sshSession.cr, null, CONNECTION_TIMEOUT);
            sshSession.session = sshSession.sessionManager.getSession();
            return sshSession;
        }

        public SSHSessionManager getSessionManager(){
            return sessionManager;
        }

        public String getServer(){
            // This text is what submitRemotely writes into each procedure's server parameter.
            return cr.toString();
        }

        public URI getURI(){
            return cr.getURI();
        }

        @Override
        public void close() throws IOException{
            // Guarded because session is only set by connect; an instance made any other way has
            // none to disconnect.
            if(session != null){
                session.disconnect();
            }
        }
    }

    /**
     * This class encapsulates operations required for the lifecycle of procedure calculations.
     */
    public static class CalculationProcessor{
        /**
         * Fixed by the constructor; sshConnection stays null for LOCAL.
         */
        private enum Location{LOCAL, REMOTE};
        private Location location;
        private License license;
        private SSHConnection sshConnection;

        /**
         * Constructor for local calculations.
         */
        public CalculationProcessor(License license){
            this.location = Location.LOCAL;
            this.license = license;
        }

        /**
         * Constructor for remote calculations.
         */
        public CalculationProcessor(License license, SSHConnection sshConnection){
            this.location = Location.REMOTE;
            this.license = license;
            this.sshConnection = sshConnection;
        }

        /**
         * This method submits calculations to either local or remote calculation engine depending
         * on the connection the instance has been set up with (i.e. local or remote).
         * @param scriptWorkdir Folder with procedures to be calculated
         * @throws IOException If anything blows up
         */
        public void submit(String scriptWorkdir) throws IOException{
            if(location == Location.LOCAL) {
                submitLocally(license, scriptWorkdir);
            }
            else{
                // The boolean result of either submit call is dropped, so submitting nothing does
                // not throw.
                submitRemotely(license, sshConnection, scriptWorkdir);
            }
        }

        /**
         * Check status of local or remote calculations depending
         * on the connection the instance has been set up with (i.e. local or remote).
         * @param scriptWorkdir
         * @return True if all experiments have been finished.
         */
        public boolean checkStatus(String scriptWorkdir){
            if(location == Location.LOCAL) {
                // Uses CALCULATION_PROGRESS, so failed or cancelled experiments count as finished
                // here.
                return checkLocalStatus(scriptWorkdir, false);
            }
            else{
                // Remote checking treats FINAL_STATUS like CALCULATION_PROGRESS, so a failed
                // remote job also counts as done.
                return checkRemoteStatus(sshConnection, scriptWorkdir);
            }
        }

        /**
         * This method should be issued after checkStatus() reports that there are no new experiments left.
         * Does nothing for local calculations.
         * @param scriptWorkdir
         * @throws IOException
         */
        public void download(String scriptWorkdir) throws IOException{
            if(location == Location.REMOTE) {
                // Downloads only jobs whose stored remote state is already done, so checkStatus
                // should run first to refresh those states.
                CalculationsAPI.download(sshConnection, scriptWorkdir);
            }
        }

        public boolean isRemote(){return location == Location.REMOTE;}
    }

    //LOCAL CALCULATIONS

    /**
     * Submit all procedures to the local calculations engine.
     * @param scriptWorkdir Folder with procedures to be calculated
     * @param customListeners Optional listeners to track progress.
     */
    public static boolean submitLocally(License license, String scriptWorkdir, CACheProcedureListener... customListeners)
            throws IOException
    {
        if(!license.isFeatureLicensed(License.Feature.PYTHON)){
            throw new IOException("This is not a valid license for scripting");
        }
        // Requires the PYTHON feature before anything is read, so an unlicensed call leaves the
        // folder untouched.
        ManagedProcedures managedProcedures = new ManagedProcedures(new File(scriptWorkdir));
        LocalCalculationsListener serializationListener = null;
        CACheProcedureManager procManager = null;
        int allCount = 0;
        int submittedCount = 0;
        // Only calculation-ready procedures are submitted; any other state is logged and skipped.
        for(ManagedProcedure manProc: managedProcedures.getManagedProceduresSnapshot()){
            allCount++;
            if(!manProc.getProcedure().getState().isCalculationReady()){
                System.out.println(String.format("%s ignored because its state is: %s",
                        manProc.getProcedure().getMainInputFileName(), manProc.getProcedure().getState()));
                continue;
            }
            manProc.getProcedure().getProcedureParams().setServer("localhost");
            // The manager and the serializing listener are created on the first ready procedure
            // only, so a folder with nothing ready never touches the local manager.
            if(procManager == null){
                serializationListener = new LocalCalculationsListener(managedProcedures);
                procManager = ProcedureDispatcher.getInstance().getProcedureManager("localhost", true);
            }
            // Custom listeners keep their order and the serializing listener always goes last. For
            // example, two custom listeners give an array of length 3 with the serializing
            // listener at index 2.
            CACheProcedureListener[] allListeners = new CACheProcedureListener[customListeners.length+1];
            System.arraycopy(customListeners, 0, allListeners, 0, customListeners.length);
            allListeners[allListeners.length-1] = serializationListener;
            procManager.submit(manProc.getProcedure(), allListeners);
            submittedCount++;
            System.out.println(String.format("%s submitted for local calculations",
                    manProc.getProcedure().getMainInputFileName()));
        }
        if(allCount == 0) {
            System.out.println(String.format("There are no experiments in %s at all!", scriptWorkdir));
        }
        else if(submittedCount == 0){
            System.out.println(String.format("Detected %d experiments but none of them is suitable for calculations.", allCount));
        }
        else{
            System.out.println(String.format("Submitted %d experiments.", submittedCount));
        }
        if(procManager != null) {
            // Shutdown is requested only after every procedure has been handed over, and only if a
            // manager was created.
            procManager.submitShutdown(false);
        }
        // True only when at least one procedure was submitted; an empty folder or one with nothing
        // ready returns false.
        return submittedCount > 0;
    }
    /**
     * CALCULATION_PROGRESS: nothing waiting or running. FINAL_STATUS: the same, and for local
     * checks also nothing failed or cancelled. STOP_PROGRESS: nothing running, or for remote
     * checks nothing running or queued.
     */
    public enum CheckScope{
        CALCULATION_PROGRESS,
        FINAL_STATUS,
        STOP_PROGRESS
    };

    /**
     * Check if locally calculated experiments are done.
     * @param scriptWorkdir
     * @return True if no local experiment is waiting or being calculated; with checkFinal, also
     *         none of them failed or was cancelled.
     */
    public static boolean checkLocalStatus(String scriptWorkdir, boolean checkFinal){
        if(checkFinal){
            return check_local_status(scriptWorkdir, CheckScope.FINAL_STATUS);
        }
        else{
            return check_local_status(scriptWorkdir, CheckScope.CALCULATION_PROGRESS);
        }
    }

    /**
     * Check if locally calculated experiments are done.
     *
     * @param scriptWorkdir
     * @param scope Defines the basis for returning True.
     * @return True if all local experiments are finished with respect to given scope.
     */
    public static boolean check_local_status(String scriptWorkdir, CheckScope scope){
        ManagedProcedures managedProcedures = new ManagedProcedures(new File(scriptWorkdir));
        int waitingCount = 0;
        int beingProcessedCount = 0;
        int finishedCount = 0;
        int failedCount = 0;
        int cancelledCount = 0;
        for(ManagedProcedure manProc: managedProcedures.getManagedProceduresSnapshot()){
            // A done state other than FINISHED or FAILED is counted as cancelled. Any state that
            // is neither done nor being processed counts as waiting, including ready but
            // unsubmitted ones.
            if(manProc.getProcedure().getState().isDone()){
                if(manProc.getProcedure().getState() == ProcedureState.FINISHED){
                    finishedCount++;
                }
                else if(manProc.getProcedure().getState() == ProcedureState.FAILED){
                    failedCount++;
                    if(scope == CheckScope.FINAL_STATUS) {
                        System.out.println(manProc.getProcedure().toString());
                    }
                }
                else{
                    cancelledCount++;
                }
            }
            else if(manProc.getProcedure().getState().isBeingProcessed()){
                beingProcessedCount++;
            }
            else{
                waitingCount++;
            }
        }
        if(cancelledCount == 0 && failedCount == 0) {
            System.out.println(String.format("%d tasks waiting, %d tasks being calculated, %d tasks done",
                    waitingCount, beingProcessedCount, finishedCount));
        }
        else{
            System.out.println(
                    String.format("%d tasks waiting, %d tasks being calculated, %d tasks FAILED, %d tasks cancelled/stopped, %d tasks done",
                    waitingCount, beingProcessedCount, failedCount, cancelledCount, finishedCount));
        }
        // Stays false for a null scope. An empty folder gives all counts zero, so every scope
        // returns true.
        boolean status = false;
        if(scope == CheckScope.CALCULATION_PROGRESS) {
            status = waitingCount == 0 && beingProcessedCount == 0;
        }
        else if(scope == CheckScope.FINAL_STATUS) {
            status = waitingCount == 0 && beingProcessedCount == 0 && failedCount == 0 && cancelledCount == 0;
        }
        else if(scope == CheckScope.STOP_PROGRESS) {
            // Waiting procedures do not block STOP_PROGRESS; only running ones do.
            status = beingProcessedCount == 0;
        }
        return status;
    }

    /**
     * Calculate all procedures locally. This blocking method returns when all procedures are finished.
     * @param scriptWorkdir Folder with procedures to be calculated
     * @return True only if all procedures have been finished successfully (false if at least one has failed)
     */
    public static boolean calculateLocally(License license, String scriptWorkdir) throws  IOException{
        // Stays true when nothing was submitted, so an empty folder or one with nothing ready
        // reports success.
        boolean statusOK = true;
        if(submitLocally(license, scriptWorkdir)) {
            int i = 0;
            // Polls every 2 s for at most 100000 rounds, which is 200000 s, about 55.5 hours. An
            // interrupt stops polling and keeps the thread's interrupt status set.
            while(i<100000 && !checkLocalStatus(scriptWorkdir, false)){
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
                i++;
            }
            // Also runs after the round limit, so procedures still running then make the result
            // false.
            statusOK = checkLocalStatus(scriptWorkdir, true);
        }
        return statusOK;
    }

    /**
     * Clears the local procedure manager.
     */
    public static void send_stop_locally(String scriptWorkdir) throws IOException{
        // Clears the localhost manager as a whole, not just the procedures of scriptWorkdir.
        CACheProcedureManager procManager = ProcedureDispatcher.getInstance().getProcedureManager("localhost");
        procManager.clear();
    }

    //REMOTE CALCULATIONS


    /**
     * Terminates the unfinished remote experiments one by one, submitted ones first.
     */
    public static void send_stop_remotely(SSHConnection session, String scriptWorkdir) throws IOException{
        // Refreshes and stores remote states first. The ManagedProcedures below is built after
        // that refresh, which ends by serializing.
        check_remote_status(session, scriptWorkdir, CheckScope.STOP_PROGRESS);
        ManagedProcedures managedProcedures = new ManagedProcedures(new File(scriptWorkdir));
        List<ManagedProcedure> unfinishedRemoteProcs = managedProcedures.getUnfinishedRemoteProcedures();
        if(unfinishedRemoteProcs.size()>0) {
            // set their statuses so far to make sure something is displayed to the user
            for(ManagedProcedure manProc : unfinishedRemoteProcs){
                setRemoteState(ProcedureState.CHECKED, manProc);
            }
            IRemoteCalculationManager rcm = new WELVITIXOverSSHCalculationManager(session.getURI(), session.getSessionManager());
            // Jobs are listed for the user of the first unfinished procedure only; jobs of other
            // users never appear in the map.
            Map<String, StateDate> stateMap = rcm.getJobsStatus(unfinishedRemoteProcs.get(0).getProcedure().getUserName());
            System.out.println(String.format("Send STOP: received status for %d experiments run by %s",
                    stateMap.size(), unfinishedRemoteProcs.get(0).getProcedure().getUserName()));
            // Queued jobs go to the front and running ones to the back. For keys seen as R1, S1,
            // R2, S2 the order becomes S2, S1, R1, R2.
            LinkedList<String> candidates = new LinkedList<String>();
            for(String procID: stateMap.keySet()){
                ProcedureState state = stateMap.get(procID).getState();
                ManagedProcedure managedProcedure = managedProcedures.getManagedProcedure(procID);
                // IDs the server reports but the folder does not know are only logged, never
                // terminated.
                if(managedProcedure == null){
                    System.out.println(String.format("Server returned state %s for an unknown procedure %s", state, procID));
                    continue;
                }
                CACheProcedure procedure = managedProcedures.getManagedProcedure(procID).getProcedure();
                System.out.println(
                        String.format("Remote status of %s is %s", procedure.getMainInputFileName(), stateMap.get(procID).getState()));
                if(state == ProcedureState.SUBMITTED){
                    candidates.addFirst(procID);
                }
                else if(state.isBeingProcessed()){
                    candidates.addLast(procID);
                }
            }
            System.out.println(String.format("Detected %d unfinished experiments. They will be terminated one by one.", candidates.size()));
            for(String procID: candidates){
                //make sure nothing has changed in the meantime
                stateMap = rcm.getJobsStatus(unfinishedRemoteProcs.get(0).getProcedure().getUserName());
                StateDate currentStateDate = stateMap.get(procID);
                ProcedureState currentState = currentStateDate != null ? currentStateDate.getState() : null;
                // Cannot be null here because only known IDs were added to candidates.
                CACheProcedure procedure = managedProcedures.getManagedProcedure(procID).getProcedure();
                if(currentState == null ||
                        (currentState != ProcedureState.SUBMITTED && !currentState.isBeingProcessed()))
                {
                    if(currentState != null){
                        System.out.println(String.format("Skipping %s as it already transitioned into %s",
                                procedure.getMainInputFileName(), currentState));
                    }
                    else{
                        System.out.println(String.format("Skipping %s as its statue is unknown",
                                procedure.getMainInputFileName()));
                    }
                    continue;
                }
                System.out.println(String.format("Sending TERMINATE to a %s experiment for sample %s",
                        stateMap.get(procID).getState(), procedure.getMainInputFileName()));
                // Kills the job and discards its remote files.
                rcm.terminateJob(procID, IComputeEngine.TerminateMethod.KILL_AND_DISCARD_FILES);
            }
        }
        else{
            System.out.println(String.format(
                "As far as I can see, there are no unfinished remote experiments in %s", scriptWorkdir));
        }
    }

    /**
     * Returns absolute paths built from scriptWorkdir and each FINISHED procedure's main input
     * file name. procCount counts every procedure, not only finished ones.
     */
    public static List<String> getSuccessfulCalculations(String scriptWorkdir, boolean reportDetails){
        ArrayList<String> sampleFullPaths = new ArrayList<String>();
        ManagedProcedures managedProcedures = new ManagedProcedures(new File(scriptWorkdir));
        int procCount = 0;
        for(ManagedProcedure manProc: managedProcedures.getManagedProceduresSnapshot()){
            if (manProc.getProcedure().getState() == ProcedureState.FINISHED) {
                File mainInputFile = new File(scriptWorkdir, manProc.getProcedure().getMainInputFileName());
                sampleFullPaths.add(mainInputFile.getAbsolutePath());
            } else if (reportDetails) {
                System.out.println(manProc.getProcedure().toString());
            }
            procCount++;
        }
        if(reportDetails) {
            System.out.println(String.format("%d out of %d have been calculated successfully.",
                    sampleFullPaths.size(), procCount));
        }
        return sampleFullPaths;
    }

    /**
     * Keyed by chemical sample name, so procedures sharing a name keep only the state of the last
     * one in the snapshot.
     */
    public static Map<String, ProcedureState> getStatus(String scriptWorkdir){
        ManagedProcedures managedProcedures = new ManagedProcedures(new File(scriptWorkdir));
        Map<String, ProcedureState> result = new HashMap<String, ProcedureState>();
        for(ManagedProcedure manProc: managedProcedures.getManagedProceduresSnapshot()){
            result.put(manProc.getProcedure().getChemicalSampleName(), manProc.getProcedure().getState());
        }
        return result;
    }

    /**
     * Starts true, so a folder without relaxation procedures reports relaxed. Only a message file
     * saying annealing is incomplete makes the result false; a missing file or an unfinished
     * relaxation is only logged.
     */
    public static boolean checkMDMERelaxationStatus(String scriptWorkdir) throws IOException, DocumentException{
        boolean relaxed = true;
        ManagedProcedures managedProcedures = new ManagedProcedures(new File(scriptWorkdir));
        for(ManagedProcedure manProc: managedProcedures.getManagedProceduresSnapshot()){
            if(manProc.getProcedure().getLibraryID().equals(KnownProcedures.MDME.MD_RELAXATION.getProcedureID()))
            {
               if(manProc.getProcedure().getState() == ProcedureState.FINISHED){
                    File sampleFile = new File(manProc.getProcedure().getOutDir(), manProc.getProcedure().getMainInputFileName());
                    File ioDir = Util.getIODir(sampleFile, false);
                    File messageFile = new File(ioDir, "MD-ME.msg");
                    if(messageFile.exists()){
                        //restart the experiment unless the message file reports that annealing has completed
                        MDMEMessageReader msgReader = new MDMEMessageReader();
                        msgReader.parse(messageFile);
                        if(!msgReader.isAnnealingCompleted()){
                            //The relaxation DID NOT complete; replace the experiment with a fresh one
                            System.out.println(String.format("%s is not relaxed, restarting the calculations", sampleFile.getName()));
                            relaxed = false;
                            // The old experiment is removed and the list stored before the retry
                            // is created, so the stored list no longer holds it.
                            managedProcedures.remove(manProc);
                            managedProcedures.serializeProcedures();
                            // The retry reuses the finished procedure's parameters, with CSF as
                            // the transferable files.
                            CACheProcedure retryProc =
                                    new CACheProcedure(manProc.getProcedure().getProcedureParams(),
                                            IComputeEngine.TransferrableFiles.CSF);
                            CreateExperimentAPI.storeExperiment(retryProc);
                        }
                        else{
                            System.out.println(String.format("%s is fully relaxed", sampleFile.getName()));
                        }
                    }
                    else{
                        System.err.println(String.format(
                                "Cannot locate %s that is expected to exist for MD-ME Relaxation.",
                                messageFile.getAbsolutePath()));
                    }
                }
                else{
                    System.err.println(String.format(
                            "Unexpected state of Relaxation experiment: %s. This code assumes properly finished relaxation calculations.",
                            manProc.getProcedure().getState()));
                }
            }
        }
        return relaxed;
    }

    /**
     * Submit all procedures to WELVITIX over SSH calculations engine.
     * @param session
     * @param scriptWorkdir Folder with procedures to be calculated
     */
    public static boolean submitRemotely(License license, SSHConnection session, String scriptWorkdir)
        throws IOException
    {
        // Defaults to detaching each submitted procedure.
        return submitRemotely(license, session, scriptWorkdir, true);
    }

    /**
     * Submit all local procedures to WELVITIX over SSH calculations engine.
     * @param session
     * @param scriptWorkdir Folder with procedures to be calculated
     * @param detach Mark each submitted procedure as DETACHED
     */
    public static boolean submitRemotely(License license,
                                         SSHConnection session,
                                         String scriptWorkdir,
                                         boolean detach)
        throws IOException
    {
        if(!license.isFeatureLicensed(License.Feature.PYTHON)){
            throw new IOException("This is not a valid license for scripting");
        }
        ManagedProcedures managedProcedures = new ManagedProcedures(new File(scriptWorkdir));
        IRemoteCalculationManager rcm = null;
        for(ManagedProcedure manProc: managedProcedures.getManagedProceduresSnapshot()){
            if(!manProc.getProcedure().getState().isCalculationReady()){
                continue;
            }
            // Each procedure records the server it went to; see getServer.
            manProc.getProcedure().getProcedureParams().setServer(session.getServer());
            // Created lazily, so it is non-null only if at least one procedure was submitted,
            // which is what the return value reports.
            if(rcm == null) {
                rcm = new WELVITIXOverSSHCalculationManager(session.getURI(), session.getSessionManager());
            }
            rcm.submitJob(manProc.getProcedure());
            if(detach) {
                manProc.getProcedure().setState(ProcedureState.DETACHED);
            }
            // A queue job ID of 0 means none is known, so the message omits it.
            if(manProc.getQueueJobID() != 0) {
                System.out.println(String.format("%s submitted to %s as job %d",
                        manProc.getProcedure().getMainInputFileName(), session.getServer(), manProc.getQueueJobID()));
            }
            else{
                System.out.println(String.format("%s submitted to %s",
                        manProc.getProcedure().getMainInputFileName(), session.getServer()));
            }
            // Stored after each submission, so procedures submitted before an exception stay
            // recorded.
            managedProcedures.serializeProcedures();
        }
        return rcm != null;
    }

    /**
     * Check if remotely calculated experiments are done.
     * @param session SSH Session to use
     * @param scriptWorkdir
     * @return True if all remote experiments are done.
     */
    public static boolean checkRemoteStatus(SSHConnection session, String scriptWorkdir){
        return check_remote_status(session, scriptWorkdir, CheckScope.FINAL_STATUS);
    }

    /**
     * Check if remotely calculated experiments are done with respect to a given criterion.
     * @param session SSH Session to use
     * @param scriptWorkdir
     * @param scope Defines the basis for returning True.
     * @return True if all remote experiments are finished with respect to given scope.
     */
    public static boolean check_remote_status(SSHConnection session, String scriptWorkdir, CheckScope scope){
        ManagedProcedures managedProcedures = new ManagedProcedures(new File(scriptWorkdir));
        List<ManagedProcedure> unfinishedRemoteProcs = managedProcedures.getUnfinishedRemoteProcedures();
        // With no unfinished remote procedures the server is not contacted and only the stored
        // states are judged.
        if(unfinishedRemoteProcs.size()>0) {
            // create a map ID->ManagedProcedure
            Map<String, ManagedProcedure> idToProc = new HashMap<String, ManagedProcedure>();
            for(ManagedProcedure manProc: unfinishedRemoteProcs){
                idToProc.put(manProc.getProcedure().getID(), manProc);
            }
            // set their statuses so far to make sure something is displayed to the user
            for(ManagedProcedure manProc : unfinishedRemoteProcs){
                // Marks each one CHECKED in memory first; these marks are stored only if the
                // server query below succeeds.
                setRemoteState(ProcedureState.CHECKED, manProc);
            }
            //query remote procedure statuses
            IRemoteCalculationManager rcm = new WELVITIXOverSSHCalculationManager(session.getURI(), session.getSessionManager());
            Map<String, StateDate> stateMap = rcm.getJobsStatus(unfinishedRemoteProcs.get(0).getProcedure().getUserName());
            System.out.println(String.format("Check REMOTE: received status for %d experiments run by %s",
                    stateMap.size(), unfinishedRemoteProcs.get(0).getProcedure().getUserName()));
            //update local procedure statuses
            int waitingCount = 0;
            int processedCount = 0;
            int finishedCount = 0;
            int failedCount = 0;
            int cancelledCount = 0;
            for(String procID: stateMap.keySet()){
                // Removing matched IDs leaves in the map exactly the local procedures the server
                // did not report.
                ManagedProcedure manProc = idToProc.remove(procID);
                if(manProc != null) {
                    manProc.getProcedure().setRemoteState(stateMap.get(procID));
                    manProc.getProcedure().updateStatus();
                    if(stateMap.get(procID).getState().isDone()){
                        if(stateMap.get(procID).getState() == ProcedureState.FINISHED){
                            finishedCount++;
                        }
                        else if(stateMap.get(procID).getState() == ProcedureState.FAILED){
                            failedCount++;
                        }
                        else{
                            cancelledCount++;
                        }
                    }
                    else if(stateMap.get(procID).getState().isBeingProcessed()){
                        processedCount++;
                    }
                    else{
                        waitingCount++;
                    }
                }
            }
            if(cancelledCount == 0 && failedCount == 0) {
                System.out.println(String.format("%d tasks waiting, %d tasks being calculated, %d tasks done",
                        waitingCount, processedCount, finishedCount));
            }
            else{
                System.out.println(
                        String.format("%d tasks waiting, %d tasks being calculated, %d tasks FAILED, %d tasks cancelled/stopped, %d tasks done",
                                waitingCount, processedCount, failedCount, cancelledCount, finishedCount));
            }
            //set MISSING_ON_SERVER on all local procs that the server did not report
            for(ManagedProcedure manProc: idToProc.values()){
                // Procedures the server no longer knows are marked MISSING_ON_SERVER rather than
                // left as before.
                setRemoteState(ProcedureState.MISSING_ON_SERVER, manProc);
            }
            //store information about all this updating
            managedProcedures.serializeProcedures();
        }
        //finally, investigate if all procedures assigned to this server have been finished
        boolean allDone = true;
        // Judges every procedure in the folder, not only the unfinished remote ones.
        for(ManagedProcedure manProc: managedProcedures.getManagedProceduresSnapshot()){
            StateDate remoteState = manProc.getProcedure().getRemoteState();
            if(remoteState != null) {
                switch(scope){
                    case CALCULATION_PROGRESS:
                    case FINAL_STATUS:
                        allDone &= manProc.getProcedure().getRemoteState().getState().isDone();
                        break;
                    case STOP_PROGRESS:
                        allDone &= !manProc.getProcedure().getRemoteState().getState().isBeingProcessed();
                        allDone &= manProc.getProcedure().getRemoteState().getState() != ProcedureState.SUBMITTED;
                        break;
                }
            }
            else{
                // A procedure with no remote state blocks CALCULATION_PROGRESS and FINAL_STATUS
                // but is ignored by STOP_PROGRESS.
                switch(scope){
                    case CALCULATION_PROGRESS:
                    case FINAL_STATUS:
                        allDone = false;
                        break;
                }

            }
        }
        return allDone;
    }

    /**
     * Download files for every remote procedure that is in "Completed" state (default).
     * @param session
     * @param scriptWorkdir
     * @throws IOException
     */
    public static void download(SSHConnection session, String scriptWorkdir) throws IOException {
        download(session, scriptWorkdir, true);
    }

    /**
     * Download output files for all remote experiments and deserialize them, display a progress bar.
     * Optionally, download only completed jobs detected earlier by the check_remote_status() method.
     * @param session SSH session to use
     * @param scriptWorkdir Workflow directory
     * @param justRemotelyDone True to download only completed jobs detected by the check_remote_status() method.
     * @return True if all experiments have been finished (both successful or failed).
     */
    public static boolean download(SSHConnection session,
                                String scriptWorkdir,
                                boolean justRemotelyDone,
                                CACheProcedureListener... customListeners) throws IOException {
        ManagedProcedures managedProcedures = new ManagedProcedures(new File(scriptWorkdir));
        IRemoteCalculationManager rcm = null;
        boolean allDone = true;
        for(ManagedProcedure manProc: managedProcedures.getManagedProceduresSnapshot()){
            // Locally done procedures are skipped and do not affect the result.
            if(manProc.getProcedure().getState().isDone()){
                continue;
            }
            // In this mode a procedure needs a stored remote state that is done, which
            // check_remote_status supplies.
            if(justRemotelyDone) {
                StateDate remoteState = manProc.getProcedure().getRemoteState();
                if(remoteState == null){
                    System.out.println(String.format("Remote state is unknown, locally known state is %s, ignoring download for %s",
                            manProc.getProcedure().getState(), manProc.getProcedure().getMainInputFileName()));
                    continue;
                }
                if(!remoteState.getState().isDone() && justRemotelyDone) {
                    continue;
                }
            }
            if(rcm == null){
                rcm = new WELVITIXOverSSHCalculationManager(session.getURI(), session.getSessionManager());
            }
            CACheProcedure procedure = manProc.getProcedure();
            // this loop is for monitoring the experiment's progress
            ProcedureEvent[] events = null;
            ProcedureEvent finalEvent = null;
            // A do-while, so events left unprocessed by an earlier run are handled even when the
            // server returns no new ones.
            do {
                // pick up most recent events
                events = rcm.getJobStatus(procedure.getID());
                if (events.length > 0) {
                    // add new events to what's left from before
                    manProc.addNonProcessedEvents(events);
                    // New events are stored before processing, so they survive a failure during
                    // processing.
                    managedProcedures.serializeProcedures();
                }
                // process events
                ProcedureEvent event = null;
                while ((event = manProc.getNonProcessedEvent()) != null) {
                    Map<ProcedureState, Date> log = event.getProcedureLog();
                    if (log != null && log.size() > 0) {
                        procedure.setLog(event.getProcedureLog());
                        // The current state is taken from the last entry of the event's log.
                        procedure.setCurrentState(procedure.getLastState(true));
                    }
                    if (event.getType().isFinished()) {
                        // if there are more events after "finished", they'll be processed all at once
                        finalEvent = event;
                    }
                    // handle progress output of the remote calculation
                    if (event.getType() == ProcedureEventType.CE_PROGRESS) {
                        for(CACheProcedureListener customListener: customListeners) {
                            customListener.handleOutput((String) event.get("StatusLog"));
                        }
                    }

                    // confirm that the event has been processed so that it can be skipped next time
                    manProc.eventProcessed(event);
                }
                // keep looping if the procedure hasn't been finished and there are more events to be processed
            } while(events.length > 0 && finalEvent == null);
            if(finalEvent != null) {
                //get the list of files to download
                @SuppressWarnings("unchecked")
                Map<File, IComputeEngine.TransferrableFiles> resultFiles =
                        (Map<File, IComputeEngine.TransferrableFiles>) finalEvent.get("Output files");
                // A missing file list becomes empty, so results are still imported and remote
                // files still removed.
                if (resultFiles == null) {
                    resultFiles = new HashMap<File, IComputeEngine.TransferrableFiles>();
                }
                //perform file transfers
                RemoteProcedureListener fileTransferListener =
                    new FileTransferListener(procedure.getMainInputFileName());
                String expWorkdirPath = manProc.getProcedure().getWorkDir().getAbsolutePath();
                rcm.getJobResults(manProc.getProcedure().getID(),
                        expWorkdirPath, fileTransferListener, resultFiles);
                // make full paths (local to this host) include local experiment working dir
                Map<File, IComputeEngine.TransferrableFiles> fullPathResultFiles =
                        new HashMap<File, IComputeEngine.TransferrableFiles>();
                for (File result : resultFiles.keySet()) {
                    // Keys are rebased onto the local experiment workdir by file name only. For
                    // example, out/a.out becomes <workdir>/a.out, and two results with the same
                    // name collapse into one entry.
                    fullPathResultFiles.put(new File(expWorkdirPath, result.getName()), resultFiles.get(result));
                }
                // Replaces the event's file list with the local paths.
                finalEvent.put("Output files", fullPathResultFiles);
                //import the files from the work dir and clean up the work dir
                String inputBaseName = procedure.getMainInputFileName().substring(0,
                        procedure.getMainInputFileName().lastIndexOf('.'));
                // For example, out dir /data/out and base water give /data/out/water.
                String outdirBasename = String.format("%s%s%s",
                        procedure.getOutDir().getAbsolutePath(), File.separator, inputBaseName);
                procedure.transferResults(false, fullPathResultFiles, outdirBasename,
                        CACheProcedure.ResultFilesTransfer.TRANSFER_ALL_OVERWRITE_CSF_RELOAD);
                if(!manProc.getProcedure().isSpecialRequest(CACheProcedure.SpecialRequest.KEEP_WORKDIR)) {
                    // The local workdir is removed after import unless the procedure asks to keep
                    // it.
                    FileUtils.deleteDirectory(manProc.getProcedure().getWorkDir());
                }
                //delete all remote files for this job (locally we just determined that all have been received)
                rcm.removeRemoteFiles(procedure.getID());
            }
            // A checked procedure without a finished event makes the result false; skipped
            // procedures do not, so a run that skips everything returns true.
            allDone &= finalEvent != null;
        }
        //store information about all this updating
        managedProcedures.serializeProcedures();
        return allDone;
    }

    /**
     * Removes finished managed procedures.
     *
     * @param scriptWorkdir Procedure caches in this folder will be removed.
     */
    public static void purgeExperiments(String scriptWorkdir){
        purgeExperiments(scriptWorkdir, false);
    }

    /**
     * Removes finished managed procedures and, optionally, those that are not being processed.
     *
     * @param scriptWorkdir Procedure caches in this folder will be removed.
     * @param includingNotStarted set true to also delete experiments that are not being processed
     */
    public static void purgeExperiments(String scriptWorkdir, boolean includingNotStarted){
        // A missing folder is left as is and not created.
        if(!new File(scriptWorkdir).exists()){
            //nothing to do
            return;
        }
        ManagedProcedures managedProcedures = new ManagedProcedures(new File(scriptWorkdir));
        for(ManagedProcedure manProc: managedProcedures.getManagedProceduresSnapshot()){
            // With includingNotStarted, everything not being processed is removed, waiting ones
            // included.
            if(manProc.getProcedure().getState().isDone() ||
                    (includingNotStarted && !manProc.getProcedure().getState().isBeingProcessed()))
            {
                managedProcedures.remove(manProc);
            }
        }
        // The list is stored once, after all removals.
        managedProcedures.serializeProcedures();
    }




    //PRIVATE CLASSES AND CALLBACK INTERFACE IMPLEMENTATIONS

    /**
     * Set the remote state of a managed procedure.
     * @param state State to set
     * @param manProc Managed procedure to set the state for
     */
    private static void setRemoteState(ProcedureState state, ManagedProcedure manProc){
        StateDate remoteStateNow = new StateDate(state, new Date());
        manProc.getProcedure().setRemoteState(remoteStateNow);
        manProc.getProcedure().updateStatus();
    }

    /**
     * One instance per procedure: the first callback prints the header, later ones a dot, and a
     * newline follows once downloadedTotalSize equals totalSize.
     */
    private static class FileTransferListener implements RemoteProcedureListener {

        private String inputName;
        private boolean started;

        public FileTransferListener(String inputName){
            this.inputName = inputName;
        }

        @Override
        public boolean downloaded(String procedureID, String fileName, long downloadedFileSize, long fileSize,
                int attempt, long downloadedTotalSize, long totalSize) {
            if (!started) {
                System.out.print(String.format("%s downloading output files: .", inputName));
            }
            else {
                System.out.print(".");
            }
            started = true;
            if (downloadedTotalSize == totalSize) {
                System.out.println();
            }
            return true;
        }
    }

    /**
     * Stores the managed procedures whenever a local calculation changes its state.
     */
    private static class LocalCalculationsListener extends CACheProcedureAdapter {

        private ManagedProcedures managedProcedures;

        public LocalCalculationsListener(ManagedProcedures managedProcedures){
            this.managedProcedures = managedProcedures;
        }

	    @Override
	    public void procedureStarted(CACheProcedure e) {
            managedProcedures.serializeProcedures();
	    }

	    @Override
	    public void procedureCancelled(CACheProcedure e) {
            managedProcedures.serializeProcedures();
	    }

	    @Override
	    public void procedureFinished(CACheProcedure e) {
		    managedProcedures.serializeProcedures();
	    }

	    @Override
	    public void procedureFailed(CACheProcedure e, String reason) {
		    managedProcedures.serializeProcedures();
	    }
    }

    //END OF CLASSES

    /**
     * @param argv 0: license file; 1: script working directory
     * @throws IOException
     * @throws JSchException
     * @throws DocumentException
     */
    public static void main(String[] argv) throws IOException, JSchException, DocumentException {
        // Exits with status 1 on too few arguments or a missing path.
        if(argv.length < 2){
            System.err.println("You need to specify a license file location and a script working directory.");
            System.exit(1);
        }

        String licenseFile = argv[0];
        if(!new File(licenseFile).exists()){
            System.err.println(String.format("The specified license file does not exist: %s", licenseFile));
            System.exit(1);
        }

        String scriptWorkdir = argv[1];
        if(!new File(scriptWorkdir).exists()){
            System.err.println(String.format("The specified script working directory does not exist: %s", scriptWorkdir));
            System.exit(1);
        }

        //activate the license and load plugins
        License license = WorkspaceAPI.getLicense(licenseFile);
        WorkspaceAPI.loadPlugins(license);
        //start the calculations
        boolean error = false;
        boolean relaxed = false;
        // Restart count runs from 0 to 10, so there are at most 11 relaxation passes.
        int maxRestartCount = 10;
        int restartCount = 0;
        while(!relaxed && !error && restartCount <= maxRestartCount) {
            if(restartCount > 0){
                System.out.println(String.format("Restarting Relaxation %d time", restartCount));
            }
            submitLocally(license, scriptWorkdir);
            int i = 0;
            // Each pass waits at most 500 rounds of 2 s, which is 1000 s, about 16.7 minutes.
            while (i < 500 && !checkLocalStatus(scriptWorkdir, false)) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    //do nothing
                }
                i++;
            }
            // Stays set once any failure, cancellation or unfinished work is seen, which ends the
            // loop.
            error |= !checkLocalStatus(scriptWorkdir, true);
            if (!error) {
                // Besides checking, this replaces unrelaxed experiments, so the next pass
                // resubmits them.
                relaxed |= checkMDMERelaxationStatus(scriptWorkdir);
            }
            restartCount++;
        }
        if(!error && relaxed){
            //now submit the MD/ME General experiments
            purgeExperiments(scriptWorkdir);
            boolean simulationReady = false;
            // One general MD experiment per .csf file in the folder. The first sample that fails
            // validation stops the loop; experiments already created stay unsubmitted.
            for(String fileName: new File(scriptWorkdir).list()){
                if(fileName.endsWith(".csf")){
                    String sampleFile = new File(scriptWorkdir, fileName).getAbsolutePath();
                    simulationReady = createExperiment(sampleFile, scriptWorkdir, KnownProcedures.MDME.GENERAL_MD.getProcedureID());
                }
                else{
                    continue;
                }
                if(!simulationReady){
                    break;
                }
            }
            // Stays false when the folder has no .csf file, so nothing is submitted.
            if(simulationReady){
                submitLocally(license, scriptWorkdir);
                int i = 0;
                while (i < 500 && !checkLocalStatus(scriptWorkdir, false)) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        //do nothing
                    }
                    i++;
                }
                error = !checkLocalStatus(scriptWorkdir, true);
            }
        }
        license.release();
    }

    /**
     * Returns false without creating a workdir or an experiment when the sample fails the MD-ME
     * condition check.
     */
    private static boolean createExperiment(String sampleFile, String scriptWorkdir, String procID) throws IOException, DocumentException {
        boolean created = false;
        ChemicalSample cs = MoleculeIO.createChemicalSample(sampleFile);
        if(CreateExperimentAPI.validateMDMEConditions(cs, procID)){
            String sampleWorkdir = CreateExperimentAPI.setupWorkdir(sampleFile);
            CreateExperimentAPI.createGeneralExperiment(sampleWorkdir, sampleFile, procID);
            created = true;
        }
        return created;
    }
}
