/*
 * Converts the active worksheet of a project leader document into a new cheminformatics
 * spreadsheet. actionPerformed records the document's file path and starts a SwingWorker. Its
 * background step turns each row's chemical sample into a SMILES string, copies the row's text
 * cells, and publishes percentage progress to a progress monitor. When the worker finishes, done
 * saves the result beside the source file with the CIS extension, adds it and any import log to
 * the project tree, and opens them.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.commonplatform.dataio.MDLWriter;
import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.welvitix.CACheFileType;
import com.welvitix.DocumentType;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.ImportLog;
import com.welvitix.NewProjectItem;
import com.welvitix.NewProjectItems;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.treemodel.DefaultProjectTreeNode;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderDocument;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLAction;
import com.welvitix.workspace.chemicalspreadsheet.table.Cell;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;
import com.welvitix.workspace.cheminfospreadsheet.ChemInformaticsDocument;
import com.welvitix.workspace.cheminfospreadsheet.DataColumnType;
import com.welvitix.workspace.cheminfospreadsheet.DataModel;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.ProgressMonitor;
import javax.swing.SwingWorker;

import org.RDKit.MolSanitizeException;
import org.RDKit.ROMol;
import org.RDKit.RWMol;

public class WBExportChemInfoAction extends PLAction {

	private WorkspaceMainFrame m_parentWindow;
	/**
	 * Written by actionPerformed just before a worker is created; each worker copies it into its
	 * own field when constructed, so a later run cannot change the path an earlier worker saves
	 * to.
	 */
	private File sourceFile;

	public WBExportChemInfoAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		PLWorksheet worksheet = null;
		Document document = m_parentWindow.getActiveChildWindow().getDocument();
		if (document != null && document instanceof ProjectLeaderDocument) {
			worksheet = ((ProjectLeaderDocument) document).getActiveWorksheet();
		}
		if (worksheet != null) {
			sourceFile  = document.getFilePath();
			ConverterWorker converter = new ConverterWorker(worksheet);
			converter.execute();
		}
	}

	private class ConverterWorker extends SwingWorker<DataModel, Integer> {
		private PLWorksheet source;
		private File workerSourceFile = sourceFile;
		private ProgressMonitor progressMonitor;
		private ImportLog importLog;

		private ConverterWorker(PLWorksheet source) {
			this.source = source;
			// Progress runs from 0 to 100 percent; the dialog appears only if the work is still
			// running after 200 milliseconds.
			progressMonitor = new ProgressMonitor(m_parentWindow, "Converting rows", null, 0, 100);
			progressMonitor.setMillisToPopup(200);
			progressMonitor.setMillisToDecideToPopup(200);
			importLog = new ImportLog();
		}

		@Override
		protected DataModel doInBackground() throws Exception {
			DataModel ciModel = new DataModel();
			int rowCount = source.getRowCount();
			int reportedProgress = 0;
			Map<Integer, Integer> columnMapping = new HashMap<>();

			// Cancelling the monitor stops the loop early, but the rows converted so far are still
			// returned and saved by done.
			for (int row = 0; row < rowCount && !progressMonitor.isCanceled(); row++) {
				String sampleRef = source.getChemicalSampleReferencePathAt(row);
				// Rows without a sample reference, or whose referenced file is missing, add
				// nothing to the new model and publish no progress.
				if (sampleRef != null) {
					File csFile = new File(sampleRef);
					if (csFile.exists()) {
						// Read sample from its reference file
						ChemicalSample cs = MoleculeIO.createChemicalSample(sampleRef);
						// The name is read before destroy releases the sample, and is used for the
						// new row and in any conversion error message.
						String sampleName = cs.getCSFName();
						StringWriter stringWiter = new StringWriter(8192);
						MDLWriter writer = new MDLWriter();
						writer.CACheToMol(cs, stringWiter, 1);
						cs.destroy();
						String smiles = null;
						RWMol mol = null;
						ROMol molNoH = null;
						// The sample is passed to RDKit as an MDL mol block, hydrogens are
						// removed, and the result is written as SMILES; if sanitizing fails, the
						// error goes to the import log and the row is still added with a null
						// SMILES.
						try {
							mol = RWMol.MolFromMolBlock(stringWiter.toString());
							molNoH = mol.removeHs(false, false, true);
							smiles = molNoH.MolToSmiles();
						} catch (MolSanitizeException mse) {
							String errorMsg = ResourceManager.getMessage("CI_SAMPLE_CONVERSION_ERROR", new String[]{sampleName, mse.getMessage()});
							importLog.addMessage(errorMsg);
						} finally {
							if (molNoH != null)
								molNoH.delete();
							if (mol != null)
								mol.delete();
						}
						int ciRow = ciModel.addSample(sampleName, smiles);
						// View index 0 is not copied; every other column is read at this row and
						// only non-null text is transferred.
						for (int col = 1; col < source.getColumnCount(); col++) {
							Column sourceColumn = source.getColumnByViewIndex(col);
							Cell cell = sourceColumn.getCellAt(row);
							String value = cell != null ? cell.getText() : null;
							if (value != null) {
								Integer ciDataCol = columnMapping.get(col);
								// Data columns are created on the first non-null value and
								// remembered by source view index, so a column that is empty in
								// every converted row never appears in the output.
								if (ciDataCol == null) {
									String columnName = sourceColumn.getHeading(false);
									ciDataCol = ciModel.createDataColumn(columnName, DataColumnType.REGULAR);
									columnMapping.put(col, ciDataCol);
								}
								ciModel.setValueAt(ciRow, ciDataCol, value);
							}
						}
						// This uses the row index before the row is counted, so with 8 rows, row 3
						// gives round(37.5) = 38; only increases are published, and the final
						// publish(100) covers the last row.
						int progress = (int)Math.round((double)row / rowCount * 100f);
						if (progress > reportedProgress) {
							publish(progress);
							reportedProgress = progress;
						}
					}
				}
			}
			publish(100);
			return ciModel;
		}

		@Override
		protected void process(List<Integer> chunks) {
			for (int number : chunks) {
				progressMonitor.setProgress(number);
			}

		}

		@Override
		protected void done() {
			try {
				// get rethrows anything doInBackground threw as an ExecutionException, which is
				// reported below as a conversion error.
				DataModel populatedModel = get();
				File targetFile = Util.changeExtension(workerSourceFile, CACheFileType.CIS);
				ChemInformaticsDocument doc = new ChemInformaticsDocument(populatedModel);
				doc.setFilePath(targetFile);
				doc.setName(targetFile.getAbsolutePath());
				doc.save();
				DefaultProjectTreeNode parentNode = ProjectExplorer.getInstance().getSuitableParentNode(targetFile);
				NewProjectItems items = new NewProjectItems();
				items.add(new NewProjectItem(targetFile, DocumentType.SPREADSHEET), true);
				File importLogFile = null;
				if (!importLog.isEmpty()) {
					// The log is named after the target without its extension, so a target named
					// run.cis gives run import log.log in the same folder.
					String nameCore = targetFile.getName().substring(0, targetFile.getName().lastIndexOf('.'));
					importLogFile = new File(targetFile.getParentFile(), String.format("%s import log.log", nameCore));
					importLog.save(importLogFile);
					items.add(new NewProjectItem(importLogFile, null), true);
				}
				ProjectExplorer.getInstance().addItemsToProject(parentNode, items, false);

				Workspace.getInstance().openFile(targetFile.getAbsolutePath());
				if (importLogFile != null)
					Workspace.getInstance().openFile(importLogFile.getAbsolutePath());
			} catch (ExecutionException | InterruptedException ee) {
				new AWTExceptionHandler().handle(m_parentWindow, ee, ResourceManager.getResource("CI_SPREADSHEET_CONVERSION_ERROR"));
			} catch (IOException ioe) {
				new AWTExceptionHandler().handle(m_parentWindow, ioe, ResourceManager.getResource("CI_SAVE_ERROR"));
			}
		}
	}
}
