/*
 * Builds a DeePMD training procedure on a background thread while a progress monitor tracks it.
 * doInBackground creates an experiment directory and copies the sorted "set.*" subdirectories of
 * the training and validation sources into it, together with type.raw. It then writes a training
 * config from the supplied template, retrieves the DeePMD training procedure and its parameter
 * files from the library, and wraps them in a DeePMDTrainingProcedure. Progress values flow back
 * through propertyChange to the monitor, and done hands the procedure or the failure to the
 * listener on the event thread.
 */
package com.welvitix.workspace.dialog.deepmd;

import com.commonplatform.dataio.deepmd.DeePMDTrainingConfig;
import com.commonplatform.plugin.ProcedureData;
import com.commonplatform.plugin.Procedures;
import com.welvitix.KnownProcedures;
import com.welvitix.ResourceManager;
import com.welvitix.install.KnownEngines;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.IndexElement;
import com.welvitix.procedure.ProcedureFilter;
import com.welvitix.procedure.ProcedureLibrary;
import com.welvitix.procedure.ProcedureParams;
import com.welvitix.workspace.dialog.DeePMDTrainingProcedure;

import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutionException;

import javax.swing.ProgressMonitor;
import javax.swing.SwingWorker;

import org.apache.commons.io.FileUtils;

