/*
 * Menu action tied to one named docking layout: the layout name is its label, and invoking it asks
 * the main frame's docking manager to remove that layout. Exceptions are printed, logged and shown
 * in an error dialog.
 */
package com.welvitix.workspace.actions;

import com.welvitix.workspace.Workspace;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeleteLayoutAction extends AbstractAction {
	/**
	 * Given at construction and used both as the menu label and as the key passed to removeLayout.
	 */
	private String m_Layout;
	private static Logger m_log=LogManager.getLogger(DeleteLayoutAction.class);

	public DeleteLayoutAction(String layoutName){
		super(layoutName);
		m_Layout=layoutName;
	}
	public void actionPerformed(ActionEvent e) {
			try {
				Workspace.getInstance().getMainFrame().getDockingManager().removeLayout(m_Layout);
			} catch (Exception ex) {
				ex.printStackTrace();
				m_log.error(ex.toString());
				JOptionPane.showMessageDialog(null, ex.toString(),
						"WELVITIX", JOptionPane.ERROR_MESSAGE);
			}
	}
}
