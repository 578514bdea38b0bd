/*
 * Runs verify_consistency.py on a background thread against deepmd_structures.db and the project
 * file, streaming each output line to the listener's dataVerificationOutput. doInBackground
 * launches a CommandUtilWorker and waits on a semaphore that starts with no permits. The command
 * worker's done(State, Integer) callback stores the final state and releases the semaphore, which
 * lets doInBackground return. The Swing done() then turns that state into dataVerificationFinished
 * with the exit value, or into dataVerificationFailed with an exception.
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

public class DataVerificationWorker extends SwingWorker<Void, String> implements OutputListener {

    private static final String VERIFY_SCRIPT_NAME = "verify_consistency.py";

    private DeePMDWorkerListener listener;

    private File scriptLocation;

    private File workdir;

    private File projectFile;

    private CommandUtilWorker verifyDataWorker;

    /**
     * Written on the callback's thread before the release and read in done() after doInBackground
     * has returned.
     */
    private State conversionState;

    private Semaphore semaphore;

    public DataVerificationWorker(DeePMDWorkerListener listener, File scriptLocation, File workdir, File projectFile) {
        this.listener = listener;
        this.scriptLocation = scriptLocation;
        this.workdir = workdir;
        this.projectFile = projectFile;
        this.semaphore = new Semaphore(0);
    }

    @Override
    protected Void doInBackground() throws Exception {

        publish("Verifying consistency with verify_consistency.py");

        String scriptPath = new File(scriptLocation, VERIFY_SCRIPT_NAME).getAbsolutePath();

        String py = WELVITIXPreferences.getDeePMDPythonPath();
        // The database goes in as a bare relative name; only the project file is made absolute.
        verifyDataWorker = new CommandUtilWorker(workdir, this,
                new String[] {py, scriptPath, "--db", "deepmd_structures.db", "--project", projectFile.getAbsolutePath()});

        verifyDataWorker.start();
        // Block until the script process reports completion
        semaphore.acquire();
        return null;
    }

    @Override
    public void output(String line, boolean error) {
        // Error output is published the same way as standard output.
        publish(line);
    }

    @Override
    public String collectAnswer(String line) {
        return null;
    }

    @Override
    public void done(State state, Integer exitValue) {
        this.conversionState = state;
        // Releasing after the state is stored lets the waiting doInBackground see it once acquire
        // returns.
        semaphore.release();
        ASEDB.debugPrint(scriptLocation, workdir, "deepmd_structures.db");
    }

    @Override
    protected void process(List<String> outputList) {
        listener.dataVerificationOutput(outputList);
    }

    @Override
    protected void done() {
        if (conversionState == State.FINISHED) {
            // get() surfaces an exception thrown in doInBackground as ExecutionException, whose
            // cause is handed to the listener.
            try {
                get();
                listener.dataVerificationFinished(verifyDataWorker.getExitValue());
            } catch (ExecutionException ee) {
                listener.dataVerificationFailed(ee.getCause());
            } catch (InterruptedException e) {
                listener.dataVerificationFailed(e);
            }
        } else if (verifyDataWorker.getException() != null) {
            listener.dataVerificationFailed(verifyDataWorker.getException());
        }
    }

}
