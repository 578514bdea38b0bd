/*
 * Lets the user change an interatomic distance through AdjustDistanceDialog and records the change
 * as one undoable edit. A write-locked sample is left alone. m_copyForUndo is filled before the
 * dialog opens. On cancel, the document is restored from that copy and the status line is
 * refreshed. Otherwise the copy becomes the undo snapshot, named with this action's label.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.dialog.AdjustDistanceDialog;
import com.welvitix.workspace.dialog.AdjustGeometry;

import java.awt.event.ActionEvent;

import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings("serial")
public class W3DAdjustAtomDistanceAction extends WorkspaceUndoableAction {

	private static Logger m_log = LogManager.getLogger(W3DAdjustAtomDistanceAction.class);

	public W3DAdjustAtomDistanceAction(final WorkspaceMainFrame parentWindow, final String labelKey, final String tooltipKey) {
		super(parentWindow, labelKey, tooltipKey);
	}

	
	@Override
	protected void performAction(final ActionEvent e, final ChemicalSample chemicalSample, final CACheUndoManager um) throws Exception {
		if (chemicalSample.isWriteLocked()) {
			return;
		}

		m_copyForUndo  = CACheUndoManager.copyAll(chemicalSample);

		final AdjustGeometry dialog = new AdjustDistanceDialog(m_chemicalSampleWindow, chemicalSample);
dialog.setLocationRelativeTo(m_parentWindow);
dialog.setVisible(true);
// The cancel branch only rolls back; no undo edit is recorded for a cancelled adjustment.
if (dialog.isCancelled()) {
	m_chemicalSampleWindow.getDocument().undoChemicalSample(m_copyForUndo);
	m_chemicalSampleWindow.updateStatusLine();

} else {
um.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WorkspaceUndoableEdit(m_copyForUndo, super.getLabel(), m_chemicalSampleWindow)));
}

		}
	}
