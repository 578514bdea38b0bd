/*
 * Runs an ADMET evaluation on the chemical sample files that the first column of the active
 * worksheet refers to, either on this machine or on a server the user picks. actionPerformed
 * checks demo mode and the ADMET licence, then either opens a server dialog that calls back into
 * connected, or takes the local engines at once; both routes end in processEngines. That method
 * checks that the referenced files exist, then a background worker snapshots the sheet for undo
 * and dispatches the procedure. Its finished callback records the undo edit, repaints and may
 * save. The fields set in actionPerformed are read later by those callbacks, so they must be set
 * before processEngines runs.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.commonplatform.plugin.EngineInfo;
import com.welvitix.CACheApplication;
import com.welvitix.MasterPassword;
import com.welvitix.ResourceManager;
import com.welvitix.SwingWorkerThread;
import com.welvitix.Util;
import com.welvitix.install.License;
import com.welvitix.install.WELVITIXLicense;
import com.welvitix.install.SpreadsheetLicense;
import com.welvitix.procedure.ADMETProcedure;
import com.welvitix.procedure.ProcedureDispatcher;
import com.welvitix.procedure.SelectServer;
import com.welvitix.procedure.ServerConnectionListener;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Explorers.ui.ProcedureTableModel;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.ADMETProcedureListener;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLUndoableAction;
import com.welvitix.workspace.chemicalspreadsheet.actions.WBUndoableEdit;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.table.Cell;
import com.welvitix.workspace.chemicalspreadsheet.table.SampleColumn;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;

/**
 * Acts as its own ServerConnectionListener, so the server dialog hands control back to this
 * instance.
 */
public class WBEvaluateADMETAction extends PLUndoableAction implements ServerConnectionListener {

	private static final long serialVersionUID = 4822000619556929432L;
	private static Logger m_log = LogManager.getLogger(WBEvaluateADMETAction.class);

	//Constructor parameters
	private WorkspaceMainFrame m_parentWindow;

	//Others
	private ProjectWindow activeProjectWindow;
	private PLWorksheet activeTab;
	/**
	 * True sends the action through the server dialog; false runs it against local engines with
	 * "localhost" as the target.
	 */
	private boolean remotely;
	/**
	 * When true, no undo edit is recorded and the project is saved once the procedure has been
	 * launched.
	 */
	private boolean detach;
	private String selectedURL;
	/**
	 * Kept from the triggering event because finished runs later, on another call, and still needs
	 * it as the undo event source.
	 */
	private Object eventSource;

	//Other dialogs
	private SelectServer selectServerDialog;

