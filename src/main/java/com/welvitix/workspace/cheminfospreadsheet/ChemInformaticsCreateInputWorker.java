/*
 * Writes a tab-separated input file for a cheminformatics model from the spreadsheet's samples on
 * a background thread, then reports to a PostProcessor. InputType chooses the header and fields:
 * Morgan fingerprint training rows, SMILES training rows, or SMILES-only prediction rows. Training
 * types need a test/train column; if the data model has none, one is created from the target
 * column and newModelContent is set so the caller learns of it. done runs on the event thread and
 * calls exactly one PostProcessor method.
 */
package com.welvitix.workspace.cheminfospreadsheet;

import java.awt.Component;
import java.io.File;
import java.io.PrintWriter;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.ProgressMonitor;
import javax.swing.SwingWorker;

import org.RDKit.ExplicitBitVect;
import org.RDKit.RDKFuncs;
import org.RDKit.RWMol;

public class ChemInformaticsCreateInputWorker extends SwingWorker<Void, Integer> {

	private ProgressMonitor progressMonitor;
	
	private DataModel dataModel;

	private InputType inputType;
	
	private DataColumn targetColumn;

	private File inputFile;
	
	private PostProcessor postProcessor;
	
	private boolean newModelContent;

	/**
	 * Both callbacks are invoked from done, on the event thread.
	 */
	public interface PostProcessor {
		public void doneSuccessfully(boolean newModelContent);
		public void failed(Exception exc);
	}
	
	public enum InputType {MORGAN_FINGERPRINTS_TRAIN, SMILES_TRAIN, SMILES_PREDICT};
	
	public ChemInformaticsCreateInputWorker(Component parent, DataModel dataModel, InputType inputType, DataColumn targetColumn, File inputFile, PostProcessor postProcessor) {
		this.dataModel = dataModel;
		this.inputType = inputType;
		this.targetColumn = targetColumn;
		this.inputFile = inputFile;
		this.postProcessor = postProcessor;
		
		progressMonitor = new ProgressMonitor(parent, "Creating input", null, 0, 100);
		progressMonitor.setMillisToPopup(200);
		progressMonitor.setMillisToDecideToPopup(200);
	}
	
	@Override
	protected Void doInBackground() throws Exception {

		TestTrainColumn testTrainColumn = null;
		// Only the training types need test codes; for SMILES_PREDICT testTrainColumn stays null
		// and is never read.
		if(inputType == InputType.MORGAN_FINGERPRINTS_TRAIN || inputType == InputType.SMILES_TRAIN) {
			testTrainColumn = dataModel.getTestTrainDataColumn();
			if(testTrainColumn == null) {
				newModelContent = true;
				testTrainColumn = dataModel.createTestTrainDataColumn(targetColumn);
			}
		}
		
		int reportedProgress = 0;
		int rowCount = dataModel.getSampleCount();
		try(PrintWriter pw = new PrintWriter(inputFile);) {

			if(inputType == InputType.MORGAN_FINGERPRINTS_TRAIN) {
				pw.println("name\tfingerprint\ttarget\ttest");
			}
			else if(inputType == InputType.SMILES_TRAIN) {
				pw.println("smiles\ttarget\ttest");
			}
			else if(inputType == InputType.SMILES_PREDICT) {
				pw.println("smiles");
			}
			
			for(int row = 0; row < rowCount; row++) {

				String name= dataModel.getSampleName(row);
				
				// The first row without a sample name ends the loop, so later rows are not
				// written.
				if(name == null) {
					// all rows with Sample SMILES have been reached
					break;
				}
				
				String smiles = dataModel.getSampleSMILES(row);
				// Rows with a name but no SMILES are skipped and publish no progress.
				if(smiles == null) {
					continue;
				}
					
				if(inputType == InputType.MORGAN_FINGERPRINTS_TRAIN) {
					RWMol recreated = RWMol.MolFromSmiles(smiles);
					// Radius 3 and 4096 bits; the bit vector's bytes are Base64-encoded so the
					// fingerprint fits in one tab-separated field.
					ExplicitBitVect bitVector = RDKFuncs.getMorganFingerprintAsBitVect(recreated, 3l, 4096l);
					String encoded = Base64.getEncoder().encodeToString(bitVector.toByteArray());
					// Releases the native RDKit molecule held by the wrapper, once the fingerprint
					// has been taken from it.
					recreated.delete();

					Object targetObject = targetColumn.getValueAt(row);
					// A CLASSIFIED target is written as its class's numeric string, and any other
					// type as its toString value.
					String targetValue = targetColumn.getDataType() == DataColumnType.CLASSIFIED ? ((DataClass) targetObject).getNumericString() : targetObject.toString();
					
					int testSet = testTrainColumn.getTestCode(row);
					pw.println(String.format("%s\t%s\t%s\t%d", name, encoded, targetValue, testSet));
				}
				else if(inputType == InputType.SMILES_TRAIN) {
					Object targetObject = targetColumn.getValueAt(row);
					String targetValue = targetColumn.getDataType() == DataColumnType.CLASSIFIED ? ((DataClass) targetObject).getNumericString() : targetObject.toString();
					
					int testSet = testTrainColumn.getTestCode(row);
					pw.println(String.format("%s\t%s\t%d", smiles, targetValue, testSet));
				}
				else if(inputType == InputType.SMILES_PREDICT) {
					pw.println(smiles);
				}
				
				// With rowCount 200, row 50 gives 25; a value is published only when it exceeds
				// the last one, so each percentage is sent once.
				int progress = (int) Math.round((row / (double) rowCount) * 100);
				if(progress > reportedProgress) {
					publish(new Integer[] { progress });
					reportedProgress = progress;
				}
			}
		}
		// Sent after the loop, so the monitor reaches 100 and closes even when the loop ended
		// early.
		publish(new Integer[] { 100 });
		
		return null;
	}
	
	@Override
	protected void process(final List<Integer> chunks) {
		for (final int number : chunks) {
			progressMonitor.setProgress(number);
		}
	}
	
	@Override
	protected void done() {
		// get rethrows any exception from doInBackground as an ExecutionException, which routes it
		// to failed.
		try {
			get();
			postProcessor.doneSuccessfully(newModelContent);
		}
		catch(ExecutionException | InterruptedException ee) {
			postProcessor.failed(ee);
		}
	}
}
