package com.welvitix.workspace.spectra.menus;

import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.menus.CACheOptionsMenu;
import com.welvitix.workspace.menus.LayoutMenu;
import com.welvitix.workspace.spectra.SpectraViewWindow;

import javax.swing.JToolBar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SPECOptionsMenu extends CACheOptionsMenu {
	private static Logger m_log = LogManager.getLogger(SPECOptionsMenu.class);

	/**
	 * Creates a new instance of class SPECOptionsMenu.
	 */
	public SPECOptionsMenu(SpectraViewWindow parentWindow, String label, JToolBar tools) {
		// The base menu is attached to the workspace main frame, not to the spectra view window
		// passed in.
		super(Workspace.getInstance().getMainFrame(), label);
		m_spectraViewWindow = parentWindow;
		// The standard options come first; this menu's own entries follow after a separator.
		super.addStandardOptionsItems();
		loadChildren(tools);
		assignMnemonic(this, label);
		// Only a separator is added to the tool bar; the Options menu puts no actions on it.
		tools.addSeparator();
	}

	/**
	 * Loads the children of Options menu (each of the menu items) onto this menu.
	 * 
	 * @param tools
	 *            the tool bar of this menu.
	 */
	private void loadChildren(JToolBar tools) {
		m_log.trace("loadChildren() --> Start");

		addSeparator();

		// Add Layout submenu
		add(new LayoutMenu());

		addSeparator();

		add2DEditorMenu();

		addSeparator();

		addSettingsItems();

		addSeparator();

		addResetDialogsMenuItem();

		m_log.trace("loadChildren() --> End");
	}

	private SpectraViewWindow m_spectraViewWindow;
}
