/*
 * Menu action that toggles the database browser window, hiding it when visible and showing it
 * otherwise. Its label and tooltip come from resource keys, and any exception is printed, logged
 * and shown in an error dialog with no parent frame.
 */
package com.welvitix.workspace.actions;

import com.welvitix.Explorers.ui.DatabaseBrowser;
import com.welvitix.ResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DatabaseBrowserAction extends AbstractAction {
	private static Logger m_log=LogManager.getLogger(DatabaseBrowserAction.class);

	public DatabaseBrowserAction(){
		super(ResourceManager
				.getResource("DATABASE_BROWSER_ITEM"));
		putValue(SHORT_DESCRIPTION,ResourceManager
				.getResource("DATABASE_BROWSER_ITEM_TT"));
	}
	public void actionPerformed(ActionEvent e) {
			try {
				// Passing the negated visibility lets one menu item both open and close the
				// window.
				boolean visible = DatabaseBrowser.getInstance().isVisible();
				DatabaseBrowser.getInstance().showFrame(!visible);
			} catch (Exception ex) {
				ex.printStackTrace();
				m_log.error(ex.toString());
				JOptionPane.showMessageDialog(null, ex.toString(),
						"WELVITIX", JOptionPane.ERROR_MESSAGE);
			}
	}
}
