package com.welvitix.procedure;

import com.commonplatform.plugin.CalculatedProperties;

import java.util.Map;

/**
 * A procedure listener that ignores every call; subclasses override what they need.
 */
public class CACheProcedureAdapter implements CACheProcedureListener {

    @Override
    public void procedureSubmitted(CACheProcedure e) {
    }

    @Override
    public void procedureStarted(CACheProcedure e) {
    }

    @Override
    public void procedureFinished(CACheProcedure e) {
    }

    @Override
    public void procedureFailed(CACheProcedure e, String reason) {
    }

    @Override
    public void procedureCancelled(CACheProcedure e) {
    }

    @Override
    public void procedureDetached(CACheProcedure e) {
    }

    @Override
    public void statusChanged(CACheProcedure e) {
    }

    @Override
    public void handleOutput(String output) {
    }

    @Override
    public void updatedCoordinates(Map<Integer, double[]> coordinates) {
    }

    @Override
    public void updateChemicalSample(CACheProcedure e, String samplePath, boolean partialResult,
            boolean partialResultFailed) {
    }

    @Override
    public void outputFileDownloading(long totalBytesReceived, long totalBytes, String serverFileName, int attempt,
            long bytesReceivedForCurrentFile, long totalBytesForCurrentFile) {
    }

    @Override
    public void propertiesCalculated(CalculatedProperties calcProperties) {
    }
}
