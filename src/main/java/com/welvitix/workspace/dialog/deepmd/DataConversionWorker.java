/*
 * Converts training data and then validation data by running a Python conversion script for each
 * batch in an external process through CommandUtilWorker. doInBackground starts each process and
 * blocks on a semaphore with no permits until the process's done callback releases it, so the
 * batches run one after another. The validation batch runs only if the training batch finished.
 * Script output is republished to the listener, and an "Atom type mapping" line is parsed into the
 * type list passed to conversionFinished. done chooses success or failure from the state of the
 * last process.
 */
package com.welvitix.workspace.dialog.deepmd;

import com.welvitix.CACheFileType;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.util.CommandUtilWorker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingWorker;

import org.apache.commons.io.FileUtils;

public class DataConversionWorker extends SwingWorker<Void, String> implements CommandUtilWorker.OutputListener
{
	/**
	 * Each conversion names the script that is resolved under scriptLocation.
	 */
	public static enum Conversion {
		QE_RAW("run_ase.py"),
		RAW_NPY("run_npy.py");

		private String scriptName;

		private Conversion(String scriptName) {
			this.scriptName = scriptName;
		}

		public String getScriptName() {
			return this.scriptName;
		}
	};

	private DeePMDWorkerListener listener;

	private Conversion requestedConversion;
	private File scriptLocation;
	private File trainingDir;
	private File validationDir;
	private List<File> trainingSamples;
	private List<File> validationSamples;

	private CommandUtilWorker convertDataWorker;
	/**
	 * This is written by the process callback on another thread and read after the semaphore is
	 * acquired, which makes the write visible to the reader.
	 */
	private CommandUtilWorker.State conversionState;

	private Semaphore semaphore;

	private List<String> typeList;
	
	public DataConversionWorker(DeePMDWorkerListener listener, Conversion requestedConversion,
								File scriptLocation, File trainingDir, List<File> trainingSamples,
								File validationDir, List<File> validationSamples)
	{
		this.listener = listener;

		this.requestedConversion = requestedConversion;
		this.scriptLocation = scriptLocation;

		this.trainingDir = trainingDir;
		this.trainingSamples = trainingSamples;

		this.validationDir = validationDir;
		this.validationSamples = validationSamples;

		// With zero permits, each acquire in processBatch blocks until the matching release in
		// done(State, Integer).
		this.semaphore = new Semaphore(0);
	}

	@Override
	protected Void doInBackground() throws Exception
	{
		String scriptPath = new File(this.scriptLocation, this.requestedConversion.getScriptName()).getAbsolutePath();
		
		// run conversion on training data
		publish("Executing training data conversion with " + requestedConversion.getScriptName());
		processBatch(scriptPath, this.trainingDir, this.trainingSamples);
		
		// If training did not finish, validation is skipped and conversionState keeps the training
		// result.
		if (this.conversionState == CommandUtilWorker.State.FINISHED) {
			// run conversion on validation data
			publish("Executing validation data conversion with " + requestedConversion.getScriptName());
			processBatch(scriptPath, this.validationDir, this.validationSamples);
		}
		
		return null;
	}

	private void processBatch(String scriptPath, File conversionDir, List<File> convertedSamples)
			throws IOException, InterruptedException {
		String py = WELVITIXPreferences.getDeePMDPythonPath();

		// For QE_RAW, each sample's SCF output file is first copied into conversionDir; RAW_NPY
		// runs the script on whatever that directory already holds.
		if (this.requestedConversion == Conversion.QE_RAW)
		{
			for (File convertedSample : convertedSamples) {
				File scfOut = Util.getAssociatedFile(convertedSample, CACheFileType.QE_SCF_OUT.getDotSuffix());
				FileUtils.copyFileToDirectory(scfOut, conversionDir);
			}
			
			this.convertDataWorker = new CommandUtilWorker(conversionDir, this, py, scriptPath);
		}
		else if (this.requestedConversion == Conversion.RAW_NPY)
		{
			this.convertDataWorker = new CommandUtilWorker(conversionDir, this, py, scriptPath);
		}
		
		this.convertDataWorker.start();

		// and wait for it to finish
		this.semaphore.acquire();
	}

	@Override
	public void output(String line, boolean error)
	{
		publish(line);

		// A later mapping line replaces the earlier one, so when both batches print one, the
		// validation mapping wins.
		if (line.startsWith("Atom type mapping")) {
			this.typeList = extractAtoms(line);
		}
	}

	@Override
	public String collectAnswer(String line)
	{
		return null;
	}

	@Override
	public void done(CommandUtilWorker.State state, Integer exitValue)
	{
		// This runs on the process worker's thread; releasing the semaphore lets doInBackground
		// continue.
		this.conversionState = state;
		this.semaphore.release();
	}

	@Override
	protected void process(List<String> output)
	{
		this.listener.scriptOutput(output);
	}

	@Override
	protected void done()
	{
		// On FINISHED, get still surfaces exceptions thrown in doInBackground, for example a
		// failed copy of validation SCF files after training succeeded.
		if (this.conversionState == CommandUtilWorker.State.FINISHED) {
			try {
				this.get();
				this.listener.conversionFinished(this.convertDataWorker.getExitValue(), this.typeList);
			} catch (ExecutionException ee) {
				this.listener.conversionFailed(ee);
			} catch (InterruptedException e) {
			}
		}
		else if (this.convertDataWorker == null) {
			try {
				this.get();
			} catch (ExecutionException ee) {
				this.listener.conversionFailed(ee);
			} catch (InterruptedException e) {
			}
		}
		else if (this.convertDataWorker.getException() != null) {
			this.listener.conversionFailed(new ExecutionException(this.convertDataWorker.getException()));
		}
	}

	/**
	 * Example: "Atom type mapping: {'O': 0, 'H': 1}" captures "'O': 0, 'H': 1", and the key
	 * pattern yields [O, H]; a line without braces yields an empty list.
	 */
	private List<String> extractAtoms(String line) {
		List<String> keys = new ArrayList<>();

		// Pattern to capture the entire dictionary part
		Pattern pattern = Pattern.compile("Atom type mapping: \\{([^}]*)\\}");
		Matcher matcher = pattern.matcher(line);
		if (matcher.find()) {
			String dictContent = matcher.group(1);
			// Pattern to extract the keys from the dictionary content
			Pattern keyPattern = Pattern.compile("'([^']+)' *:");
			Matcher keyMatcher = keyPattern.matcher(dictContent);
			while (keyMatcher.find()) {
				keys.add(keyMatcher.group(1));
			}
		}

		return keys;
	}
}
