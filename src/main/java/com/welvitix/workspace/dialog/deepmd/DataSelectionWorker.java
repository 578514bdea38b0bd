/*
 * Runs structural_analysis.py in the work directory to pick samples for DFT. The script gets fixed
 * model and dataset file names and the per-iteration DFT limit. The background thread blocks on a
 * semaphore with no permits until the external process reports done. Output lines reach the
 * listener through publish and process on the event thread, and done reports either the exit value
 * or the recorded exception.
 */
package com.welvitix.workspace.dialog.deepmd;

import com.welvitix.WELVITIXPreferences;
import com.welvitix.util.CommandUtilWorker;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;

import javax.swing.SwingWorker;

public class DataSelectionWorker extends SwingWorker<Void, String> implements CommandUtilWorker.OutputListener {
	private static final String STORE_SCRIPT_NAME = "structural_analysis.py";

	private DeePMDWorkerListener listener;

	private File scriptLocation;
	private File workdir;
	private int maxDFT;

	private CommandUtilWorker storeDataWorker;
	private CommandUtilWorker.State conversionState;

	private Semaphore semaphore;

	public DataSelectionWorker(DeePMDWorkerListener listener, File scriptLocation, File workdir, int maxDFT) {
		this.listener = listener;

		this.scriptLocation = scriptLocation;
		
		this.workdir = workdir;
		this.maxDFT = maxDFT;

		this.semaphore = new Semaphore(0);
	}

	@Override
	protected Void doInBackground() throws Exception {
		// select samples for DFT
		publish("Selecting sample for DFT with " + STORE_SCRIPT_NAME);
		String scriptPath = new File(this.scriptLocation, STORE_SCRIPT_NAME) .getAbsolutePath();
		String py = WELVITIXPreferences.getDeePMDPythonPath();
		// The file names are relative, so they resolve inside workdir; for example, maxDFT 20
		// passes "--max_dft_per_iter" "20".
		this.storeDataWorker = new CommandUtilWorker(this.workdir, this, py,
				scriptPath,
				"--model_path", "frozen_model.pb",
				"--dataset_path", "deepmd_structures.db",
				"--dim3_key", "energy",
				"--max_dft_per_iter", String.valueOf(this.maxDFT));
				
		this.storeDataWorker.start();

		// and wait for it to finish
		this.semaphore.acquire();

		return null;
	}

	@Override
	public void output(String line, boolean error) {
		publish(line);
	}

	@Override
	public String collectAnswer(String line) {
		return null;
	}

	@Override
	public void done(CommandUtilWorker.State state, Integer exitValue) {
		this.conversionState = state;
		// The permit is released before the debug print, so doInBackground can return while
		// ASEDB.debugPrint is still running.
		this.semaphore.release();
		
		ASEDB.debugPrint(this.scriptLocation, this.workdir, "results.db");
	}

	@Override
	protected void process(List<String> output) {
		this.listener.dataSelectionOutput(output);
	}

	@Override
	protected void done() {
		// If the state is not FINISHED, a failure is reported only when the process worker
		// recorded an exception; ExecutionException is unwrapped to its cause.
		if (this.conversionState == CommandUtilWorker.State.FINISHED) {
			try {
				this.get();
				this.listener.dataSelectionFinished(this.storeDataWorker.getExitValue());
			} catch (ExecutionException ee) {
				this.listener.dataSelectionFailed(ee.getCause());
			} catch (InterruptedException e) {
				this.listener.dataSelectionFailed(e);
			}
		} else if (this.storeDataWorker.getException() != null) {
			this.listener.dataSelectionFailed(this.storeDataWorker.getException());
		}
	}
}
