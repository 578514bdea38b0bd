package com.welvitix.workspace.window3d.actions;

import com.commonplatform.chemistry.Beautifier;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;

import java.awt.event.ActionEvent;

import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>
 * creates fully atomistic model
 * </p>
 */

public class W3DEditFuseAtomsAction extends WorkspaceUndoableAction {

    private static Logger m_log = LogManager.getLogger(W3DEditFuseAtomsAction.class);

    /**
     * Class constructor
     *
     * @param parentWindow reference to the main Workspace GUI window.
     * @param labelKey     key to a property string that will be displayed in the GUI menus
     * @param tooltipKey   key to a property string that will be displayed in the GUI when the user
     *                     hovers the mouse over the Action.
     */

    public W3DEditFuseAtomsAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
        // No accelerator is taken; the label and tooltip keys are passed through unchanged.
        super(parentWindow, labelKey, tooltipKey);
        // Fusing rewrites atoms, so the action is disabled while the sample is locked.
        this.setDisableWhenLocked(true);
    }

    /**
     * <P>
     * Performs actual creation of atomistic model, reflects on screen and sets undoable event.
     * </P>
     * Implements abstract method in WorkspaceUndoableAction.
     *
     * @param e                      the event triggering the action.
     * @param chemicalSample         reference to the ChemicalSample object being manipulated.
     * @param caCacheUndoManagerCopy reference to a data structure supporting undo/redo.
     * @throws Exception the exception
     */

    @Override
    protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager caCacheUndoManagerCopy) throws Exception {
        // Returns before the wait cursor is set, so there is no cursor state to restore.
        if (chemicalSample.isWriteLocked()) {
            return;
        }
        Util.setWaitCursor(m_parentWindow, true);
        // The copy must precede fuseAtoms so that undo returns to the unfused model.
        m_copyForUndo = CACheUndoManager.copyAll(chemicalSample);

        chemicalSample.fuseAtoms();
        // Valence is adjusted on the fused result, so this call has to follow fuseAtoms.
        Beautifier.beautifyValence(chemicalSample, false);
        m_chemicalSampleWindow.updateStatusLine();
        // Listeners are notified only after both the fuse and the valence pass are done.
        chemicalSample.fireAllTablesDataChanged();
        // The undo edit holds the full copy taken before the fuse.
        caCacheUndoManagerCopy.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WorkspaceUndoableEdit(m_copyForUndo, super.getLabel(), m_chemicalSampleWindow)));
        Util.setWaitCursor(m_parentWindow, false);

    }
}
