package com.welvitix.workspace.window3d.actions;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SavedSelection;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceSelectionUndoableEdit;
import com.welvitix.workspace.dialog.Find;

import java.awt.event.ActionEvent;

import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs the Find dialog and records only the selection it changes, not a copy of the sample.
 */
public class W3DEditFindAction extends WorkspaceUndoableAction {

    /**
     * m_log - Log4j object
     */

    private static Logger m_log = LogManager.getLogger(W3DEditFindAction.class);

    /**
     * <p>
     * Class constructor.
     * </p>
     *
     * @param parentWindow reference to the main Workspace GUI window.
     * @param tooltipKey   key to a property string that will be displayed in the GUI when the user
     *                     hovers the mouse over the Action.
     */

    public W3DEditFindAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
        super(parentWindow, labelKey, tooltipKey);
    }

    /**
     * <p>
     * Opens the Find dialog and, unless it was cancelled, registers the selection change for undo.
     * </p>
     * Implements abstract method in WorkspaceUndoableAction.
     *
     * @param e                      the event triggering the action.
     * @param chemicalSample         reference to the ChemicalSample object being manipulated.
     * @param caCacheUndoManagerCopy reference to a data structure supporting undo/redo.
     * @throws Exception the exception
     */

    @Override
    protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager caCacheUndoManagerCopy) throws Exception {
        // Must run before the dialog opens, so that undo restores the selection as it was before
        // Find.
        SavedSelection m_savedSelection = chemicalSample.saveSelection();

        Find find = new Find(m_chemicalSampleWindow);
        find.setLocationRelativeTo(m_parentWindow);
        // isCancelled is read right after this call, so the dialog is expected to have closed by
        // then.
        find.setVisible(true);

        if (!find.isCancelled()) {
            // Tables are notified only when the dialog was not cancelled.
            chemicalSample.fireAllTablesDataChanged();
            // The undo edit holds the saved selection alone; undo restores selection, not
            // geometry.
            caCacheUndoManagerCopy.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WorkspaceSelectionUndoableEdit(m_savedSelection, super.getLabel(), m_chemicalSampleWindow)));
        } else {
            // On cancel no undo edit is recorded, so the history is unchanged.
            m_log.debug("the dialog was cancelled - doing nothing...");
        }

    }

}
