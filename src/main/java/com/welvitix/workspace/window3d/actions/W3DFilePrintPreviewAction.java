/*
 * Shows a print preview of the chemical sample view that is active in the main frame. The view is
 * looked up on each run, so the preview follows whichever window is active at that moment, and the
 * action keeps no state of its own.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceAction;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *
 * Print preview action
 *
 */
public class W3DFilePrintPreviewAction extends WorkspaceAction {
    private static Logger m_log = LogManager.getLogger(W3DFilePrintPreviewAction.class);
    public W3DFilePrintPreviewAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
        super(parentWindow, labelKey, tooltipKey);

    }

    @Override
    protected void performAction(ActionEvent e) throws Exception {
        m_parentWindow.getActiveChemicalSampleView().printPreview();
    }
}
