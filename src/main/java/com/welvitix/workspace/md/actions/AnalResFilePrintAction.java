/*
 * Runs the File > Print command on the analysis result window that is currently active. The action
 * first asks the workspace main frame for its active child window, then delegates the printing to
 * that window.
 */
package com.welvitix.workspace.md.actions;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.workspace.AnalysisResultWindow;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceAction;

import java.awt.event.ActionEvent;

/** File > Print action for the {@link AnalysisResultWindow}.
 */
public class AnalResFilePrintAction extends WorkspaceAction {

	private static final long serialVersionUID = 1L;

	public AnalResFilePrintAction(WorkspaceMainFrame parentWindow,
			String labelKey, String iconName, String iconPressedName,
			String tooltipKey, char accelerator) {
		super(parentWindow, labelKey, iconName, iconPressedName, tooltipKey,
				accelerator);
	}

	/* (non-Javadoc)
	 * @see com.welvitix.workspace.actions.WorkspaceAction#performAction(java.awt.event.ActionEvent)
	 */
	@Override
	protected void performAction(ActionEvent e) throws Exception {
        // If the active window is null or of any other type, the instanceof check fails and the
        // action does nothing.
        MDIChildWindow window = Workspace.getInstance().getMainFrame().getActiveChildWindow();
		if (window instanceof AnalysisResultWindow) {
			((AnalysisResultWindow)window).printData();
		}
	}
}
