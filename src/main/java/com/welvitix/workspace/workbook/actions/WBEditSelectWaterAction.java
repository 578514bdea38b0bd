/*
 * Selects water in the workbook window's chemical sample as an undoable step. It saves the current
 * selection, applies the water selection, refreshes all tables, and then records an edit holding
 * the saved selection so that undo can bring it back. A CACheException is shown through its own
 * modal. Any other exception is shown in an error dialog with its message, and in both cases it is
 * logged.
 */
package com.welvitix.workspace.workbook.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.chemicalsample.SavedSelection;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.actions.WorkspaceSelectionUndoableEdit;
import com.welvitix.workspace.workbook.WorkbookWindow;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WBEditSelectWaterAction extends UndoableCACheAction {
	private static Logger m_log = LogManager.getLogger(WBEditSelectWaterAction.class);

	private WorkbookWindow m_parentWindow;

	/**
	 * The selection as it was before the latest run. Each run overwrites it and hands it to the
	 * new undo edit.
	 */
	private SavedSelection m_savedSelection;

	public WBEditSelectWaterAction(WorkbookWindow parentWindow, String labelKey, String tooltipKey) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}

	@Override
	public void destroy() {

		// Drops both references so the action no longer holds the window or the saved selection.
		m_parentWindow = null;
		m_savedSelection = null;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");

		CACheUndoManager um = Workspace.getInstance().getUndoManager();

		try {

			// Must come before selectWater, or the edit would hold the new selection instead of
			// the old one.
			m_savedSelection = m_parentWindow.getChemicalSample().saveSelection();
			m_parentWindow.getChemicalSample().selectWater(SelFlag.USELECT, SelFlag.USELECT);
			m_parentWindow.getChemicalSample().fireAllTablesDataChanged();

			// Reached only when selection and refresh succeed, so a run that throws adds no undo
			// entry.
			um.undoableEditHappened(new UndoableEditEvent(e.getSource(),
					new WorkspaceSelectionUndoableEdit(m_savedSelection, super.getLabel(), m_parentWindow)));

		} catch (CACheException cre) {
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			cre.showErrorModal(Workspace.getInstance().getMainFrame());

		}

		catch (Exception cee) {
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), cee.getMessage(),
					ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
		}

		m_log.trace("actionPerformed() --> End");
	}

}
