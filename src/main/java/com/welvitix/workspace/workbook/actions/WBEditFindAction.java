/*
 * Opens the Find dialog for the workbook's chemical sample and, unless the user cancels, records
 * the resulting selection change as an undoable edit. The selection is saved before the dialog is
 * shown, so the WorkspaceSelectionUndoableEdit restores the selection that existed before the
 * search. Failures are logged and reported on the main frame.
 */
package com.welvitix.workspace.workbook.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SavedSelection;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.actions.WorkspaceSelectionUndoableEdit;
import com.welvitix.workspace.dialog.Find;
import com.welvitix.workspace.workbook.WorkbookWindow;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WBEditFindAction extends UndoableCACheAction {

	private static Logger m_log = LogManager.getLogger(WBEditFindAction.class);
	private WorkbookWindow m_parentWindow;
	/**
	 * Sample of the parent window, read again at the start of each run.
	 */
	private ChemicalSample m_cs;

	public WBEditFindAction(WorkbookWindow parentWindow, String labelKey,
			String tooltipKey) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}

	@Override
	public void destroy() {
		m_parentWindow = null;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
		CACheUndoManager um = Workspace.getInstance().getUndoManager();
		try {
			m_cs = m_parentWindow.getChemicalSample();
			// Saved before the dialog can change the selection; if the dialog is cancelled, this
			// snapshot is simply dropped.
			SavedSelection m_savedSelection = m_parentWindow.getChemicalSample()
					.saveSelection();
			Find dialog = new Find(m_parentWindow);
			dialog.setLocationRelativeTo(m_parentWindow);
			dialog.setVisible(true);
			// A cancelled search records no undo step and triggers no table refresh.
			if (!dialog.isCancelled()) {
				m_cs.fireAllTablesDataChanged();
				um.undoableEditHappened(new UndoableEditEvent(
						e.getSource(), new WorkspaceSelectionUndoableEdit(
								m_savedSelection, this.getLabel(), m_parentWindow)));
				
			} else {
				m_log.debug("the dialog was cancelled - doing nothing...");
			}
		} catch (CACheException cre) {
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			cre.showErrorModal(Workspace.getInstance().getMainFrame());
		} catch (Exception cee) {
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			JOptionPane.showMessageDialog(Workspace.getInstance()
					.getMainFrame(), cee.getMessage(), ResourceManager
					.getResource("ERROR_TITLE_KEY"),
					JOptionPane.ERROR_MESSAGE);
		}
		m_log.trace("actionPerformed() --> End");
	}
}
