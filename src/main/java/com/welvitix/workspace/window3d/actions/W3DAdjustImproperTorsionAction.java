/*
 * Adjusts an improper torsion through AdjustImproperTorsionDialog, skipping write-locked samples.
 * The whole sample is copied before the dialog opens and is the only way this action reverts the
 * change.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.dialog.AdjustGeometry;
import com.welvitix.workspace.dialog.AdjustImproperTorsionDialog;

import java.awt.event.ActionEvent;

import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings("serial")
public class W3DAdjustImproperTorsionAction extends WorkspaceUndoableAction {

	private static Logger m_log = LogManager.getLogger(W3DAdjustImproperTorsionAction.class);

	public W3DAdjustImproperTorsionAction(final WorkspaceMainFrame parentWindow, final String labelKey, final String tooltipKey) {
		super(parentWindow, labelKey, tooltipKey);
	}

	
	@Override
	protected void performAction(final ActionEvent e, final ChemicalSample chemicalSample, final CACheUndoManager um) throws Exception {
		if (chemicalSample.isWriteLocked()) {
			return;
		}
		
		m_copyForUndo = CACheUndoManager.copyAll(chemicalSample);

		final AdjustGeometry dialog = new AdjustImproperTorsionDialog(m_chemicalSampleWindow, chemicalSample);
		dialog.setLocationRelativeTo(m_parentWindow);
		dialog.setVisible(true);
		// Cancelling reloads the document from the copy and refreshes the status line. Confirming
		// hands the copy to the undo manager as a WorkspaceUndoableEdit under this action's label,
		// so a cancelled dialog leaves no undo entry.
		if (dialog.isCancelled()) {
			m_chemicalSampleWindow.getDocument().undoChemicalSample(m_copyForUndo);
			m_chemicalSampleWindow.updateStatusLine();
		} else {
			um.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WorkspaceUndoableEdit(m_copyForUndo, super.getLabel(), m_chemicalSampleWindow)));
		}
		
		}
}
