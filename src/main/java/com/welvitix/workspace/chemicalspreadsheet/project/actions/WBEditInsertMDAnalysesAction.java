package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Supergroups;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLUndoableAction;
import com.welvitix.workspace.chemicalspreadsheet.actions.WBUndoableEdit;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;
import com.welvitix.workspace.md.spreadsheet.AnalysesDialog;
import com.welvitix.workspace.md.spreadsheet.Analysis;
import com.welvitix.workspace.md.spreadsheet.MDSpreadsheetGenerator;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;

/**
 * The Class WBEditInsertMDAnalysesAction provides a user interface for selecting
 * from available analyses.
 *
 */
public class WBEditInsertMDAnalysesAction extends PLUndoableAction {
	private static Logger m_log = LogManager.getLogger(WBEditInsertMDAnalysesAction.class);

	/** The parent window. */
	private WorkspaceMainFrame m_parentWindow;

	/**
	 * Instantiates a new PL edit insert md analyses action.
	 *
	 * @param parentWindow the parent window
	 * @param labelKey     the label key
	 * @param tooltipKey   the tooltip key
	 */
	public WBEditInsertMDAnalysesAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
		MDIChildWindow cw = m_parentWindow.getActiveChildWindow();
		// Only a project window whose active tab is a worksheet can take analyses; any other
		// window leaves the action doing nothing.
		if (cw == null || !(cw instanceof ProjectWindow))
			return;
		Component c = ((ProjectWindow) cw).getActiveTab();
		if (!(c instanceof PLWorksheet))
			return;
		PLWorksheet wb = (PLWorksheet) c;

		// determine whether this is an MD spreadsheet... check for supergroup
		// info in sample zero
		Column sampleColumn = wb.getColumnByViewIndex(0);
		// The chemical sample in row 0 of the first view column is used as the MD marker; without
		// it there are no supergroups to offer, so the user is told and nothing changes.
		ChemicalSample cs = sampleColumn.getCellAt(0).getChemicalSample();
		if (cs == null) {
			JOptionPane.showMessageDialog(m_parentWindow, "This spreadsheet does not look like an MD spreadsheet",
					this.getLabel(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		Supergroups sgTable = cs.getSupergroups();

		// Conjure up the wish window
		PartRef[] sgRefs = sgTable.getAllSupergroupsSortedByAtomTypeID();
		// One name per supergroup, kept in the atom-type-ID order the table returns, so the dialog
		// lists molecules in that order.
		String[] molNames = new String[sgRefs.length];
		for (int i = 0; i < sgRefs.length; i++) {
			molNames[i] = sgTable.getName(sgRefs[i]);
		}

		AnalysesDialog analysesDialog = new AnalysesDialog(m_parentWindow, molNames);
		analysesDialog.setVisible(true);
		// A cancelled dialog or an empty selection returns before the undo snapshot is taken, so
		// no undo entry is recorded.
		if (analysesDialog.isCancelled() || analysesDialog.getSelectedAnalyses().size() == 0)
			return;
		try {
			// The snapshot must be taken before the generator changes the worksheet so the undo
			// edit can restore the prior state. A null snapshot means the analyses are still added
			// but no undo entry is recorded.
			Document copy = wb.createDocumentForUndo();
			// for column index below, get first column that is selected
			Column[] tc = wb.getFullySelectedColumns();
			// Stays null when no column is fully selected; only the first fully selected column is
			// used.
			Integer requestedViewIndex = null;
			if (tc.length > 0)
				requestedViewIndex = tc[0].getSpreadsheetViewIndex();

			ArrayList<Analysis> additionalAnalyses = analysesDialog.getSelectedAnalyses();
			MDSpreadsheetGenerator generator = new MDSpreadsheetGenerator(wb, additionalAnalyses, requestedViewIndex);
			generator.addAnalyses();

			wb.fireTableChanged();
			wb.resizeAndRepaint();
			if (copy != null) {
				CACheUndoManager um = Workspace.getInstance().getUndoManager();
				um.undoableEditHappened(new UndoableEditEvent(e.getSource(),
						new WBUndoableEdit(ResourceManager.getResource("WBEDITINSERTMDANALYSES"), wb, copy)));
			}
		} catch (Exception cee) {
			// this handles all exception but notifies with an alert
			new AWTExceptionHandler().handle(m_parentWindow, cee, ResourceManager.getResource("WBEDITINSERTMDANALYSES"));
		}
		m_log.trace("actionPerformed() --> End");
	}

	/**
	 * Can undo.
	 *
	 * @return true, if successful
	 */
	public boolean canUndo() {
		return true;
	}

	/**
	 * Undo.
	 */
	public void undo() {
		m_log.trace("undo() --> Start");
		m_log.trace("undo() --> End");
	}

	/**
	 * Can redo.
	 *
	 * @return true, if successful
	 */
	public boolean canRedo() {
		return true;
	}

	/**
	 * Redo.
	 */
	public void redo() {
		m_log.trace("redo() --> Start");
		m_log.trace("redo() --> End");
	}

}
