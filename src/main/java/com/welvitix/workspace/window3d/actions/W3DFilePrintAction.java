/*
 * Prints the chemical sample view that is active in the main frame, handing the whole job to the
 * view's own print method.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.workspace.ChemicalSampleView;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceAction;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *
 * Print action
 *
 */
public class W3DFilePrintAction extends WorkspaceAction {
    private static Logger m_log = LogManager.getLogger(W3DFilePrintAction.class);
    public W3DFilePrintAction(WorkspaceMainFrame parentWindow, String labelKey, String iconName, String iconPressedName, String tooltipKey, char accelerator) {
        super(parentWindow, labelKey, iconName, iconPressedName, tooltipKey, accelerator);

    }

    @Override
    protected void performAction(ActionEvent e) throws Exception {
        // The view is looked up each time the action runs, so printing follows whichever sample
        // window is active at that moment; the action keeps no view of its own.
        ChemicalSampleView view = m_parentWindow.getActiveChemicalSampleView();
        view.print();
    }
}
