/*
 * Builds randomized training and validation structures for DeePMD. Each sample is either a random
 * perturbation of one chemical sample, using a randomly picked maximum displacement, or a random
 * frame from one of the snapshot maps, depending on which constructor was used. Each sample is
 * written to a temporary file and stored in an ASE database by a Python script. The row ID the
 * script prints names the final file. Validation samples are also read back from the database and
 * written as a round-trip copy. The background thread blocks on each script run, and done() hands
 * both lists or the failure to the listener.
 */
package com.welvitix.workspace.dialog.deepmd;

import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.XYZReader;
import com.commonplatform.dataio.XYZWriter;
import com.welvitix.CACheFileType;
import com.welvitix.ProgressDialog;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.util.CommandUtilWorker;
import com.welvitix.workspace.api.DeePMDAPI;

import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingWorker;

public class GenerateInputWorker extends SwingWorker<GenerateInputWorker.Result, Void> implements PropertyChangeListener {

    /**
     * Both scripts are resolved inside the plugin directory and run against the database file
     * deepmd_structures.db in workdir.
     */
    public static final String STORE_SCRIPT_NAME = "asedb_store.py";
    public static final String RETRIEVE_SCRIPT_NAME = "asedb_retrieve.py";

    /**
     * One temporary name serves every sample; it is renamed after storage, so the next sample can
     * reuse it.
     */
    private final static String TMP_SAMPLE_NAME = "temporary.csf";
    /**
     * When true, every validation sample is read back from the ASE database and written next to
     * the original as a round-trip copy.
     */
    private final static boolean VERIFY_ASE = true;

    /**
     * Holds the two sample lists; only the enclosing worker reads the fields, in done().
     */
    public static class Result {
        private List<DeePMDSample> trainingSamples;
        private List<DeePMDSample> validationSamples;

        private Result(List<DeePMDSample> trainingSamples, List<DeePMDSample> validationSamples) {
            this.trainingSamples = trainingSamples;
            this.validationSamples = validationSamples;
        }
    }

    private ProgressDialog progressDialog;
    private volatile boolean isCancelled;
    private DeePMDWorkerListener callback;

    private ChemicalSample chemicalSample;
    private int trainingCount;
    private int validationCount;
    /**
     * The perturbation constructor sets maxPerturbation and the snapshot constructor sets
     * snapshotMaps; createSample picks its branch by whether maxPerturbation is null.
     */
    private List<Double> maxPerturbation;
    private List<File> snapshotMaps;

    private File workdir;
    private File pluginDirectory;
    /**
     * Set by the store script's output listener when the row ID line cannot be parsed; it ends
     * both loops and is reported in place of the result.
     */
    private Throwable executionException;

    public GenerateInputWorker(Window parent, DeePMDWorkerListener callback,
                               ChemicalSample chemicalSample,
                               int trainingCount, int validationCount,
                               List<Double> maxPerturbation,
                               File workdir, File pluginDirectory) {

        addPropertyChangeListener(this);

        this.progressDialog = new ProgressDialog(parent,
                ResourceManager.getString("DEEPMD_DLG_GENERATE_TITLE"),
                ResourceManager.getString("DEEPMD_DLG_PERTURB_MESSAGE"),
                ResourceManager.getString("DEEPMD_DLG_GENERATE_CANCEL_MESSAGE"));
        this.progressDialog.setVisible(true);

        this.callback = callback;
        this.chemicalSample = chemicalSample;
        this.trainingCount = trainingCount;
        this.validationCount = validationCount;
        this.maxPerturbation = maxPerturbation;
        this.workdir = workdir;
        this.pluginDirectory = pluginDirectory;
    }

    /**
     * Leaves chemicalSample and maxPerturbation null, so createSample extracts frames from
     * snapshotMaps instead.
     */
    public GenerateInputWorker(Window parent, DeePMDWorkerListener callback,
                               int trainingCount, int validationCount,
                               List<File> snapshotMaps,
                               File workdir, File pluginDirectory) {

        addPropertyChangeListener(this);

        this.progressDialog = new ProgressDialog(parent,
                ResourceManager.getString("DEEPMD_DLG_GENERATE_TITLE"),
                ResourceManager.getString("DEEPMD_DLG_SNAPSHOT_MESSAGE"),
                ResourceManager.getString("DEEPMD_DLG_GENERATE_CANCEL_MESSAGE"));
        this.progressDialog.setVisible(true);

        this.callback = callback;
        this.trainingCount = trainingCount;
        this.validationCount = validationCount;
        this.snapshotMaps = snapshotMaps;
        this.workdir = workdir;
        this.pluginDirectory = pluginDirectory;
    }

