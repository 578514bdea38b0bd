/*
 * Runs Beautifier.beautifyGeometry on the chemical sample as one undoable edit while a wait cursor
 * is shown. The sample is first snapshotted with copyAll. After the change, the sample's tables
 * are told the data changed, and a WorkspaceUndoableEdit holding the snapshot and the action's
 * label is reported to the undo manager.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.chemistry.Beautifier;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;

import java.awt.event.ActionEvent;

import javax.swing.event.UndoableEditEvent;

public class W3DBeautifyGeometryAction extends WorkspaceUndoableAction {

	public W3DBeautifyGeometryAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
		super(parentWindow, labelKey, tooltipKey);
		setDisableWhenLocked(true);
	}

	/**
	 * Beautifies (cleans up) the model by optimally positioning atom labels and
	 * double bonds (when applicable) and updating the bond drawings if necessary.
	 */
	@Override
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception {
		// This returns before the cursor is touched, so a write-locked sample gets no snapshot, no
		// change and no undo entry.
		if (chemicalSample.isWriteLocked()) {
			return;
		}

		Util.setWaitCursor(m_parentWindow, true);

		m_copyForUndo = CACheUndoManager.copyAll(chemicalSample);

		Beautifier.beautifyGeometry(chemicalSample);

		chemicalSample.fireAllTablesDataChanged();

		um.undoableEditHappened(new UndoableEditEvent(e.getSource(),
				new WorkspaceUndoableEdit(m_copyForUndo, super.getLabel(), m_chemicalSampleWindow)));

		Util.setWaitCursor(m_parentWindow, false);
	}

}
