/*
 * Computes a chemical sample's COSMO area and volume and its length, width and depth on a
 * background thread, showing a progress monitor and reporting through a callback. doInBackground
 * reads the COSMO figures from a saved output file, then asks the sample for each dimension, and
 * publishes a Progress value after each stage. process applies those values to the monitor on the
 * event thread. Every stage after the first runs only if the user has not cancelled and no
 * exception has been stored. When the work ends, done closes the monitor and then calls
 * extractionFailed or extracted, or neither if get() is interrupted.
 */
package com.welvitix.workspace;

import com.welvitix.CACheFileType;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SelFlag;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ProgressMonitor;
import javax.swing.SwingWorker;

public class VolumetricPropertiesWorker extends SwingWorker<Boolean, VolumetricPropertiesWorker.Progress> {
	/**
	 * Number of milliseconds in 10 seconds.
	 */
	private static final long TEN_SECONDS = 10_000L;

	/**
	 * @see ProgressMonitor
	 */
	public enum Progress {
		/**
		 * Each value is the monitor's position on its 0 to 100 scale once that stage finishes, and
		 * the note names the stage that runs next; DEPTH_CALCULATED reaches the monitor's maximum.
		 */
		SAMPLE_COPIED(20, "Loading COSMO"),
		COSMO_LOADED(40, "Calculating length"),
		LENGTH_CALCULATED(60, "Calculating width"),
		WIDTH_CALCULATED(80, "Calculating depth"),
		DEPTH_CALCULATED(100, "All done");

		private int value;
		private String note;

		Progress(final int value, final String note) {
			this.value = value;
			this.note = note;
		}
	}

	public interface VolumetricPropertiesCallback {
		void extractionFailed(final String errorMessage);
		void extracted(final Double length, final Double width, final Double depth, final Double cosmoArea,
									final Double cosmoVolume, final Double vdwSurfaceArea, final Double vdwVolume);
	}

	/**
	 * Both patterns must match the whole line and capture an optionally negative run of digits and
	 * dots; e.g. "  COSMO AREA = 123.45 SQUARE ANGSTROMS" captures "123.45".
	 */
	private static final Pattern COSMO_AREA_PATTERN = Pattern.compile("^\\s*COSMO AREA\\s*=\\s*(-?[\\d\\.]+)\\s*SQUARE ANGSTROMS$");
	private static final Pattern COSMO_VOLUME_PATTERN = Pattern.compile("^\\s*COSMO VOLUME\\s*=\\s*(-?[\\d\\.]+)\\s*CUBIC ANGSTROMS$");

	private VolumetricPropertiesCallback callback;
	private ProgressMonitor progressDialog;
	private ChemicalSample cs;
	private Double length;
	private Double width;
	private Double depth;
	private Double cosmoArea;
	private Double cosmoVolume;
	private Double vdwSurfaceArea;
	private Double vdwVolume;
	/**
	 * Both are set on the background thread and read in done; if either is set, done reports a
	 * failure instead of results.
	 */
	private Exception exception;
	private String errorMessage;

	public VolumetricPropertiesWorker(final Window parent, final VolumetricPropertiesCallback callback,
																		final ChemicalSample cs) {
		// The 0 to 100 range matches the Progress values, and the 100 ms delays make the dialog
		// appear almost at once.
		progressDialog = new ProgressMonitor(parent, "Calculating properties", "Extracting COSMO", 0, 100);
		progressDialog.setMillisToPopup(100);
		progressDialog.setMillisToDecideToPopup(100);
		this.callback = callback;
		this.cs = cs;
	}

	@Override
	protected Boolean doInBackground() throws Exception {
		boolean allDone = false;
		publish(Progress.SAMPLE_COPIED);

		// A cancellation or an exception stored by extractCosmo ends the chain here and leaves
		// allDone false; an errorMessage does not stop the calculations, but done reports it in
		// place of results.
		if (!progressDialog.isCanceled() && exception == null) {
			extractCosmo();
			publish(Progress.COSMO_LOADED);

			if (!progressDialog.isCanceled() && exception == null) {
				// Calculate size
				length = cs.length(SelFlag.NULL);
				publish(Progress.LENGTH_CALCULATED);

				if (!progressDialog.isCanceled() && exception == null) {
					width = cs.width(SelFlag.NULL);
					publish(Progress.WIDTH_CALCULATED);

					if (!progressDialog.isCanceled() && exception == null) {
						depth = cs.depth(SelFlag.NULL);
						publish(Progress.DEPTH_CALCULATED);
						allDone = true;
					}
				}
			}
		}

		return allDone;
	}

	@Override
	protected void process(final List<Progress> chunks) {
		for (Progress chunk : chunks) {
			// Chunks can arrive in batches; applying them in order leaves the monitor at the
			// latest stage.
			progressDialog.setProgress(chunk.value);
			progressDialog.setNote(chunk.note);
		}
	}

	@Override
	protected void done() {
		progressDialog.close();

		// A stored exception takes precedence over errorMessage, and both take precedence over
		// results; get() is called only to rethrow anything doInBackground threw, wrapped in
		// ExecutionException, and its Boolean result is not used.
		if (exception != null) {
			callback.extractionFailed(exception.getMessage());
		} else if (errorMessage != null) {
			callback.extractionFailed(errorMessage);
		} else {
			try {
				get();
				callback.extracted(length, width, depth, cosmoArea, cosmoVolume, vdwSurfaceArea, vdwVolume);
			} catch (ExecutionException ee) {
				callback.extractionFailed(ee.getCause().getMessage());
			} catch (InterruptedException ie) {
				// Do nothing
			}
		}
	}

	/**
	 * If the output file is absent, nothing is set, so both COSMO values stay null and no error is
	 * recorded. If it is present but the sample file is missing, the sample has unsaved changes,
	 * or the output falls outside the freshness window, errorMessage is set instead of reading the
	 * file.
	 */
	private void extractCosmo() {
		File sampleFile = new File(cs.getPath());
		File ioFolder = Util.getIODir(sampleFile, false);
		File mogOutput = new File(ioFolder, CACheFileType.MOG_OUTPUT_FIXED.getFixedName());

		if (mogOutput.exists()) {
			// The output exists - make sure it's consistent with the cs
			File csFile = new File(cs.getPath());
			if (csFile.exists() &&
					mogOutput.lastModified() > csFile.lastModified() - TEN_SECONDS && !cs.isModified()) {

				try (BufferedReader br = new BufferedReader(new FileReader(mogOutput))) {
					String line = null;
					// Only lines containing "COSMO" are tested, and the scan stops once both
					// values are found; a value whose line never appears stays null.
					while ((line = br.readLine()) != null) {
						if (line.contains("COSMO")) {
							Matcher areaMatcher = COSMO_AREA_PATTERN.matcher(line);
							if (areaMatcher.matches())
								cosmoArea = Util.parseDouble(areaMatcher.group(1));

							Matcher volumeMatcher = COSMO_VOLUME_PATTERN.matcher(line);
							if (volumeMatcher.matches())
								cosmoVolume = Util.parseDouble(volumeMatcher.group(1));

							if (cosmoArea != null && cosmoVolume != null)
								break;
						}
					}
				} catch (IOException | NumberFormatException exc) {
					// The failure is stored rather than thrown, so done can pass its message to
					// the callback.
					exception = exc;
				}
			} else {
				errorMessage = ResourceManager.getString("VOLUMETRIC_PROP_COSMO_INCONSISTENT");
			}
		}
	}
}
