/*
 * Adjusts a dihedral angle through AdjustDihedralDialog and records the result as one undoable
 * edit. Write-locked samples are skipped. The snapshot is taken before the dialog is built. If the
 * dialog is cancelled after being shown, the document is restored from that snapshot and the
 * status line is refreshed. If it is confirmed, the snapshot is registered under this action's
 * label.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.dialog.AdjustDihedralDialog;
import com.welvitix.workspace.dialog.AdjustGeometry;

import java.awt.event.ActionEvent;

import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings("serial")
public class W3DAdjustDihedralAngleAction extends WorkspaceUndoableAction {

	private static Logger m_log = LogManager.getLogger(W3DAdjustDihedralAngleAction.class);

	
	
	
	public W3DAdjustDihedralAngleAction(final WorkspaceMainFrame parentWindow, final String labelKey, final String tooltipKey) {
		super(parentWindow, labelKey, tooltipKey);
	}

	
	
	@Override
	protected void performAction(final ActionEvent e, final ChemicalSample sample, final CACheUndoManager um) throws Exception {
		if (sample.isWriteLocked()) {
			return;
		}

		m_copyForUndo = CACheUndoManager.copyAll(sample);

		final AdjustGeometry dialog = new AdjustDihedralDialog(m_chemicalSampleWindow, sample);
		// The dialog is checked for cancellation right after it is constructed, before it is
		// shown. In that case the method returns with the sample unchanged, so neither a rollback
		// nor an undo edit is needed.
		if (dialog.isCancelled()) {
			return;
		}

		dialog.setLocationRelativeTo(m_parentWindow);
		dialog.setVisible(true);
		if (dialog.isCancelled()) {
			m_chemicalSampleWindow.getDocument().undoChemicalSample(m_copyForUndo);
			m_chemicalSampleWindow.updateStatusLine();
		} else {
			um.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WorkspaceUndoableEdit(m_copyForUndo, super.getLabel(), m_chemicalSampleWindow)));
		}
		}
	}
