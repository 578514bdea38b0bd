/*
 * Opens the inter-project transfer dialog over the workspace main frame, but only while no project
 * is active in the project explorer. With an active project, it shows an informational message and
 * returns without creating the dialog.
 */
package com.welvitix.workspace.workbook.actions;

import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.dialog.InterProjectTransferDialog;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class WSFileInterProjectAction extends CACheAction
{
	private static final long serialVersionUID = 1L;
	private WorkspaceMainFrame parentWindow;

	public WSFileInterProjectAction(WorkspaceMainFrame parentWindow,
			String labelKey, String tooltipKey) {
		super(labelKey, tooltipKey);
		this.parentWindow = parentWindow;
	}

	public void actionPerformed(ActionEvent e) {
		// Checked on every invocation, so closing the active project first is what allows the
		// dialog to open.
		if (ProjectExplorer.getInstance().getActiveProject() != null) {
			// notify that we cannot have a project open
			String message = ResourceManager
					.getResource("INT_PROJ_INTERFERENCE");
			JOptionPane.showMessageDialog(parentWindow, message,
					ResourceManager.getResource("FILE_INTER_PROJECT"),
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		InterProjectTransferDialog dialog = new InterProjectTransferDialog(
				parentWindow);
		// A new dialog is built each time the action runs.
		dialog.setVisible(true);
	}
}
