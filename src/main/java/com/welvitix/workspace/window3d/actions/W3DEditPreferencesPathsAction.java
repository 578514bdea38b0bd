/*
 * Shows the path settings dialog centred on the main frame. The false argument is passed to
 * PathSettingsDialog unchanged. Nothing is refreshed after the dialog closes.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceAction;
import com.welvitix.workspace.dialog.PathSettingsDialog;

import java.awt.event.ActionEvent;

/**
 * Opens the path settings dialog.
 */
public class W3DEditPreferencesPathsAction extends WorkspaceAction
{
    private static final long serialVersionUID = 1L;

    public W3DEditPreferencesPathsAction(WorkspaceMainFrame parentWindow,
            String labelKey, String tooltipKey)
    {
        super(parentWindow, labelKey, tooltipKey);
    }
	
    protected void performAction(ActionEvent e) throws Exception
    {
        PathSettingsDialog dialog = new PathSettingsDialog( m_parentWindow, false);
        dialog.setLocationRelativeTo( m_parentWindow );
        dialog.setVisible(true);
    }
}
