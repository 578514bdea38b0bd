/*
 * Assembles the menu bar of the 3D conformation window from the file, edit, view, measure and
 * options menus, in that order. The file, edit, measure and options menus all receive one shared
 * toolbar, m_tools, while the view menu gets a fresh empty map instead. The toolbar is built only
 * after every menu exists, and getToolBar hands that shared toolbar to callers.
 */
package com.welvitix.workspace.conformation3d.menus;

import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.NewGraphWindowAction;
import com.welvitix.workspace.conformation3d.actions.C3DWindowNewConformationWindowAction;
import com.welvitix.workspace.conformation3d.actions.C3DWindowNewSamplePropertiesWindowAction;
import com.welvitix.workspace.window3d.menus.Window3DMenuBar;

import java.util.HashMap;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class Conformation3DMenuBar.
 */
public class Conformation3DMenuBar extends Window3DMenuBar {

	private static Logger m_log = LogManager.getLogger(Conformation3DMenuBar.class);

	/**
	 * Shared by the menus constructed in loadMenuItems, which add their buttons and separators to
	 * it.
	 */
	private JToolBar m_tools = new JToolBar();

	private WorkspaceMainFrame m_parentWindow;

	public Conformation3DMenuBar(WorkspaceMainFrame parentWindow) {
		m_parentWindow = parentWindow;

		loadMenuItems();
		// Called only after loadMenuItems, once the menus have added their entries to m_tools.
		super.createToolBar();
	}

	private void loadMenuItems() {
		m_log.trace("loadMenuItems() --> Start");

		JMenu tmpMenu;

		// FILE MENU
		tmpMenu = new C3DFileMenu(m_parentWindow, "MENU_FILE", m_tools);
		this.add(tmpMenu);

		// EDIT MENU
		tmpMenu = new C3DEditMenu(m_parentWindow, "MENU_EDIT", m_tools);
		this.add(tmpMenu);

		// VIEW MENU
		tmpMenu = new C3DViewMenu(m_parentWindow, "MENU_VIEW", new HashMap());
		this.add(tmpMenu);

		// MEASURE MENU
		tmpMenu = new C3DMeasureMenu(m_parentWindow, "MENU_MEASURE", m_tools);
		this.add(tmpMenu);

		// OPTIONS MENU
		tmpMenu = new C3DOptionsMenu(m_parentWindow, "MENU_OPTIONS", m_tools);
		this.add(tmpMenu);

		m_log.trace("loadMenuItems() --> End");
	}
	
	/**
	 * Adds the standard window items.
	 *
	 * @param tmpMenu the tmp menu
	 */
	public void addStandardWindowItems(JMenu tmpMenu) {
		CACheAction tmpAction;
		JMenuItem tmpMenuItem;

		// NEW GRAPH WINDOW
		tmpAction = new NewGraphWindowAction(m_parentWindow, "WINDOW_NEW_GRAPH", "WINDOW_NEW_GRAPH_TOOLTIP");
		// Each insert goes to index 0, so the menu ends up with sample properties first, then
		// conformation, then graph, all above any items already present.
		tmpMenuItem = tmpMenu.insert(tmpAction, 0);
		tmpMenuItem.setIcon(null); // override icon

		// NEW CONFORMATION WINDOW
		tmpAction = new C3DWindowNewConformationWindowAction(m_parentWindow, "WINDOW_NEW_CONF", "WINDOW_NEW_CONF_TOOLTIP");
		tmpMenuItem = tmpMenu.insert(tmpAction, 0);
		tmpMenuItem.setIcon(null); // override icon

		// NEW SAMPLE PROPERTIES WINDOW
		tmpAction = new C3DWindowNewSamplePropertiesWindowAction(m_parentWindow, "WINDOW_NEWSAMPLEPROPERTIES", "WINDOW_NEWSAMPLEPROPERTIES_TOOLTIP");
		tmpMenuItem = tmpMenu.insert(tmpAction, 0);
		tmpMenuItem.setIcon(null); // override icon
	}


	@Override
	public JToolBar getToolBar() {
		return m_tools;
	}

	@Override
	public void destroy() {
		// Removes every menu from the bar and drops the frame reference.
		this.removeAll();
		m_parentWindow = null;
	}

}