public class CreateTrainingTaskWorker extends SwingWorker<CACheProcedure, Void>
        implements PropertyChangeListener {

    /**
     * Its range is 0 to 100, the same range as SwingWorker progress values, so those values can be
     * passed through unchanged.
     */
    private ProgressMonitor progressDialog;
    private DeePMDWorkerListener callback;

    private String server;
    private int threadCount;

    private DeePMDTrainingWorkbook workbook;

    private String trainingConfiguration;

    public CreateTrainingTaskWorker(Window parent,
                                    DeePMDWorkerListener callback, String server, int threadCount,
                                    DeePMDTrainingWorkbook workbook,
                                    String trainingConfiguration) {
        // The worker listens to itself, so each setProgress call ends up in propertyChange on the
        // event thread, which updates the monitor.
        this.addPropertyChangeListener(this);

        this.progressDialog = new ProgressMonitor(parent,
                ResourceManager.getString("DEEPMD_DLG_CREATE_TRAINING_TASK"),
                null, 0, 100);

        // Both delays are 200 ms, so a short run can finish without the monitor ever appearing.
        progressDialog.setMillisToPopup(200);
        progressDialog.setMillisToDecideToPopup(200);

        this.callback = callback;

        this.server = server;
        this.threadCount = threadCount;

        this.workbook = workbook;

        this.trainingConfiguration = trainingConfiguration;
    }

    @Override
    protected CACheProcedure doInBackground() throws Exception {
        File workflowDir = workbook.getWorkdir();
        File trainingSrcDir = workbook.getTrainingDirectory();
        File validationSrcDir = workbook.getValidationDirectory();
        // Step 1. create experiment directory
        File experimentDir = workbook.createExperimentDirectory();

        // Step 2. copy the selected training/validation groups to the experiment directory
        ArrayList<String> trainingDirNames = getSetDirNames(trainingSrcDir, experimentDir, "training");
        // Besides listing the sets, getSetDirNames creates the "training" and "validation" folders
        // under the experiment directory.
        ArrayList<String> validationDirNames = getSetDirNames(validationSrcDir, experimentDir, "validation");

        // The counter is shared by both copy loops, so the fraction runs from 0 to 1 over all sets
        // together and is mapped into 5%..80%.
        int copyCount = 0;
        ArrayList<String> trainingDirPaths = new ArrayList<String>();
        File trainingDestDir = new File(experimentDir, "training");
        for (String trainingDirName : trainingDirNames) {
            FileUtils.copyDirectory(new File(trainingSrcDir, trainingDirName),
                    new File(trainingDestDir, trainingDirName));

            copyCount++;
            double copyFraction = (double) copyCount / (trainingDirNames.size() + validationDirNames.size());
            // Example: with 3 training sets and 1 validation set, the second copy gives a fraction
            // of 0.5, so 0.05 + 0.75 * 0.5 = 0.425, which is reported as 43.
            this.setProgress(0.05, 0.8, copyFraction);
            trainingDirPaths.add(String.format("%s%s%s", "training", File.separator, trainingDirName));
        }
        // Copy types file
        File typeRaw = new File(trainingSrcDir, "type.raw");
        // type.raw is read only from the training source and is copied into both destinations; if
        // it is absent, the copy throws and the task fails.
        FileUtils.copyFileToDirectory(typeRaw, trainingDestDir);

        ArrayList<String> validationDirPaths = new ArrayList<String>();
        File validationDestDir = new File(experimentDir, "validation");
        for (String validationDirName : validationDirNames) {
            FileUtils.copyDirectory(new File(validationSrcDir, validationDirName),
                    new File(validationDestDir, validationDirName));

            copyCount++;
            double copyFraction = (double) copyCount / (trainingDirNames.size() + validationDirNames.size());
            this.setProgress(0.05, 0.8, copyFraction);
            validationDirPaths.add(String.format("%s%s%s", "validation", File.separator, validationDirName));
        }
        // Copy types file
        FileUtils.copyFileToDirectory(typeRaw, validationDestDir);

        // Step 3. create training configuration file based on the user-provided template
        DeePMDTrainingConfig trainingInput = DeePMDTrainingConfig.create(this.trainingConfiguration);
        // The data locations are fixed forward-slash paths under /WELVITIX, not the local
        // experiment paths, so they do not follow File.separator.
        trainingInput.setTrainingData(String.format("%s/%s", "/WELVITIX", "training"));
        trainingInput.setValidationData(String.format("%s/%s", "/WELVITIX", "validation"));
        // The config is saved in both places, and configFile below points at the workflowDir copy,
        // which is the one handed to the procedure.
        trainingInput.save(workflowDir);
        trainingInput.save(experimentDir);
        // This jumps from the 80% reached after copying to 90% once the config is written.
        this.setProgress(90);

        // Step 4: build procedure
        // Get ID of the training procedure
        String procID = KnownProcedures.DeePMD.MODEL_TRAINING.getProcedureID();

        // Get DeePMD procedures from the library
        ProcedureFilter procFilter = new ProcedureFilter(null, null, true, new KnownEngines[]{KnownEngines.DEEPMD});
        ProcedureLibrary procLibrary = ProcedureLibrary.getCopy(0, true, procFilter);

        // Find the requested training procedure in the library
        IndexElement requestedProcedure = procLibrary.getIndexElement(procID);
        // An unknown procedure ID aborts the task; done receives the exception wrapped in
        // ExecutionException and passes it to trainingTaskCreationFailed.
        if (requestedProcedure == null) {
            throw new IOException(String.format("Failed to locate the requested procedure: %s", procID));
        }

        // Retrieve the procedure into the experiment directory
        File welvitixFolder = new File(".");
        // The procedure is retrieved relative to the process's current working directory into the
        // experiment directory, and the xml file found there is parsed next.
        Procedures.retrieveProcedure(requestedProcedure.getId(), requestedProcedure.getBasePath(),
                welvitixFolder, experimentDir);
        File procedureFile = Procedures.findFile(experimentDir, "xml");

        // Parse the procedure and retrieve all parameter files
        ProcedureData data = Procedures.parseProcedure(procedureFile);
        Procedures.retrieveParametersFiles(data.getSteps(), welvitixFolder, experimentDir);

        // Create procedure
        File inputFile = workbook.getDataFile();
        File configFile = new File(workflowDir, DeePMDTrainingConfig.FILE_NAME);
        String[] inputSamplePaths = new String[]{inputFile.getAbsolutePath()};
        // The workbook's data file, as an absolute path, is the single input sample.
        ProcedureParams params = new ProcedureParams(inputSamplePaths, requestedProcedure, this.server);
        CACheProcedure proc = new DeePMDTrainingProcedure(experimentDir, inputFile, configFile, params);

        // Step 5. set requests for number of processes for steps
        for (int k = 0; k < proc.getStepCount(); k++) {
            // Every step requests the same number of processes, the thread count chosen for the
            // task.
            proc.getStep(k).setNumberOfRequestedProcesses(this.threadCount);
        }

        this.setProgress(100);

        return proc;
    }

    /**
     * Maps a fraction in [0,1] linearly onto the percentage span from base to top, rounding to the
     * nearest integer.
     */
    private void setProgress(double base, double top, double fraction) {
        int progress = (int) Math.round((base + (top - base) * fraction) * 100);
        this.setProgress(progress);
    }

    /**
     * Keeps only directories whose names start with "set." and sorts them as strings, so copy
     * order is fixed; for example "set.10" sorts before "set.9".
     */
    private ArrayList<String> getSetDirNames(File categorySrcDir, File machineLearningDir, String setCategory) throws IOException {
        File categoryMLDir = new File(machineLearningDir, setCategory);
        categoryMLDir.mkdirs();

        ArrayList<String> setDirNames = new ArrayList<String>();
        for (String itemName : categorySrcDir.list()) {
            if (!itemName.startsWith("set.") || !(new File(categorySrcDir, itemName)).isDirectory())
                continue;

            setDirNames.add(itemName);
        }

        Collections.sort(setDirNames);
        return setDirNames;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // SwingWorker progress values are Integers, so the cast does not fail.
        if ("progress".equals(evt.getPropertyName())) {
            this.progressDialog.setProgress((int) evt.getNewValue());
        }
    }

    @Override
    protected void done() {
        // The monitor is closed before either listener callback runs.
        this.progressDialog.close();

        try {
            // get rethrows any exception from doInBackground wrapped in ExecutionException, and
            // the listener receives that wrapper.
            CACheProcedure proc = this.get();
            this.callback.trainingTaskCreated(proc);
        } catch (ExecutionException ee) {
            this.callback.trainingTaskCreationFailed(ee);
        } catch (InterruptedException e) {
        }
    }
}
