/*
 * Builds the workspace menu bar from a File menu and a shared Help menu. The bar creates a toolbar
 * and passes it to the File menu, which adds its Open action to it.
 */
package com.welvitix.workspace.chemicalspreadsheet.menus;

import com.welvitix.workspace.menus.CACheHelpMenu;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The scigresspro menu bar
 */

public class PLMenuBar extends JMenuBar {

	// util
	private static Logger m_log = LogManager.getLogger(PLMenuBar.class);

	// tools for the application
	private JToolBar m_tools = new JToolBar();

	public PLMenuBar() {
		loadChildren();

	}

	private void loadChildren() {
		JMenu tmpMenu;

		// "WBFILE" is the resource key for the File menu's label, and m_tools receives the Open
		// action from that menu.
		tmpMenu = new PLFileMenu("WBFILE", m_tools);
		this.add(tmpMenu);

		tmpMenu = new CACheHelpMenu();
		add(tmpMenu);
	}
}
