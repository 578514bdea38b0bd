/*
 * Opens the data selection dialog of the active analysis result window. If the active window is
 * any other type, nothing happens.
 */
package com.welvitix.workspace.md.actions;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.AnalysisResultWindow;
import com.welvitix.workspace.Workspace;

import java.awt.event.ActionEvent;

/** Action to bring up the selection dialog on an {@link AnalysisResultWindow}.
 */
public class AnalResSelectDataAction extends CACheAction {
	private static final long serialVersionUID = 1L;
	
	public AnalResSelectDataAction(String labelKey, String tooltipKey) {
		super(labelKey, tooltipKey);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
        // The instanceof test also covers a null active window, which makes the action a no-op.
        MDIChildWindow window = Workspace.getInstance().getMainFrame().getActiveChildWindow();
        if (window instanceof AnalysisResultWindow) {
        	((AnalysisResultWindow)window).showSelectionDialog();
        }
	}
}
