/*
 * Restores the main frame's docking layout from the default layout file whose path is kept in
 * preferences. Any exception from loading is printed, logged and reported in an error dialog with
 * no parent frame.
 */
package com.welvitix.workspace.actions;

import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.workspace.Workspace;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DefaultLayoutAction extends AbstractAction {
	private static Logger m_log=LogManager.getLogger(DefaultLayoutAction.class);

	public DefaultLayoutAction(){
		super(ResourceManager
				.getResource("DEFAULT_LAYOUT_ITEM"));
	}
	public void actionPerformed(ActionEvent e) {
			try {
				// The path is read from preferences on each invocation, so a changed setting
				// applies at the next use.
				Workspace.getInstance().getMainFrame().getDockingManager().loadLayoutDataFromFile(WELVITIXPreferences.getDefaultLayoutPath());
			} catch (Exception ex) {
				ex.printStackTrace();
				m_log.error(ex.toString());
				JOptionPane.showMessageDialog(null, ex.toString(),
						"WELVITIX", JOptionPane.ERROR_MESSAGE);
			}
	}
}
