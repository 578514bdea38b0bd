/*
 * Callback interface through which the DeePMD background workers report each stage's outcome,
 * mostly as pairs of a success method and a failure method per stage: input generation, training
 * data, script conversion, DFT storage, data selection, selection acceptance, training task
 * creation, external experiment export and import, and data verification. The workers in this
 * document call these methods from SwingWorker.done(), so those calls arrive on the Swing event
 * thread after the progress dialog has closed.
 */
package com.welvitix.workspace.dialog.deepmd;

import com.welvitix.ImportLog;
import com.welvitix.procedure.CACheProcedure;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public interface DeePMDWorkerListener {

    /**
     * Tells trainingDataPropagated which kind of data was propagated, passed together with the
     * number of samples involved.
     */
    public enum Propagated {
        ATOM_DATA,
        SETTINGS
    }

    void samplesCreated(List<DeePMDSample> trainingSamples, List<DeePMDSample> validationSamples);
    void inputGenerationFailed(Throwable execException);

    void trainingDataPropagated(Propagated what, int samples);
    void trainingDataCreationFailed(Throwable execException);

    void scriptOutput(List<String> sampleNames);
    void conversionFinished(Integer exitValue, List<String> processedSamples);
    void conversionFailed(ExecutionException execException);

    void storeDFTFinished(Integer exitValue);
    void storeDFTFailed(Throwable runtimeException);

    void dataSelectionOutput(List<String> selectedSamples);
    void dataSelectionFinished(Integer exitValue);
    void dataSelectionFailed(Throwable runtimeException);

    void selectionAcceptanceFinished(Map<Integer, ASEDB.Status> newStatus);
    void selectionAcceptanceFailed(Throwable runtimeException);

    void trainingTaskCreated(CACheProcedure trainingExec);
    void trainingTaskCreationFailed(ExecutionException execException);

    void trainingInternalExperimentsCreated(List<String> experiments);
    void trainingExternalExperimentsCreated(File archiveFile);
    void trainingExternalResultsImported(int experimentsCount, ImportLog log);
    void trainingExternalResultsImportFailed(ExecutionException execException);

    void dataVerificationOutput(List<String> verifiedSamples);
    void dataVerificationFinished(Integer exitValue);
    void dataVerificationFailed(Throwable runtimeException);
}
