/*
 * Opens the keyboard shortcuts dialog owned by the main frame; unlike the undoable actions, it
 * takes no chemical sample and registers no undo step.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceAction;
import com.welvitix.workspace.dialog.KeyboardShortcutsDialog;

import java.awt.event.ActionEvent;

/**
 * Commonplatform action. Opens dialog displaying keyboard instructions
 */
public class W3DEditKeyboardShortcutsAction extends WorkspaceAction {

	private static final long serialVersionUID = 1L;

	public W3DEditKeyboardShortcutsAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
		super(parentWindow,labelKey,tooltipKey);
	}
	
	@Override
	protected void performAction(ActionEvent e) throws Exception {
		// A new dialog is built on every invocation, so no state is kept between uses.
		KeyboardShortcutsDialog dialog = new KeyboardShortcutsDialog(m_parentWindow);
		dialog.setVisible(true);
	}
}
