package com.welvitix.workspace.menus;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;

/**
 * The Class WSMenuBar.
 */
public class WSMenuBar extends JMenuBar {
	private static final long serialVersionUID = -3175338526153123541L;

	/** The m_tools. */
	private JToolBar m_tools;

	/**
	 * Instantiates a new wS menu bar.
	 */
	public WSMenuBar() {
		super();
		// The toolbar must exist before the menus are built, because the File and Build menus add
		// their buttons to it.
		m_tools = new JToolBar();
		loadChildren();
	}

	/**
	 * Load children.
	 */
	private void loadChildren() {
		// File
		JMenu tmpMenu = new WSFileMenu(null, "MENU_FILE", m_tools);
		add(tmpMenu);

		// Build
		tmpMenu = new WSBuildMenu("MENU_BUILD", m_tools);
		add(tmpMenu);

		// Calculate
		if (!WorkspaceMenu.isViewerMode()) {
			tmpMenu = new CACheProcedureMenu(null, false, false);
			add(tmpMenu);
		}
		// WS Help
		tmpMenu = new CACheHelpMenu();
		add(tmpMenu);

	}

	/**
	 * Gets the tool bar.
	 *
	 * @return the tool bar
	 */
	public JToolBar getToolBar() {
		return this.m_tools;
	}
}