    @Override
    protected Result doInBackground() throws Exception {
        ArrayList<DeePMDSample> trainingSamples = new ArrayList<>();

        // Cancellation or a recorded parse error ends the loop early, and the samples made so far
        // are kept.
        for (int i = 0; i < trainingCount && !isCancelled && executionException == null; ++i) {
            File tmpFile = new File(workdir, TMP_SAMPLE_NAME);
            createSample(tmpFile);
            Integer rowID = storeInASEDB(tmpFile);
            // Returned null when the script printed no "row ID:" line, for example because the
            // script failed.
            if(rowID == null) {
                throw new RuntimeException("Missing rowid of ASE DB");
            }
            // The row ID makes the name unique per database row, e.g. row 7 becomes
            // training_7.csf.
            File trainingSample = new File(workdir, String.format("training_%d.csf", rowID));
            if(tmpFile.renameTo(trainingSample)) {
                trainingSamples.add(new DeePMDSample(trainingSample, rowID));
            } else {
                throw new RuntimeException(String.format("Failed to rename %s to %s",
                        tmpFile.getName(), trainingSample.getName()));
            }
            // Progress spans both loops: with 3 training and 2 validation samples, after the first
            // sample round(1/5*100) = 20.
            int progress = (int) Math.round((double) (i + 1) / (trainingCount + validationCount) * 100);
            setProgress(progress);
        }

        ArrayList<DeePMDSample> validationSamples = new ArrayList<>();
        // Same steps as the training loop, plus the optional round-trip check.
        for (int i = 0; i < validationCount && !isCancelled && executionException == null; ++i) {
            File tmpFile = new File(workdir, TMP_SAMPLE_NAME);
            createSample(tmpFile);
            Integer rowID = storeInASEDB(tmpFile);
            if(rowID == null) {
                throw new RuntimeException("Missing rowid of ASE DB");
            }
            File validationSample = new File(workdir, String.format("validation_%d.csf", rowID));

            if(tmpFile.renameTo(validationSample)) {

                if(VERIFY_ASE) {
                    ChemicalSample retrievedSample = readFromASEDB(rowID);
                    // E.g. validation_7.csf gets the copy _roundtrip_validation_7.csf in the same
                    // directory.
                    File retrievedSampleFile = new File(workdir, String.format("_roundtrip_%s", validationSample.getName()));
                    MoleculeIO.write(retrievedSample, retrievedSampleFile.getAbsolutePath(), CACheFileType.CSF, false);
                }

                validationSamples.add(new DeePMDSample(validationSample, rowID));
            } else {
                throw new RuntimeException(String.format("Failed to rename %s to %s",
                        tmpFile.getName(), validationSample.getName()));
            }

            // Offset by trainingCount: with 3 and 2, the first validation sample gives
            // round(4/5*100) = 80 and the last gives 100.
            int progress = (int) Math.round((double) (trainingCount + i + 1) / (trainingCount + validationCount) * 100);
            setProgress(progress);
        }

        ASEDB.debugPrint(pluginDirectory, workdir);

        // After a cancel this still returns, so done() reports whatever partial lists were built
        // as created samples.
        return new Result(trainingSamples, validationSamples);
    }

    private void createSample(File createdSample) throws IOException {
        if(maxPerturbation != null) {
            // Picks a uniform index in [0, size): with 3 entries and Math.random() = 0.7,
            // floor(2.1) = 2.
            int randomPerturbIndex = (int) Math.floor(Math.random() * maxPerturbation.size());
            DeePMDAPI.create_random_perturbations_sample(chemicalSample.getPath(),
                    maxPerturbation.get(randomPerturbIndex),
                    createdSample.getAbsolutePath());
        } else {
            int randomMapIndex = (int) Math.floor(Math.random() * snapshotMaps.size());
            DeePMDAPI.extract_random_frame(snapshotMaps.get(randomMapIndex).getAbsolutePath(),
                    createdSample.getAbsolutePath());
        }
    }

