package com.welvitix.workspace.workbook.menus;

import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.menus.CACheOptionsMenu;
import com.welvitix.workspace.menus.LayoutMenu;

import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Options menu for the workbook
 *
 */
public class WBOptionsMenu extends CACheOptionsMenu {

	private static Logger m_log = LogManager.getLogger(WBOptionsMenu.class);
	private WorkspaceMainFrame m_parentWindow;

	/**
	 * Default constructor.
	 *
	 * @param parentWindow main frame
	 * @param labelKey key to the name of this menu
	 * @param tools tool map
	 */
	public WBOptionsMenu(WorkspaceMainFrame parentWindow, String labelKey, HashMap tools) {
		// The base class gets the main frame from the Workspace singleton, not from parentWindow.
		super(Workspace.getInstance().getMainFrame(), labelKey);
		m_parentWindow = parentWindow;
		// The standard items come first, so the workbook items below are appended after them.
		super.addStandardOptionsItems();
		loadChildren(tools);
		assignMnemonic(this, labelKey);
		addMouseOverActionHandlers();
	}

	/**
	 * Populate the menu with its items
	 */
	private void loadChildren(HashMap tools)
	{
		m_log.trace("loadChildren() --> Start");
		addSeparator();
		add(new LayoutMenu());
		addSeparator();
		add2DEditorMenu();
		addSeparator();
		addSettingsItems();
		addSeparator();
		addResetDialogsMenuItem();
		m_log.trace("loadChildren() --> End");
	}

	/**
	 * Memory management
	 */
	@Override
	public void destroy() {
		// Clears this class's reference before the base class cleanup runs.
		m_parentWindow = null;
		super.destroy();
	}
}
