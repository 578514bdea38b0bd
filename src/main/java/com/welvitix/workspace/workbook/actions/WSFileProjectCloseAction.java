/*
 * Closes the open project. It first asks the workspace to close all documents and then, unless
 * that returns CANCEL_OPTION, clears the project explorer's display.
 */
package com.welvitix.workspace.workbook.actions;

import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class WSFileProjectCloseAction extends CACheAction
{
	private static final long serialVersionUID = 1L;

	public WSFileProjectCloseAction(WorkspaceMainFrame parentWindow,
			String labelKey, String tooltipKey) {
		super(labelKey, tooltipKey);
	}

	public void actionPerformed(ActionEvent e) {
		int result = Workspace.getInstance().closeAllDocuments(); // may have
																	// canceled
																	// out....
		if (result != JOptionPane.CANCEL_OPTION) {
			// Any result other than CANCEL_OPTION proceeds, so the project display is cleared once
			// documents are handled.
			ProjectExplorer.getInstance().displayProject(null);
		}
	}
}