    /**
     * Converts the new sample to XYZ text, sends it to the store script on stdin, blocks until the
     * script finishes, and returns the row ID the script printed, or null if it printed none.
     */
    private Integer storeInASEDB(File createdSample) throws InterruptedException, IOException {
        ChemicalSample cs = MoleculeIO.createChemicalSample(createdSample.getAbsolutePath());
        XYZWriter xyzWriter = new XYZWriter();
        String inputXYZ = xyzWriter.write(cs);
        // Zero permits, so acquire() below blocks until the script's done callback releases one.
        Semaphore pythonScriptSemaphore = new Semaphore(0);

        // The row ID is written from the command runner's callback thread and read here after the
        // semaphore hands over.
        AtomicReference<Integer> rowID = new AtomicReference<>(null);

        String scriptPath = new File(pluginDirectory, STORE_SCRIPT_NAME).getAbsolutePath();
        String py = WELVITIXPreferences.getDeePMDPythonPath();
        CommandUtilWorker.OutputListener listener = new CommandUtilWorker.OutputListener() {
            @Override
            public void output(String line, boolean error) {
                // E.g. "row ID: 12" yields 12; every other line, stdout or stderr, is echoed to
                // the console.
                if(line.startsWith("row ID:")) {
                    try {
                        int parsed = Integer.parseInt(line.substring(line.indexOf(':') + 1).trim());
                        rowID.set(parsed);
                    } catch (NumberFormatException nfe) {
                        executionException = nfe;
                    }
                } else {
                    System.out.println(line);
                }
            }

            @Override
            public String collectAnswer(String line) {
                return null;
            }

            @Override
            public void done(CommandUtilWorker.State state, Integer exitValue) {
                pythonScriptSemaphore.release();
            }
        };
        CommandUtilWorker storeDataWorker = new CommandUtilWorker(workdir,
                listener,
                py, "-u", scriptPath, "deepmd_structures.db");
        // The XYZ text must be set before start() so it reaches the script as its input.
        storeDataWorker.setInputString(inputXYZ);
        storeDataWorker.start();
        pythonScriptSemaphore.acquire();

        return rowID.get();
    }

    /**
     * Runs the retrieve script for one row, collects its stdout as XYZ text, and parses that back
     * into a ChemicalSample once the script has finished.
     */
    private ChemicalSample readFromASEDB(Integer rowid) throws InterruptedException {
        Semaphore pythonScriptSemaphore = new Semaphore(0);

        // Appended from the command runner's thread and read here after the semaphore;
        // StringBuffer's methods are synchronized.
        StringBuffer sampleBuffer = new StringBuffer();

        String scriptPath = new File(pluginDirectory, RETRIEVE_SCRIPT_NAME).getAbsolutePath();
        String py = WELVITIXPreferences.getDeePMDPythonPath();
        CommandUtilWorker.OutputListener listener = new CommandUtilWorker.OutputListener() {
            @Override
            public void output(String line, boolean error) {
                // Only stdout lines form the XYZ text; stderr lines go to the console and are kept
                // out of the parsed data.
                if(!error) {
                    sampleBuffer.append(line).append(System.lineSeparator());
                } else {
                    System.out.println(line);
                }
            }

            @Override
            public String collectAnswer(String line) {
                return null;
            }

            @Override
            public void done(CommandUtilWorker.State state, Integer exitValue) {
                pythonScriptSemaphore.release();
            }
        };
        CommandUtilWorker storeDataWorker = new CommandUtilWorker(workdir,
                listener,
                py, "-u", scriptPath, "deepmd_structures.db", rowid.toString());
        storeDataWorker.start();
        pythonScriptSemaphore.acquire();

        String sampleText = sampleBuffer.toString();

        // Encoded as US-ASCII, so any character outside that range is replaced before parsing.
        ByteArrayInputStream sampleStream = new ByteArrayInputStream(sampleText.getBytes(Charset.forName("US-ASCII")));
        XYZReader reader = new XYZReader();
        return reader.read(sampleStream, "unsaved", null);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if("progress".equals(evt.getPropertyName())) {
            progressDialog.setProgressValue((Integer) evt.getNewValue());
        }
        isCancelled |= progressDialog.isCancelled();
    }

    @Override
    protected void done() {
        progressDialog.close();

        // A row ID parse error is reported even if the background run returned normally.
        if(executionException != null) {
            callback.inputGenerationFailed(executionException);
        } else {
            try {
                Result createdSamples = get();
                callback.samplesCreated(createdSamples.trainingSamples, createdSamples.validationSamples);
            } catch (ExecutionException ee) {
                // Unlike the export and import workers, this passes the unwrapped cause, and an
                // interruption is also reported as a failure.
                callback.inputGenerationFailed(ee.getCause());
            } catch (InterruptedException ie) {
                callback.inputGenerationFailed(ie);
            }
        }
    }

}
