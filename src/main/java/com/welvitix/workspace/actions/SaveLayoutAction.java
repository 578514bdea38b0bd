package com.welvitix.workspace.actions;

import com.welvitix.ResourceManager;
import com.welvitix.workspace.Workspace;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Opens a dialog box to save the layout of the workspace panes.
 */
public class SaveLayoutAction extends AbstractAction {
	/**
	 * Creates the save layout action.
	 */
	public SaveLayoutAction() {
        // The menu label comes from the resource bundle.
        super(ResourceManager.getResource("SAVE_LAYOUT_ITEM"));
    }

	/**
	 * Opens the save layout dialog box.
	 */
    public void actionPerformed(ActionEvent e) {
        String layoutName = JOptionPane.showInputDialog(
        		 Workspace.getInstance().getMainFrame(),
             ResourceManager.getResource("SAVE_LAYOUT_DLG_PROMPT"),
             ResourceManager.getResource("SAVE_LAYOUT_DLG_TITLE"),
             JOptionPane.PLAIN_MESSAGE);

        // null means the dialog was cancelled. An empty string is still passed on as a layout
        // name.
        if (layoutName != null) {
        	Workspace.getInstance().getMainFrame().getDockingManager().saveLayoutDataAs(
                layoutName);
        }
    }
	
}
