/*
 * Runs prediction with one or more saved models on the active spreadsheet. actionPerformed lets
 * the user pick models, creates a temporary folder beside the spreadsheet file and starts
 * ChemInformaticsCreateInputWorker to write a SMILES input TSV there. Its doneSuccessfully
 * callback builds one executor task per model and opens ModelExecutorDialog, whose predicted
 * callback inserts each output file into the document. ciDocument, jobName, inputFile and
 * selectedModels are set in actionPerformed and read by these callbacks, so a new run replaces
 * them.
 */
package com.welvitix.workspace.cheminfospreadsheet.actions;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.cheminfospreadsheet.ChemInformaticsCreateInputWorker;
import com.welvitix.workspace.cheminfospreadsheet.ChemInformaticsDocument;
import com.welvitix.workspace.cheminfospreadsheet.ChemInformaticsModelManager;
import com.welvitix.workspace.cheminfospreadsheet.ChemInformaticsModelsDialog;
import com.welvitix.workspace.cheminfospreadsheet.DataModel;
import com.welvitix.workspace.cheminfospreadsheet.ModelExecutorDialog;
import com.welvitix.workspace.cheminfospreadsheet.ModelExecutorSettings;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;

public class CISARPredictAction extends CACheAction 
			implements ChemInformaticsCreateInputWorker.PostProcessor, ModelExecutorDialog.PostProcessor {
	private WorkspaceMainFrame m_parentWindow;
	private ChemInformaticsDocument ciDocument;
	private String jobName;
	private File inputFile;
	private List<ChemInformaticsModelManager.ManagedModel> selectedModels;

	public CISARPredictAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (m_parentWindow.getActiveChildWindow() == null) {
			return;
		}
		Document document = m_parentWindow.getActiveChildWindow().getDocument();
		if (document != null && document instanceof ChemInformaticsDocument) {
			ChemInformaticsModelsDialog dialog = null;
			try {
				ChemInformaticsModelManager modelManager = new ChemInformaticsModelManager();
				dialog = new ChemInformaticsModelsDialog(m_parentWindow,
						modelManager, ChemInformaticsModelsDialog.UseCase.SELECT);
				dialog.setVisible(true);
			} catch (IOException ioe) {
				new AWTExceptionHandler().handle(m_parentWindow,
						ioe, getLabel(), ResourceManager.getString("CI_MODEL_MANAGER_LOAD_FAILED"));
			}
			// If loading the model manager failed, dialog stays null and nothing further happens;
			// a cancelled selection also stops here.
			if (dialog != null && !dialog.isCancelled()) {
				selectedModels = dialog.getSelectedModels();
				File spreadsheetFile = document.getFilePath();
				// The folder is named by Util.createUniqueFile from the spreadsheet file and
				// "tmp"; mkdirs creates it before the worker writes into it.
				File tmpFolder = Util.createUniqueFile(spreadsheetFile, "tmp");
				tmpFolder.mkdirs();
				ciDocument = (ChemInformaticsDocument) document;
				jobName = getJobName(ciDocument.getFilePath(), tmpFolder);
				inputFile = new File(tmpFolder, jobName + "_input.tsv");
				DataModel dataModel = ciDocument.getDataModel();
				ChemInformaticsCreateInputWorker worker = new ChemInformaticsCreateInputWorker(m_parentWindow, dataModel,
						ChemInformaticsCreateInputWorker.InputType.SMILES_PREDICT, null, inputFile , this);
				worker.execute();
			}
		}
	}

	@Override
	public void doneSuccessfully(boolean testTrainColumnAdded) {
		LinkedList<ModelExecutorDialog.Task> tasks = new LinkedList<>();
		try {
			// The first model uses the input file the worker wrote, under the current jobName.
			File taskInputFile = inputFile;
			for (ChemInformaticsModelManager.ManagedModel model : selectedModels) {
				// Every further model gets its own job name and a copy of the input file
				if (tasks.size() > 0) {
					jobName = getJobName(ciDocument.getFilePath(), inputFile.getParentFile());
					taskInputFile = new File(inputFile.getParentFile(), jobName + "_input.tsv");
					FileUtils.copyFile(inputFile, taskInputFile);
				}
				ModelExecutorSettings settings = new ModelExecutorSettings(jobName,  ModelExecutorSettings.TaskType.PREDICT);
				settings.setModelFile(model.getModelFile());
				// The settings file sits next to its task's input file, named by the settings
				// object.
				File settingsFile = new File(taskInputFile.getParentFile(), settings.getName());
				tasks.add(new ModelExecutorDialog.Task(jobName, ModelExecutorSettings.TaskType.PREDICT,
						taskInputFile, settings, settingsFile));
			}
		} catch (IOException ioe) {
			// A failed copy is reported, and the dialog below still opens with the tasks built
			// before the failure.
			new AWTExceptionHandler().handle(m_parentWindow,
					ioe, "Error", "Save content failed");
		}
		ModelExecutorDialog trainDialog = new ModelExecutorDialog(m_parentWindow, this, tasks);
		trainDialog.setVisible(true);
	}

	@Override
	public void failed(Exception ee) {
		new AWTExceptionHandler().handle(m_parentWindow,
				ee, "Error", "Create input error");

	}

	@Override
	public void modelTrained(File outputFile, File imageFile, File modelFile) {
	}

	@Override
	public void predicted(File outputFile) {
		try {
			// A true result from insertOutput is shown to the user as a result-mismatch error.
			boolean lengthMismatch = CISARTrainRFRAction.insertOutput(outputFile, ciDocument);
			if (lengthMismatch) {
				JOptionPane.showMessageDialog(m_parentWindow, ResourceManager.getResource("CI_EXECUTOR_RESULT_MISMATCH"), 
						getLabel(), JOptionPane.ERROR_MESSAGE);
			}
		} catch (IOException ioe) {
			new AWTExceptionHandler().handle(m_parentWindow, ioe, "Error", "Failed to process the prediction output");
		}
	}

	private String getJobName(File documentFile, File workdir) {
		// The job name is the document file name without its extension; for example "assay.csv"
		// gives "assay".
		String nameCore = documentFile.getName().substring(0, documentFile.getName().lastIndexOf('.'));
		File baseCandidate = new File(workdir, nameCore + "_input.tsv");
		// If "assay_input.tsv" already exists in the work folder, the names "assay1", "assay2" and
		// so on are tried up to 999, returning the first whose input file is free, or null if all
		// are taken.
		if (!baseCandidate.exists()) {
			return nameCore;
		} else {
			for (int i = 1; i < 1000; i++) {
				String numCore = String.format("%s%d", nameCore, i);
				File numCandidate = new File(workdir, numCore + "_input.tsv");
				if (!numCandidate.exists()) {
					return numCore;
				}
			}
		}
		return null;
	}
}
