/*
 * Menu action that toggles the database explorer window: each invocation shows it when hidden and
 * hides it when shown. Label and tooltip are read from resource keys; any exception is printed,
 * logged and reported in an error dialog without a parent.
 */
package com.welvitix.workspace.actions;

import com.welvitix.Explorers.ui.DatabaseExplorer;
import com.welvitix.ResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DatabaseExplorerAction extends AbstractAction {
	private static Logger m_log=LogManager.getLogger(DatabaseExplorerAction.class);

	public DatabaseExplorerAction(){
		super(ResourceManager
				.getResource("DATABASE_EXPLORER_ITEM"));
		putValue(SHORT_DESCRIPTION,ResourceManager
				.getResource("DATABASE_EXPLORER_ITEM_TT"));
	}
	public void actionPerformed(ActionEvent e) {
			try {
				// Visibility is read first so its negation can be passed to showFrame.
				boolean visible = DatabaseExplorer.getInstance().isVisible();
				DatabaseExplorer.getInstance().showFrame(!visible);
			} catch (Exception ex) {
				ex.printStackTrace();
				m_log.error(ex.toString());
				JOptionPane.showMessageDialog(null, ex.toString(),
						"WELVITIX", JOptionPane.ERROR_MESSAGE);
			}
	}
}
