/*
 * Adjusts a bond angle through AdjustAngleDialog as one undoable step, skipping write-locked
 * samples. The full copy is taken before the dialog is shown, so it holds the angle as it was
 * before any change made while the dialog is open.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.dialog.AdjustAngleDialog;
import com.welvitix.workspace.dialog.AdjustGeometry;

import java.awt.event.ActionEvent;

import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings("serial")
public class W3DAdjustBondAngleAction extends WorkspaceUndoableAction {

	private static Logger m_log = LogManager.getLogger(W3DAdjustBondAngleAction.class);

	
	
	public W3DAdjustBondAngleAction(final WorkspaceMainFrame parentWindow, final String labelKey, final String tooltipKey) {
		super(parentWindow, labelKey, tooltipKey);
	}

	
	
	
	@Override
	protected void performAction(final ActionEvent e, final ChemicalSample chemicalSample, final CACheUndoManager um) throws Exception {
		if (chemicalSample.isWriteLocked()) {
			return;
		}
	
		m_copyForUndo = CACheUndoManager.copyAll(chemicalSample);

final AdjustGeometry dialog = new AdjustAngleDialog(m_chemicalSampleWindow, chemicalSample);
dialog.setLocationRelativeTo(m_parentWindow);
dialog.setVisible(true);
// Cancelling restores the document from the snapshot and refreshes the status line. Confirming
// hands the snapshot to the undo manager under this action's label. Only the confirm branch
// records an edit.
if (dialog.isCancelled()) {
m_chemicalSampleWindow.getDocument().undoChemicalSample(m_copyForUndo);
m_chemicalSampleWindow.updateStatusLine();
} else {
um.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WorkspaceUndoableEdit(m_copyForUndo, super.getLabel(), m_chemicalSampleWindow)));
}

		}
	}
