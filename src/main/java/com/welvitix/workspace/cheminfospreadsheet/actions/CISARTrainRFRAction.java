/*
 * Trains a model from the selected worksheet column of the active spreadsheet window, in stages
 * chained through callbacks. actionPerformed has a background worker write the training input into
 * a temporary folder, and the worker then calls doneSuccessfully or failed. doneSuccessfully opens
 * the executor dialog with a single TRAIN task, and the dialog calls modelTrained with the result
 * files. modelTrained merges the output table into the spreadsheet, moves the model into the
 * document's models folder, registers it with the project explorer and deletes the temporary
 * folder. The callbacks read the ciDocument, jobName and inputFile fields, so they rely on
 * actionPerformed having set them first.
 */
package com.welvitix.workspace.cheminfospreadsheet.actions;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.welvitix.DocumentType;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.actions.CACheAction;
import com.welvitix.treemodel.DefaultProjectTreeNode;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.cheminfospreadsheet.ChemInformaticsCreateInputWorker;
import com.welvitix.workspace.cheminfospreadsheet.ChemInformaticsDocument;
import com.welvitix.workspace.cheminfospreadsheet.ChemInformaticsWindow;
import com.welvitix.workspace.cheminfospreadsheet.DataColumn;
import com.welvitix.workspace.cheminfospreadsheet.DataColumnType;
import com.welvitix.workspace.cheminfospreadsheet.DataModel;
import com.welvitix.workspace.cheminfospreadsheet.ModelExecutorDialog;
import com.welvitix.workspace.cheminfospreadsheet.ModelExecutorSettings;

import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;

import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;

