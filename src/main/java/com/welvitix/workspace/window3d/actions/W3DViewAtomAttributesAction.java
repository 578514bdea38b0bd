/*
 * Lets the user edit the atom display attributes of the active 3-D window in a dialog, applies the
 * result to the sample and records an undoable edit. A full copy of the sample is taken before the
 * dialog opens and serves as the undo snapshot. If the dialog is cancelled, nothing is applied and
 * no edit is recorded.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.chemicalsample.AtomAttributes;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.dialog.AtomAttributesDialog;

import java.awt.event.ActionEvent;

import javax.swing.event.UndoableEditEvent;

/**
 * DisplayAtom attributes of the current 3-D window.
 */
public class W3DViewAtomAttributesAction extends WorkspaceUndoableAction {
    public W3DViewAtomAttributesAction(WorkspaceMainFrame parentWindow, String labelKey,
            String tooltipKey) {
        super(parentWindow, labelKey, tooltipKey);
    }

    @Override
    protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um)
            throws Exception {

        // The snapshot comes before any change so undo restores the state as it was before the
        // dialog; it is taken even if the user then cancels.
        m_copyForUndo = CACheUndoManager.copyAll(chemicalSample);

        // Attributes are read for this window's part reference, so the dialog starts from what
        // this window shows.
        AtomAttributes atomAttributes =
                chemicalSample.getAtomAttributes(m_chemicalSampleWindow.getWindowPartRef());
        AtomAttributesDialog dialog =
                new AtomAttributesDialog(m_chemicalSampleWindow, atomAttributes);
        dialog.setLocationRelativeTo(m_parentWindow);
        dialog.setVisible(true);

        if (!dialog.isCancelled()) {
            atomAttributes = dialog.getAtomAttributes();
            // Writes the edited attributes back for the same part reference they were read from.
            atomAttributes.setInChemicalSample(chemicalSample,
                    m_chemicalSampleWindow.getWindowPartRef(), false);
            chemicalSample.setIsModified(true);
            chemicalSample.getViewSettings(m_chemicalSampleWindow.getWindowPartRef());
            // The call is static, so the edited attributes also become the ViewSettings defaults
            // beyond this one window.
            ViewSettings.setDefaultAtomAttributes(atomAttributes);
            // Caches are flagged for rebuild before the repaint below so the new attributes are
            // drawn.
            chemicalSample.setNeedsNewVerticesAndVisibleCaches(true);

            m_chemicalSampleWindow.getView().repaint();

            // The edit is registered only after the change is applied, carrying the snapshot from
            // the start and the action's label.
            um.undoableEditHappened(new UndoableEditEvent(e.getSource(),
                    new WorkspaceUndoableEdit(m_copyForUndo, super.getLabel(), m_chemicalSampleWindow)));
        }
    }
}
