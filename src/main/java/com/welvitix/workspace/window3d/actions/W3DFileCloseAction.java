package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceAction;

import java.awt.event.ActionEvent;

/**
 * The Class W3DFileCloseAction.
 */
public class W3DFileCloseAction extends WorkspaceAction {

	/**
	 * Default serial version ID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Instantiates a new file close action.
	 *
	 * @param parentWindow the parent window
	 * @param labelKey the label key
	 * @param tooltipKey the tooltip key
	 */
	public W3DFileCloseAction(WorkspaceMainFrame parentWindow, String labelKey,
			String tooltipKey, char accelerator) {
		super(parentWindow, labelKey, tooltipKey, accelerator);
	}

	@Override
	protected void performAction(ActionEvent e) throws Exception {
        // Requires an active child window; a null return here would throw when the close action is
        // called.
        MDIChildWindow window = Workspace.getInstance().getMainFrame().getActiveChildWindow();
        // Runs the window's normal close handling rather than disposing of the window directly.
        window.doDefaultCloseAction();
	}

}
