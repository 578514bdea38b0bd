/*
 * Provides the base command bar for project-leader workbook menus. It keeps the main workspace
 * frame, can add icon-only action buttons, and tears down its menus by detaching and destroying
 * the actions behind their items. Subclasses override updateMainFrame to move their menus onto the
 * main frame and getName to report their own bar name. destroy simply delegates to destroyActions.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.menus;

import com.commonplatform.framework.mdi.MDIMainFrame;
import com.jidesoft.action.CommandBar;
import com.jidesoft.swing.JideButton;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.WorkspaceMainFrame;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Workspace Main Toolbar.
 */
public class PLWorkbookMenuBar extends CommandBar {

	// log
	private static Logger m_log = LogManager.getLogger(PLWorkbookMenuBar.class);

	// tool bar
	WorkspaceMainFrame m_parentWindow;

	/**
	 * Initialize and create the menu bar.
	 */
	public PLWorkbookMenuBar(WorkspaceMainFrame parentWindow,
			String projectType) {

		super(projectType, projectType);

		m_parentWindow = parentWindow;

	}

	/**
	 * Does nothing here; subclasses use it to put their menus onto the frame's main menu bar.
	 */
	public void updateMainFrame(MDIMainFrame parentFrame, boolean firstTime) {

	}

	/**
	 * Get Name.
	 */
	public String getName() {
		// Returns a fixed placeholder; the worksheet subclass returns its registered toolbar name
		// instead.
		return new String("No Name");
	}

	public void destroy() {
		destroyActions();
	}

	public void destroyActions() {
		int limit = getMenuCount();

		for (int menuBarIndex = 0; menuBarIndex < limit; menuBarIndex++) {
			JMenu menu = getMenu(menuBarIndex);

			Component[] menuComponents = menu.getMenuComponents();
			int n = menuComponents.length;
			// removing all menu item and relation
			for (int i = 0; i < n; i++) {
				Component menuItem = menuComponents[i];
				if (menuItem != null) {
					// Clearing the item's action detaches the item from it, so a destroyed action
					// is no longer tied to a live menu item.
					if (menuItem instanceof JMenuItem) {
						Action action = ((JMenuItem) menuItem).getAction();
						if (action instanceof CACheAction) {
							((CACheAction) action).destroy();
						}
						((JMenuItem) menuItem).setAction(null);
					}
					// Items directly inside a nested submenu get the same treatment, one level
					// down.
					if (menuItem instanceof JMenu) {
						Component[] submenuElements = ((JMenu) menuItem)
								.getMenuComponents();
						int m = submenuElements.length;
						for (int j = 0; j < m; j++) {
							Component submenuElement = submenuElements[j];
							if (submenuElement != null
									&& submenuElement instanceof JMenuItem) {
								Action action = ((JMenuItem) submenuElement)
										.getAction();
								if (action instanceof CACheAction) {
									((CACheAction) action).destroy();
								}
								((JMenuItem) submenuElement).setAction(null);
							}

						}
					}
				}

			}
			// Edit menus also get their own destroy call, made after their items have been
			// cleared.
			if (menu instanceof WBEditMenu) {
				((WBEditMenu) menu).destroy();
			}
		}
	}

	/**
	 * Add Action to ToolBar.
	 */
	protected JButton addActionToToolBar(javax.swing.Action action) {
		final JideButton toolbarButton = new JideButton(action);
		// Clearing the text leaves an icon-only button that still fires the action.
		toolbarButton.setText(null);

		this.add(toolbarButton);
		return toolbarButton;
	}

}
