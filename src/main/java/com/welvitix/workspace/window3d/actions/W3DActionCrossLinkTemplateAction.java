/*
 * Opens the cross-link template dialog for the active 3D window, giving it that window's chemical
 * sample, window part ref and view; everything after that happens inside the dialog. The action
 * takes no snapshot and registers no undo edit, and the dialog works on the window's own sample
 * rather than the chemicalSample argument.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.Window;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.crosslink.CrossLinkTemplateDialog;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class W3DActionCrossLinkTemplateAction extends WorkspaceUndoableAction {
    private static final long serialVersionUID = 1L;

    public W3DActionCrossLinkTemplateAction(final WorkspaceMainFrame parentWindow, final String labelKey, final String tooltipKey) {
        super(parentWindow, labelKey, tooltipKey);
    }

    @Override
    protected void performAction(final ActionEvent e, final ChemicalSample chemicalSample, final CACheUndoManager um) throws Exception {

        final JFrame owner = Workspace.getInstance().getFrame();

        Window activeWindow = Workspace.getInstance().getActiveView().getWindow();
        // The dialog needs the 3D window's part ref and view, so any other active window type is
        // reported and no dialog opens.
        if (!(activeWindow instanceof Workspace3DChildWindow)) {
            JOptionPane.showMessageDialog(owner, "Internal error: unexpected active window class:\n" + activeWindow.getClass().getName(), getLabel(),
                    JOptionPane.INFORMATION_MESSAGE);

            return;
        }
        final Workspace3DChildWindow ownerWindow = (Workspace3DChildWindow) activeWindow;

        final CrossLinkTemplateDialog dialog = new CrossLinkTemplateDialog(owner, ownerWindow.getChemicalSample(), ownerWindow.getWindowPartRef(),
                ownerWindow.getView());

        dialog.setVisible(true);
    }
}
