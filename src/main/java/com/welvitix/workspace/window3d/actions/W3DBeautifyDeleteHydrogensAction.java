/*
 * Runs deleteHydrogens on the chemical sample as one undoable step: it takes a copyAll snapshot,
 * changes the sample, notifies the sample's tables, refreshes the status line of the chemical
 * sample window, and then reports a WorkspaceUndoableEdit built from the snapshot to the undo
 * manager.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;

import java.awt.event.ActionEvent;

import javax.swing.event.UndoableEditEvent;

public class W3DBeautifyDeleteHydrogensAction extends WorkspaceUndoableAction {

	public W3DBeautifyDeleteHydrogensAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
		super(parentWindow, labelKey, tooltipKey);
		setDisableWhenLocked(true);
	}

	/**
	 * Action that removes all hydrogens in the sample and updates the sample data
	 * tree
	 */
	@Override
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception {

		// A write-locked sample is left untouched and no undo entry is recorded. This check runs
		// even though the constructor also asks for the action to be disabled when locked.
		if (chemicalSample.isWriteLocked())
			return;

		m_copyForUndo = CACheUndoManager.copyAll(chemicalSample);

		Util.setWaitCursor(m_parentWindow, true);
		chemicalSample.deleteHydrogens();
		chemicalSample.fireAllTablesDataChanged();
		m_chemicalSampleWindow.updateStatusLine();

		um.undoableEditHappened(new UndoableEditEvent(e.getSource(),
				new WorkspaceUndoableEdit(m_copyForUndo, super.getLabel(), m_chemicalSampleWindow)));

		Util.setWaitCursor(m_parentWindow, false);
	}
}
