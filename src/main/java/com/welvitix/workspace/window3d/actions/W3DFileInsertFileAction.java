/*
 * Inserts the contents of a file into the active chemical sample as one undoable step. A full copy
 * of the sample is taken first. It is handed to the undo manager only when the document reports
 * that the insert took place, so an insert that does not happen adds no undo entry.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;

import java.awt.event.ActionEvent;

import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class W3DFileInsertFileAction extends WorkspaceUndoableAction {
    private final static Logger m_log = LogManager.getLogger(W3DFileInsertFileAction.class);

    public W3DFileInsertFileAction(WorkspaceMainFrame parentWindow, String labelKey, String iconName, String iconPressedName, String tooltipKey) {
        super(parentWindow, labelKey, iconName, iconPressedName, tooltipKey);
        setDisableWhenLocked(true);
    }

    @Override
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception {
        // A write-locked sample is left untouched, and no copy is taken for it.
        if(chemicalSample.isWriteLocked()) {
            return;
        }
        // The copy has to be taken before the insert so that undo can bring back the sample as it
        // was before the file was added.
        m_copyForUndo = CACheUndoManager.copyAll(chemicalSample);
        if (m_chemicalSampleWindow.getDocument().insertChemicalSampleFromFile())
            um.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WorkspaceUndoableEdit(m_copyForUndo, super.getLabel(), m_chemicalSampleWindow)));
    }
}
