/*
 * Inverts the selection in the workbook's chemical sample and records this as an undoable
 * selection edit, with a wait cursor shown while it runs. The current selection is saved before
 * inverting, so the WorkspaceSelectionUndoableEdit can bring it back. The tables are refreshed
 * after the edit has been registered.
 */
package com.welvitix.workspace.workbook.actions;

import com.welvitix.Util;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SavedSelection;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.actions.WorkspaceSelectionUndoableEdit;
import com.welvitix.workspace.workbook.SamplePartSheet;
import com.welvitix.workspace.workbook.WorkbookWindow;

import java.awt.event.ActionEvent;

import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WBEditInvertSelectionAction extends UndoableCACheAction{
	
	private static Logger m_log = LogManager.getLogger(WBEditInvertSelectionAction.class);
	private WorkbookWindow m_parentWindow;
	private ChemicalSample m_copyForUndo;
	/**
	 * Selection saved by the latest run; each run overwrites it.
	 */
	private SavedSelection m_savedSelection;

	
	public  WBEditInvertSelectionAction(WorkbookWindow parentWindow, String labelKey,
			String tooltipKey) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;	
		setDisableWhenLocked(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Util.setWaitCursor(m_parentWindow, true);
		// With no parent window, the selection is not changed.
		if (m_parentWindow != null) {
			if (m_parentWindow instanceof WorkbookWindow) {
				WorkbookWindow tmpBook = m_parentWindow;
				SamplePartSheet m_activeTable = (SamplePartSheet) tmpBook.getActiveTable();
				CACheUndoManager um = Workspace.getInstance().getUndoManager();
				// Saved before invertSelection; the edit stores this selection snapshot instead of
				// a full copy of the sample.
				m_savedSelection = m_parentWindow.getChemicalSample().saveSelection();
				m_parentWindow.getChemicalSample() .invertSelection();
				um.undoableEditHappened(new UndoableEditEvent(
						e.getSource(), new WorkspaceSelectionUndoableEdit(
								m_savedSelection, this.getLabel(), m_parentWindow)));
				
				// Refreshing after the edit is registered makes the tables show the inverted
				// selection.
				m_parentWindow.getChemicalSample().fireAllTablesDataChanged();
			}	
		}
		Util.setWaitCursor(m_parentWindow, false);
	}

}
