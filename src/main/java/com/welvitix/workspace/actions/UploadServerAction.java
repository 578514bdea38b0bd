/*
 * Opens the upload server dialog over the workspace frame each time the action fires; a new dialog
 * is built on every call, and destroy has nothing to release.
 */
package com.welvitix.workspace.actions;

import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.dialog.UploadServerDialog;

import java.awt.event.ActionEvent;

public class UploadServerAction extends CACheAction {
	private static final long serialVersionUID = 1L;

	public UploadServerAction(String name, String unSelectedIconName,
			String selectedIconName, String toolTip) {
		super(name, unSelectedIconName, selectedIconName, toolTip);
	}

	@Override
	public void destroy() {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		UploadServerDialog dlg = new UploadServerDialog(Workspace.getInstance().getFrame());
		  dlg.setVisible(true);
	}

}