	/*-------------------------------------------------------------------------------*/
	public WBEvaluateADMETAction(WorkspaceMainFrame parentWindow, boolean remotely, boolean detach,
			String labelKey,
			String tooltipKey) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
		this.remotely = remotely;
		this.detach = detach;
	}

	/*-------------------------------------------------------------------------------*/
	public WBEvaluateADMETAction(WorkspaceMainFrame parentWindow,
			boolean remotely, boolean detach, String labelKey, String tooltipKey, char accelerator) {
		super(labelKey, tooltipKey, accelerator);
		m_parentWindow = parentWindow;
		this.remotely = remotely;
		this.detach = detach;
	}

	/*-------------------------------------------------------------------------------*/
	public WBEvaluateADMETAction(WorkspaceMainFrame parentWindow,
			boolean remotely, boolean detach, String labelKey, String iconName,
			String iconPressedName, String tooltipKey, char accelerator) {
		super(labelKey, iconName, iconPressedName, tooltipKey, accelerator);
		m_parentWindow = parentWindow;
		this.remotely = remotely;
		this.detach = detach;

	}

	// ------------------------------------------------------------------------
	public boolean canAnyCellEvaluate() {
		// Returns true only when ADMET is licensed, the active tab is a worksheet, and its column
		// at view index 0 has at least one non-null cell. That column is cast to SampleColumn, so
		// it must be one.
		if (SpreadsheetLicense.getInstance().isFeatureLicensed(License.Feature.ADMET)) {
			Component c = Workspace.getInstance().getActiveProjectWindow()
					.getActiveTab();
			if (c instanceof PLWorksheet) {
				PLWorksheet wb = (PLWorksheet) c;
				SampleColumn column = (SampleColumn) wb.getColumnByViewIndex(0);
				return column.getAllNonNullCells().size() > 0;
			}
			return false;
		} else {
			return false;
		}
	}

	// ------------------------------------------------------------------------
	@Override
	public void actionPerformed(ActionEvent e) {
		eventSource = e.getSource();

		// Demo mode is checked first, so a demo user gets the message even when the feature is
		// licensed.
		if(WELVITIXLicense.isDemoMode()){
			Workspace.showDemoModeMessage();
			return;
		}else {
			if (SpreadsheetLicense.getInstance().isFeatureLicensed(License.Feature.ADMET)) {
				
				activeProjectWindow = Workspace.getInstance()
						.getActiveProjectWindow();
				if (activeProjectWindow == null) {
					return;
				}
				if (remotely == true) {
					// The master password is asked for only if none is held yet; if it is still
					// null afterwards, the action stops.
					if (MasterPassword.getPassword() == null) {
						MasterPassword.collectMasterPassword(m_parentWindow);
					}
					if (MasterPassword.getPassword() == null) {
						return;
					}
					// Work continues in connected() once the dialog reports a connection; the
					// other listener callbacks do nothing.
					selectServerDialog = new SelectServer(m_parentWindow, this, false);
					selectServerDialog.setDisplayEngineInfoMessage(false);
					selectServerDialog.setVisible(true);
				} else {
					Map<String, EngineInfo> enginesInfo = SelectServer.getAvailableLocalEngines();
					// Set before processEngines because the worker reads it when it configures the
					// procedure.
					selectedURL = "localhost";
					processEngines(enginesInfo);
				}
			}
		}
	}
	
	private void processEngines(Map<String, EngineInfo> enginesInfo) {
		m_log.trace("actionPerformed() --> Start");

		//Check if files really exist
		Util.setWaitCursor( Workspace.getInstance().getMainFrame(), true);
		boolean okToRun = true;
		// Only rows with some selection are checked here, and rows with no sample path are
		// skipped.
		StringBuffer missingFiles = new StringBuffer();

		Component component = activeProjectWindow.getActiveTab();
		if (component instanceof PLWorksheet) {
			activeTab = (PLWorksheet) component;
			// Get Selected Cells
			SortedSet<Integer> rows = activeTab.getSelection()
					.getRowsWithAnySelection(activeTab.getRowCount());
			for (Integer row : rows) {
				//Test file
				String path = activeTab.getChemicalSampleReferencePathAt(row);
				if (path != null) {
					File csFile = new File(path);
					if (!csFile.exists()) {
						missingFiles.append(path+"\n");
						okToRun = false;
					}
				}
			}
		}

		//If some files are missing, notify user
		if (!okToRun) {
			// Each missing path ends with a newline, so two missing files appear on two lines of
			// the message. The wait cursor is reset here because the worker, which would otherwise
			// reset it, is never started.
			String files = missingFiles.toString();
			JOptionPane.showMessageDialog(CACheApplication.getApplication(),
					ResourceManager.getMessage("MISSING_FILES_PROCEDURE", new String[]{files}), 
					ResourceManager.getResource("FAILED"), JOptionPane.ERROR_MESSAGE);
			Util.setWaitCursor( Workspace.getInstance().getMainFrame(), false);
			return;
		}

		CACheUndoManager undoManager = Workspace.getInstance().getUndoManager();
		SwingWorkerThread worker = new SwingWorkerThread() {
			public Object construct() {
				// Runs just below normal priority so the user interface stays responsive.
				Thread.currentThread().setPriority(Thread.NORM_PRIORITY - 1);
				Document copy = null;
				try {
					Component component = activeProjectWindow.getActiveTab();
					if (component instanceof PLWorksheet) {
						activeTab = (PLWorksheet) component;
						// The snapshot is taken before the launch, so undoing restores the sheet
						// as it was before the evaluation.
						copy = activeTab.createDocumentForUndo();
						SampleColumn column = (SampleColumn) activeTab.getColumnByViewIndex(0);

						ArrayList<Cell> selectedCells = null;
						SortedSet<Integer> rows = activeTab.getSelection()
								.getRowsWithAnySelection(activeTab.getRowCount());
						// With selected rows, only their cells that have a sample reference are
						// sent. With no selection, every non-null cell in the sample column is
						// sent.
						if (rows.size() > 0) {
							selectedCells = new ArrayList<Cell>();
							for (Integer row : rows) {
								Cell cell = column.getCellAt(row);
								if (cell != null && cell.getChemicalSampleReference() != null) {
									selectedCells.add(cell);
								}
							}
						} else {
							selectedCells = column.getAllNonNullCells();
						}
						// Maps each sample file name to its row, for example a sample named a.csf
						// at row 3 gives a.csf mapped to 3. The listener uses this map to place
						// results back on the right rows. If two cells share a file name, the
						// later row overwrites the earlier one.
						HashMap<String, Integer> sampleLocations = new HashMap<String, Integer>();
						String[] inputPaths = new String[selectedCells.size()];
						for (int i = 0; i < inputPaths.length; i++) {
							inputPaths[i] = selectedCells.get(i).getChemicalSampleReference()
									.getAbsolutePath();
							sampleLocations.put(
									selectedCells.get(i).getChemicalSampleReference().getName(),
									selectedCells.get(i).getRowIndex());
						}
						File spreadsheetFile = new File(
								activeProjectWindow.getOrMakeProjectPath());
						ADMETProcedure procedure = new ADMETProcedure("EvalADMET",
								spreadsheetFile, inputPaths);
						// Runs where the user chose: the server picked, or "localhost" for a local run.
						procedure.getProcedureParams().setServer(selectedURL);
						procedure.addProcedureListener(
								new ADMETProcedureListener(activeTab, sampleLocations));
						// Add procedure to procedures list
						ProcedureTableModel.getInstance().registerProcedure(procedure);

						// Launch it
						ProcedureDispatcher.getInstance().runProcedure(procedure, false);

					}
				} catch (Exception exception) {
					// Nulling the snapshot means that finished records no undo edit for a failed
					// launch.
					m_log.error("actionPerformed() --> Caught an exception: ", exception);
					copy = null;
					JOptionPane.showMessageDialog(m_parentWindow, exception.getMessage(),
							ResourceManager.getResource("ERROR_TITLE_KEY"),
							JOptionPane.ERROR_MESSAGE);
				}
				// Stays null if the tab is not a worksheet, the snapshot failed or the launch failed.
				return copy;
			}

			//Runs on the event-dispatching thread.
			public void finished() {
				// A detached run is not undoable, so its snapshot is discarded.
				if (!detach) {
					Document copy = (Document) get();
					if (copy != null) {
						undoManager.undoableEditHappened(new UndoableEditEvent(eventSource,
								new WBUndoableEdit(ResourceManager.getResource("EVALUATE_CELL"),
										activeTab, copy)));
					}
				}
				activeTab.resizeAndRepaint();
				// A detached run persists the project right away instead of leaving the change to
				// an undo step.
				if (detach)
					activeProjectWindow.save();
				Util.setWaitCursor( Workspace.getInstance().getMainFrame(), false);
				m_log.trace("actionPerformed() --> End");
			}
		};
		// Starts the background work; construct runs off the event thread, and then finished runs
		// on it.
		worker.start();
	}

	@Override
	public void connected(Map<String, EngineInfo> availableEngines) {
		// Takes the URL the user chose in the dialog, then follows the same path as a local run.
		selectedURL = selectServerDialog.getSelectedUrl(false);
		processEngines(availableEngines);
	}

	/**
	 * A failed, cancelled or timed-out connection simply ends the action; processEngines has not
	 * run, so no wait cursor is left set.
	 */
	@Override
	public void failed(Exception ex) {
	}

	@Override
	public void cancelled() {
	}

	@Override
	public void timeouted() {
	}

}
