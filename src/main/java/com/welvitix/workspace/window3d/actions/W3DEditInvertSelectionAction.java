package com.welvitix.workspace.window3d.actions;

import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SavedSelection;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceSelectionUndoableEdit;

import java.awt.event.ActionEvent;

import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class W3DEditInvertSelectionAction extends WorkspaceUndoableAction {

	/** Logger */
	private static Logger m_log = LogManager.getLogger(W3DEditInvertSelectionAction.class);

	/**
	 * Overwritten on every run; each undo edit gets the selection saved in that run.
	 */
	private SavedSelection m_savedSelection;

	/**
	 * Class constructor.
	 * 
	 * @param parentWindow
	 *            reference to the main Workspace GUI window.
	 * @param tooltipKey
	 *            key to a property string that will be displayed in the GUI when the user hovers the mouse over the
	 *            Action.
	 */

	public W3DEditInvertSelectionAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
		super(parentWindow, labelKey, tooltipKey);
	}

	/**
	 * Invert selected atoms.
	 * Implements abstract method in WorkspaceUndoableAction.
	 * 
	 * @param e
	 *            the event triggering the action.
	 * @param chemicalSample
	 *            reference to the ChemicalSample object being manipulated.
	 * @param caCacheUndoManagerCopy
	 *            reference to a data structure supporting undo/redo.
	 * @throws Exception
	 */

	@Override
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample,
			CACheUndoManager caCacheUndoManagerCopy) throws Exception {
		// The wait cursor is set and then reset at the end on the normal path.
		Util.setWaitCursor(m_parentWindow, true);
		// Must be saved before invertSelection so that undo brings back the prior selection.
		m_savedSelection = chemicalSample.saveSelection();
		chemicalSample.invertSelection();
		// Only the selection is recorded for undo; atom data itself is not copied.
		caCacheUndoManagerCopy.undoableEditHappened(new UndoableEditEvent(e.getSource(),
				new WorkspaceSelectionUndoableEdit(m_savedSelection, super.getLabel(), m_chemicalSampleWindow)));
		// Tables are told of the new selection after the undo edit is registered.
		chemicalSample.fireAllTablesDataChanged();

		Util.setWaitCursor(m_parentWindow, false);
	}
}
