/*
 * Opens the molecular orientation dialog for the active 3D window of the active chemical sample
 * document, and registers an undo step when the dialog asks for one. It checks the document and
 * then the window, stopping with a message at the first failed check. It then reads the window's
 * model-view matrix, copies the sample and hands both to the dialog. After the dialog returns,
 * isSubmitUndo decides whether the copy becomes a WorkspaceUndoableEdit labelled with the
 * EDIT_MOLORIENT resource.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.Window;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.dialog.MolecularOrientationDialog;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

public class W3DEditMolecularOrientationAction extends WorkspaceUndoableAction {

    private static final long serialVersionUID = 1L;

    public W3DEditMolecularOrientationAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
        super(parentWindow, labelKey, tooltipKey);
    }

    /**
     * Opens the molecular orientation dialog for the active 3D window and registers an undo event
     * when the dialog reports a change.
     */
    @Override
    protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager caCacheUndoManagerCopy) throws Exception {
        Util.setWaitCursor(m_parentWindow, true);

        MolecularOrientationDialog molOrientDialog;
        JFrame owner = Workspace.getInstance().getFrame();

        Document document = Workspace.getInstance().getActiveDocument();

        ChemicalSampleDocument csDoc = null;
        ChemicalSampleChildWindow w3dWindow = null;
        PartRef refWindowPartRef = null;
        double[] mvmatrix = null;

        // A null active document also fails this test and gets the same message.
        if (!(document instanceof ChemicalSampleDocument)) {
            JOptionPane.showMessageDialog(owner, "Active document is not a valid cell.", ResourceManager.getResource("INTERFACE_CELL_BUILDER"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        csDoc = (ChemicalSampleDocument) document;

        // Checking the validity of the referent cell/window
        Window activeWindow = Workspace.getInstance().getActiveView().getWindow();
        // The window comes from the active view, not from m_chemicalSampleWindow, so the dialog
        // works on whichever 3D window holds the active view.
        if (!(activeWindow instanceof Workspace3DChildWindow)) {
            JOptionPane.showMessageDialog(owner, "Internal error: unexpected active window class:\n" + activeWindow.getClass().getName(), ResourceManager.getResource("INTERFACE_CELL_BUILDER"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        Workspace3DChildWindow ownerWindow = (Workspace3DChildWindow) activeWindow;
        if (activeWindow != null && activeWindow instanceof ChemicalSampleChildWindow) {
            w3dWindow = (ChemicalSampleChildWindow) activeWindow;
            refWindowPartRef = w3dWindow.getWindowPartRef();
            // The matrix comes from the view settings that the sample stores for this window's
            // part reference, so the dialog starts from the orientation this window currently
            // shows.
            mvmatrix = csDoc.getChemicalSample().getViewSettings(refWindowPartRef).getModelViewMatrix();

            ChemicalSample copyForUndo = null;

            // The copy is taken from the chemicalSample argument before the dialog opens, while
            // the dialog itself works on the document's sample.
            copyForUndo = CACheUndoManager.copyAll(chemicalSample);

            molOrientDialog = new MolecularOrientationDialog(owner, ownerWindow, refWindowPartRef, csDoc.getChemicalSample(), mvmatrix);
            molOrientDialog.setVisible(true);

            if (molOrientDialog.isSubmitUndo() && activeWindow instanceof ChemicalSampleChildWindow) {
                // The event source is the Boolean true rather than the action event's source.
                caCacheUndoManagerCopy.undoableEditHappened(new UndoableEditEvent(true, new WorkspaceUndoableEdit(copyForUndo, ResourceManager.getResource("EDIT_MOLORIENT"), (ChemicalSampleChildWindow) activeWindow)));
            }

        }

    }
}
