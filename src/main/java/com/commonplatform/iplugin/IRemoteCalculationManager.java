package com.commonplatform.iplugin;

import com.commonplatform.plugin.EngineInfo;
import com.commonplatform.plugin.ProcedureEvent;
import com.commonplatform.plugin.RemoteProcedureListener;
import com.commonplatform.plugin.StateDate;
import com.welvitix.procedure.CACheProcedure;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * A calculation server reached over the network (SSH, queue, HTTP gateway).
 */
public interface IRemoteCalculationManager {

    /**
     * @return the engines the server offers
     * @throws RemoteException when the server cannot be reached
     */
    EngineInfo[] getEnginesInfo() throws RemoteException;

    /**
     * @param userName the owner of the jobs
     * @return the state of every job of the user, keyed by procedure id, or null when the server
     *         cannot be reached
     */
    Map<String, StateDate> getJobsStatus(String userName);

    /**
     * @param procedureID the job
     * @return the events of the job since the last call
     * @throws RemoteException when the server cannot be reached
     */
    ProcedureEvent[] getJobStatus(String procedureID) throws RemoteException;

    /**
     * Downloads the results of a job into a local folder.
     *
     * @param procedureID the job
     * @param localDir the local folder
     * @param listener progress listener
     * @param files the files to fetch and their roles
     * @throws IOException when a transfer fails
     */
    void getJobResults(String procedureID, String localDir, RemoteProcedureListener listener,
            Map<File, IComputeEngine.TransferrableFiles> files) throws IOException;

    /**
     * Sends a procedure to the server.
     *
     * @param procedure the procedure with its work folder
     * @throws IOException when the upload or submission fails
     */
    void submitJob(CACheProcedure procedure) throws IOException;

    /**
     * @param procedureID the job
     * @param method how to end it
     * @throws RemoteException when the server cannot be reached
     */
    void terminateJob(String procedureID, IComputeEngine.TerminateMethod method) throws RemoteException;

    /**
     * @param procedureID the job whose files are removed from the server
     * @throws RemoteException when the server cannot be reached
     */
    void removeRemoteFiles(String procedureID) throws RemoteException;
}