public class CISARTrainRFRAction extends CACheAction implements ChemInformaticsCreateInputWorker.PostProcessor,
		ModelExecutorDialog.PostProcessor {
	private WorkspaceMainFrame m_parentWindow;
	/**
	 * These three fields hold the state of one training run; starting another run before the
	 * callbacks of the previous one arrive overwrites them.
	 */
	private ChemInformaticsDocument ciDocument;
	private String jobName;
	private File inputFile;

	/**
	 * Constructor
	 * 
	 * @param labelKey
	 *            label Key
	 * @param tooltipKey
	 *            tooltip Key
	 */
	public CISARTrainRFRAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
		super(labelKey, tooltipKey);

		m_parentWindow = parentWindow;
	}

	/**
	 * when action occurs
	 * 
	 * @param e
	 *            event
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		MDIChildWindow mdiWindow = m_parentWindow.getActiveChildWindow();
		// Any other kind of active window, or none, makes the action do nothing and show no
		// message.
		if (mdiWindow != null && mdiWindow instanceof ChemInformaticsWindow) {
			DataColumn selectedColumn = ((ChemInformaticsWindow) mdiWindow).getWorksheet().getSelectedDataColumn();
			ciDocument = (ChemInformaticsDocument) mdiWindow.getDocument();

			if (selectedColumn != null) {

				File spreadsheetFile = ciDocument.getFilePath();
				// The temporary folder is derived from the spreadsheet path, and modelTrained
				// deletes it as a whole together with everything written into it.
				File tmpFolder = Util.createUniqueFile(spreadsheetFile, "tmp");
				tmpFolder.mkdirs();

				// For a spreadsheet named "assay.cis", the job name is "assay" and the input file
				// is "assay_input.tsv".
				jobName = getJobName(ciDocument.getFilePath());
				inputFile = new File(tmpFolder, jobName + "_input.tsv");

				// create the training input in a background worker
				DataModel dataModel = ciDocument.getDataModel();
				ChemInformaticsCreateInputWorker worker = new ChemInformaticsCreateInputWorker(m_parentWindow,
						dataModel, ChemInformaticsCreateInputWorker.InputType.SMILES_TRAIN, selectedColumn, inputFile,
						this);
				// execute returns at once; the run continues in doneSuccessfully or failed,
				// because this object is passed to the worker as its post-processor.
				worker.execute();
			} else {
				String message = ResourceManager.getString("CI_TRAIN_NO_SELECTION");
				JOptionPane.showMessageDialog(m_parentWindow, message, getLabel(), JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}

	@Override
	public void doneSuccessfully(boolean testTrainColumnAdded) {
		//save spreadsheet if modified with a new column having training / test labels
		try {
			// The column change is announced before saving, so the open views and the saved file
			// both include the new training/test label column.
			if (testTrainColumnAdded) {
				ciDocument.getDataModel().fireNewContent();
				ciDocument.save();
			}
		} catch (IOException ioe) {
			new AWTExceptionHandler().handle(m_parentWindow, ioe, "Error", "Save content failed");
		}

		ModelExecutorSettings settings = new ModelExecutorSettings(jobName, ModelExecutorSettings.TaskType.TRAIN);
		// The settings file goes into the same temporary folder as the input, so the cleanup in
		// modelTrained removes it too.
		File settingsFile = new File(inputFile.getParentFile(), settings.getName());
		ModelExecutorDialog.Task task = new ModelExecutorDialog.Task(jobName, ModelExecutorSettings.TaskType.TRAIN,
				inputFile, settings, settingsFile);
		LinkedList<ModelExecutorDialog.Task> tasks = new LinkedList<>();
		tasks.add(task);
		ModelExecutorDialog trainDialog = new ModelExecutorDialog(m_parentWindow, this, tasks);
		trainDialog.setVisible(true);
	}

	@Override
	public void failed(Exception exception) {
		new AWTExceptionHandler().handle(m_parentWindow, exception, "Error", "Create input error");

	}

	@Override
	public void modelTrained(File outputFile, File imageFile, File modelFile) {
		try {
			// insertOutput already saves the document; a mismatch is only reported, and the rows
			// that were filled stay filled.
			boolean lengthMismatch = insertOutput(outputFile, ciDocument);
			if (lengthMismatch) {
				JOptionPane.showMessageDialog(m_parentWindow, ResourceManager.getResource("CI_EXECUTOR_RESULT_MISMATCH"),
						getLabel(), JOptionPane.ERROR_MESSAGE);
			}
		} catch (IOException ioe) {
			new AWTExceptionHandler().handle(m_parentWindow, ioe, "Error",
					"Failed to process the training output");
		}
		
		try {
			File modelsFolder = ciDocument.getModelsFolder();
			modelsFolder.mkdirs();
			File targetModelLocation = new File(modelsFolder, modelFile.getName());
			if(targetModelLocation.exists()) {
				targetModelLocation = Util.createUniqueFile(targetModelLocation);
			}
			// renameTo can fail, for example across file systems, so the fallback copies the file
			// and then deletes the source.
			boolean moved = modelFile.renameTo(targetModelLocation);
			if(!moved) {
				FileUtils.copyFile(modelFile, targetModelLocation);
				modelFile.delete();
			}
			
			DefaultProjectTreeNode ciNode = ProjectExplorer.getInstance().getProjectPaths().getNode((ciDocument.getFilePath()));
			ProjectExplorer.getInstance().addItemsToProject(ciNode, targetModelLocation, DocumentType.CI_MODEL, false);
			
			// Runs only after the model has been stored; if any earlier step in this block throws,
			// the temporary folder is left in place.
			FileUtils.deleteDirectory(inputFile.getParentFile());			
		} catch (IOException ioe) {
			new AWTExceptionHandler().handle(m_parentWindow, ioe, "Error",
					"Failed to store a trained model");
		}
		
	}

	/**
	 * Only a TRAIN task is ever queued by this action, so the prediction callback has no work to
	 * do.
	 */
	@Override
	public void predicted(File outputFile) {
		// will not happen
	}

	/**
	 * Insert the output as new columns of the document
	 * 
	 * @param outputFile
	 * @throws IOException 
	 */
	public static boolean insertOutput(File outputFile, ChemInformaticsDocument ciDocument) throws IOException {
		// The header line is split on tabs, and each name becomes a new regular column. Each later
		// line fills the next row that has a SMILES string, skipping rows that have a name but no
		// SMILES. A row with a null name marks the end of the data. Example: rows A (with SMILES),
		// B (no SMILES) and C (with SMILES) with two output lines give A the first line and C the
		// second; row 3 has no name, so there is no mismatch.
		boolean lengthMismatch = false;
		try (BufferedReader br = new BufferedReader(new FileReader(outputFile))) {
			String line = br.readLine();
			// A run of consecutive tabs counts as a single separator.
			String[] columnNames = line.split("\\t+");
			DataModel dataModel = ciDocument.getDataModel();
			int[] dataColumnIndex = new int[columnNames.length];

			for (int i = 0; i < columnNames.length; i++) {
				dataColumnIndex[i] = dataModel.createDataColumn(columnNames[i], DataColumnType.REGULAR);
			}
			int row = 0;
			while ((line = br.readLine()) != null) {
				while (dataModel.getSampleSMILES(row) == null && dataModel.getSampleName(row) != null) {
					row++;
				}
				// The output has more lines than there are rows to receive them, so the remaining
				// lines are dropped.
				if (dataModel.getSampleName(row) == null) {
					lengthMismatch = true;
					break;
				}

				String[] values = line.split("\\t+");
				for (int i = 0; i < values.length; i++) {
					dataModel.setValueAt(row, dataColumnIndex[i], values[i]);
				}

				row++;
			}

			// Rows remain after the output is used up; a trailing row that has a name but no
			// SMILES also counts here.
			if (dataModel.getSampleName(row) != null) {
				lengthMismatch = true;
			}

			dataModel.fireNewContent();
			ciDocument.save();
			
			return lengthMismatch;
		}

	}

	private String getJobName(File documentFile) {
		// Only the last dot is cut off, so "a.b.cis" gives "a.b".
		return documentFile.getName().substring(0, documentFile.getName().lastIndexOf('.'));
	}
}
