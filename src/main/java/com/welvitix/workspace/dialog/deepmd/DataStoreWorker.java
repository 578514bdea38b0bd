/*
 * Runs store_dft.py on a background thread to move DFT results from the project JSON file into
 * deepmd_structures.db, passing the script's output to the listener. doInBackground starts a
 * CommandUtilWorker and then blocks on a semaphore until that worker's done(State, Integer)
 * callback records the final state and releases it. Output lines travel through publish and
 * process to listener.scriptOutput, and the Swing done() reports success or failure from the
 * recorded state.
 */
package com.welvitix.workspace.dialog.deepmd;

import com.welvitix.WELVITIXPreferences;
import com.welvitix.util.CommandUtilWorker;
import com.welvitix.util.CommandUtilWorker.OutputListener;
import com.welvitix.util.CommandUtilWorker.State;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;

import javax.swing.SwingWorker;

public class DataStoreWorker extends SwingWorker<Void,String> implements OutputListener {

    private static final String STORE_SCRIPT_NAME = "store_dft.py";

    private DeePMDWorkerListener listener;

    private File scriptLocation;

    private File workdir;

    private File projectFile;

    private CommandUtilWorker storeDataWorker;

    private State conversionState;

    /**
     * Starts with no permits, so the acquire in doInBackground waits for the single release made
     * by the process callback.
     */
    private Semaphore semaphore;

    public DataStoreWorker(DeePMDWorkerListener listener, File scriptLocation, File workdir, File projectFile) {
        this.listener = listener;
        this.scriptLocation = scriptLocation;
        this.workdir = workdir;
        this.projectFile = projectFile;
        this.semaphore = new Semaphore(0);
    }

    @Override
    protected Void doInBackground() throws Exception {

        publish("Storing DFT results with store_dft.py");

        String scriptPath = new File(scriptLocation, STORE_SCRIPT_NAME).getAbsolutePath();

        String py = WELVITIXPreferences.getDeePMDPythonPath();
        // The database is passed as a bare relative name, while the JSON project file is made
        // absolute.
        storeDataWorker = new CommandUtilWorker(workdir, this,
                new String[] {py, scriptPath, "--json-file", projectFile.getAbsolutePath(), "--db-path",
                        "deepmd_structures.db"});

        storeDataWorker.start();
        // Block until the script process reports completion
        semaphore.acquire();
        return null;
    }

    @Override
    public void output(String line, boolean error) {
        // Standard and error lines are published alike; the error flag is not used.
        publish(line);
    }

    @Override
    public String collectAnswer(String line) {
        return null;
    }

    @Override
    public void done(State state, Integer exitValue) {
        // Stored before the release so the value is visible once acquire returns and later in
        // done().
        this.conversionState = state;
        semaphore.release();
        ASEDB.debugPrint(scriptLocation, workdir);
    }

    @Override
    protected void process(List<String> outputList) {
        listener.scriptOutput(outputList);
    }

    @Override
    protected void done() {
        if (conversionState == State.FINISHED) {
            // get() rethrows any exception from doInBackground wrapped in ExecutionException,
            // whose cause goes to the listener.
            try {
                get();
                listener.storeDFTFinished(storeDataWorker.getExitValue());
            } catch (ExecutionException ee) {
                listener.storeDFTFailed(ee.getCause());
            } catch (InterruptedException e) {
                listener.storeDFTFailed(e);
            }
        } else if (storeDataWorker.getException() != null) {
            listener.storeDFTFailed(storeDataWorker.getException());
        }
    }

}
