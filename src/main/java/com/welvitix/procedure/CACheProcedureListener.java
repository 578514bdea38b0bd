package com.welvitix.procedure;

import com.commonplatform.plugin.CalculatedProperties;

import java.util.EventListener;
import java.util.Map;

/**
 * Told about the progress of a procedure run. Calls come on the Swing event thread when one is
 * running.
 */
public interface CACheProcedureListener extends EventListener {

    /** @param e the procedure that was accepted by a procedure manager */
    void procedureSubmitted(CACheProcedure e);

    /** @param e the procedure whose first step started */
    void procedureStarted(CACheProcedure e);

    /** @param e the procedure that ended well */
    void procedureFinished(CACheProcedure e);

    /**
     * @param e the procedure that failed
     * @param reason why
     */
    void procedureFailed(CACheProcedure e, String reason);

    /** @param e the procedure that was stopped */
    void procedureCancelled(CACheProcedure e);

    /** @param e the remote procedure the GUI detached from */
    void procedureDetached(CACheProcedure e);

    /** @param e the procedure whose status changed */
    void statusChanged(CACheProcedure e);

    /** @param output a line of engine output */
    void handleOutput(String output);

    /** @param coordinates new atom coordinates by atom index */
    void updatedCoordinates(Map<Integer, double[]> coordinates);

    /**
     * The sample file was replaced by a result.
     *
     * @param e the procedure
     * @param samplePath the sample file
     * @param partialResult true for an intermediate result
     * @param partialResultFailed true when an intermediate result could not be read
     */
    void updateChemicalSample(CACheProcedure e, String samplePath, boolean partialResult, boolean partialResultFailed);

    /**
     * Progress of downloading results.
     *
     * @param totalBytesReceived bytes of all files received
     * @param totalBytes size of all files
     * @param serverFileName the file being downloaded
     * @param attempt number of the attempt
     * @param bytesReceivedForCurrentFile bytes of this file received
     * @param totalBytesForCurrentFile size of this file
     */
    void outputFileDownloading(long totalBytesReceived, long totalBytes, String serverFileName, int attempt,
            long bytesReceivedForCurrentFile, long totalBytesForCurrentFile);

    /** @param calcProperties properties an engine calculated */
    void propertiesCalculated(CalculatedProperties calcProperties);
}
