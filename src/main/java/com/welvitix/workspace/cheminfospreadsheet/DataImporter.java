/*
 * Loads samples and their property values into a DataModel from CSV or SDF files. CSV goes through
 * an inner CSVSMILESImporter subclass whose callbacks create REGULAR columns, add samples and
 * store cell values in the model, and some SMILES problems are logged. SDF is read through a
 * ProgressMonitorInputStream. Each parsed molecule arrives in MOLProcessor, which adds the sample,
 * writes each property by name and reports whether the user has cancelled. isCancelled reflects
 * the most recent import.
 */
package com.welvitix.workspace.cheminfospreadsheet;

import com.commonplatform.dataio.CSVSMILESImporter;
import com.commonplatform.dataio.ImportMOLTask;
import com.commonplatform.dataio.RDKitToolkit;
import com.commonplatform.dataio.SDFSerialImporter;
import com.welvitix.ImportLog;
import com.welvitix.ResourceManager;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import javax.swing.ProgressMonitor;
import javax.swing.ProgressMonitorInputStream;

public class DataImporter extends SDFSerialImporter {
	private Component parent;
	private DataModel dataModel;
	private ImportLog log;
	private ProgressMonitor progressMonitor;
	private boolean cancelled;

	public DataImporter(Component parent, DataModel dataModel, ImportLog log) {
		super(ImportMOLTask.Output.SMILES, log);
		this.parent = parent;
		this.dataModel = dataModel;
		this.log = log;
	}
	
	public void importCSV(File csvFile) throws IOException {
		ChemInformaticsCSVSMILESImporter importer = new ChemInformaticsCSVSMILESImporter(parent);
		importer.importCSV(csvFile);
		cancelled = importer.isCancelled();
	}
	
	public void importSDF(File sdfFile, ImportMOLTask.NameSampleBy nameBy, String nameByString) throws IOException {
		// Reset per import so a cancel from a previous SDF run does not stop this one.
		cancelled = false;
		try(InputStream inStream = new FileInputStream(sdfFile)) {
			ProgressMonitorInputStream progressStream = new ProgressMonitorInputStream(parent, "Reading " + sdfFile.getAbsolutePath(), inStream);
			InputStreamReader inputStream = new InputStreamReader(progressStream);
			BufferedReader sdfReader = new BufferedReader(inputStream);
			// Must be set before parsing starts, because MOLProcessor reads this monitor for every
			// molecule.
			progressMonitor = progressStream.getProgressMonitor();
			
			importSDF(sdfReader, nameBy, nameByString, new MOLProcessor());
		}
	}
	
	public boolean isCancelled() {
		return cancelled;
	}
	
	private class MOLProcessor implements SDFSerialImporter.MOLReceiver {

		@Override
		public boolean molImported(ImportMOLTask molTask) {
			// The |= makes cancel sticky: once pressed, it stays true for the rest of this
			// import.
			cancelled |= progressMonitor.isCanceled();
			
			// The sample is added first so that its row index exists before the property values
			// are written against it.
			int sampleIndex = dataModel.addSample(molTask.getSampleName(), molTask.getSMILES());
			Map<String, String> properties = molTask.getProperties();
			
			for(String propName : properties.keySet()) {
				dataModel.setValue(propName, sampleIndex, properties.get(propName));
			}
			
			// The flag is handed back to SDFSerialImporter on every molecule, so the cancel state
			// is reported each time.
			return cancelled;
		}
	}
	
	private class ChemInformaticsCSVSMILESImporter extends CSVSMILESImporter {

		public ChemInformaticsCSVSMILESImporter(Component parent) {
			super(parent, CSVSMILESImporter.UseCase.SANITIZED_SMILES_NO_H);
		}

		/**
		 * The column index is ignored; the new REGULAR column is created in the model in call
		 * order, so columns must be created in the same order as the indexes later used in
		 * setValueAt.
		 */
		@Override
		public void createDataColumn(String columnName, int dataColumnIndex) {
			dataModel.createDataColumn(columnName, DataColumnType.REGULAR);	
		}

		@Override
		public int addSample(String sampleName, String smiles, File sampleFile) {
			return dataModel.addSample(sampleName, smiles);
		}

		@Override
		public void setValueAt(int rowIndex, int dataColumnIndex, Object value) {
			dataModel.setValueAt(rowIndex, dataColumnIndex, value);	
		}

		/**
		 * Only molecule-creation and sanitization failures add a message to the import log.
		 */
		@Override
		public void problematicSMILES(String sampleName, String smiles, RDKitToolkit.Status status,String errorMessage) {
			if(status == RDKitToolkit.Status.FAILED_MOL_CREATION) {
				log.addMessage(ResourceManager.getMessage("CI_SMILES_INVALID", new String[] {smiles, errorMessage}));
			}
			else if(status == RDKitToolkit.Status.FAILED_SANITIZATION) {
				log.addMessage(ResourceManager.getMessage("CI_SMILES_NON_SANITIZED", new String[] {smiles, errorMessage}));
			}
			else if(status == RDKitToolkit.Status.FAILED_3D) {
			}
		}
	}
}
