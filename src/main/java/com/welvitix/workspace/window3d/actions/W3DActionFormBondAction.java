/*
 * Bonds atoms in the sample as one undoable step: snapshot, connectAtoms, comprehensive beautify,
 * notify table listeners, then register the snapshot as the undo edit.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.chemistry.Beautifier;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;

import java.awt.event.ActionEvent;

import javax.swing.event.UndoableEditEvent;

public class W3DActionFormBondAction extends WorkspaceUndoableAction {
    private static final long serialVersionUID = 1L;

    public W3DActionFormBondAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
        super(parentWindow, labelKey, tooltipKey);
        setDisableWhenLocked(true);
    }

    @Override
    protected void performAction(final ActionEvent e, final ChemicalSample chemicalSample, final CACheUndoManager um) throws Exception {
        // A write-locked sample is left untouched here as well, with no snapshot and no edit.
        if (chemicalSample.isWriteLocked()) {
            return;
        }
        m_copyForUndo = CACheUndoManager.copyAll(chemicalSample);
        chemicalSample.connectAtoms();
        // Beautifying within the same edit means one undo reverts both the new bonds and the
        // geometry cleanup.
        Beautifier.beautifyComprehensive(chemicalSample);
        chemicalSample.fireAllTablesDataChanged();
        um.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WorkspaceUndoableEdit(m_copyForUndo, super.getLabel(), m_chemicalSampleWindow)));
    }

}
