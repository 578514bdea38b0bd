/*
 * Builds the menu bar and toolbar of a 3D map window. The constructor first creates the File,
 * Edit, View and Options menus, handing each one the shared m_toolMap, and then reads actions back
 * out of that map by key to fill the toolbar, so the menus must exist before createToolBar runs.
 * Help and procedure buttons come from static actions on other menu classes, and
 * addStandardWindowItems lets a caller put the graph and conformational analysis window actions at
 * the top of any menu.
 */
package com.welvitix.workspace.map3d.menus;

import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Explorers.ui.ProcedureExplorer;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.map3d.Map3DView;
import com.welvitix.workspace.map3d.actions.M3DWindowNewConformationalAnalysisWindowAction;
import com.welvitix.workspace.map3d.actions.M3DWindowNewGraphWindowAction;
import com.welvitix.workspace.menus.CACheHelpMenu;
import com.welvitix.workspace.menus.CACheProcedureMenu;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Map3DMenuBar extends JMenuBar {

	private static Logger m_log = LogManager.getLogger(Map3DMenuBar.class);

	private JToolBar m_tools = new JToolBar();
	/**
	 * The menus receive this map in their constructors, and the toolbar looks up its actions here
	 * by string key, casting each value to Action.
	 */
	private HashMap m_toolMap = new HashMap();
	private Map3DView m_parentWindow;

	public Map3DMenuBar(final Map3DView parentWindow) {
		this.m_parentWindow = parentWindow;
		// The order matters: loadMenuItems gives m_toolMap to the menus before createToolBar reads
		// keys from it.
		loadMenuItems();
		createToolBar();
	}

	private void loadMenuItems() {
		m_log.trace("loadMenuItems() --> Start");

		// The File and Options menus are tied to this 3D window, while the Edit and View menus are
		// given the workspace main frame.
		JMenu tmpMenu = new M3DFileMenu(m_parentWindow, "MENU_FILE", m_toolMap);
		add(tmpMenu);

		tmpMenu = new M3DEditMenu(Workspace.getInstance().getMainFrame(), "MENU_EDIT", m_toolMap);
		add(tmpMenu);

		tmpMenu = new M3DViewMenu(Workspace.getInstance().getMainFrame(), "MENU_VIEW", m_toolMap);
		add(tmpMenu);

		tmpMenu = new M3DOptionsMenu(m_parentWindow, "MENU_OPTIONS", m_toolMap);
		add(tmpMenu);


		m_log.trace("loadMenuItems() --> End");
	}



	private void createToolBar() {
		// Clearing first means a second call rebuilds the toolbar from scratch instead of adding
		// duplicate buttons.
		m_tools.removeAll();

		Util.addActionToToolBar(m_tools,(Action)m_toolMap.get("FILE_NEW_3D"));
		Util.addActionToToolBar(m_tools,(Action)m_toolMap.get("FILE_OPEN"));
		Util.addActionToToolBar(m_tools,(Action)m_toolMap.get("FILE_SAVE"));
		Util.addSeparator(m_tools);
		Util.addActionToToolBar(m_tools,(Action)m_toolMap.get("EDIT_CUT"));
		Util.addActionToToolBar(m_tools,(Action)m_toolMap.get("EDIT_COPY"));
		Util.addActionToToolBar(m_tools,(Action)m_toolMap.get("EDIT_PASTE"));
		Util.addSeparator(m_tools);
		Util.addActionToToolBar(m_tools,(Action)m_toolMap.get("FILE_PRINT"));
		Util.addActionToToolBar(m_tools,CACheHelpMenu.getHelpTopicsAction());
		Util.addSeparator(m_tools);


		Util.addActionToToolBar(m_tools,CACheProcedureMenu.getCreateProcedureAction());
		Util.addActionToToolBar(m_tools, CACheProcedureMenu.getEditProcedureAction());
		Util.addActionToToolBar(m_tools, CACheProcedureMenu.getRunProcedureAction());	
		// The show-submitted action gets its own button so that a hover listener can be attached
		// to it.
		final JButton tmpButton = new JButton(CACheProcedureMenu.getShowSubmittedAction());
		tmpButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				try {
					if (ProcedureExplorer.getInstance().isVisible()){
						tmpButton.getAction().putValue(Action.SHORT_DESCRIPTION, 
								ResourceManager.getResource("HIDE_PROCEDURE_EXPLORER_TOOLTIP"));
					}
					else {
						tmpButton.getAction().putValue(Action.SHORT_DESCRIPTION, 
								ResourceManager.getResource("SHOW_PROCEDURE_EXPLORER_TOOLTIP"));
					}
				}
				catch(Exception e1) {
					e1.printStackTrace();
				}
			}
		});

		Util.addButtonToToolBar(m_tools,tmpButton);
		Util.addSeparator(m_tools);

		m_tools.validate();

	}

	/**
	 * Each item is inserted at index 0, so the last one inserted ends up first: the conformational
	 * analysis item, then the two graph window items, all above the items the menu already had.
	 * Icons are cleared so these entries show text only.
	 */
	public void addStandardWindowItems(final JMenu tmpMenu) {
		
		CACheAction tmpAction = new M3DWindowNewGraphWindowAction(m_parentWindow,"WINDOW_NEW_GRAPH","WINDOW_NEW_GRAPH_TOOLTIP");
		JMenuItem tmpMenuItem = tmpMenu.insert(tmpAction,0);
		tmpMenuItem.setIcon(null);
		
		tmpMenuItem = tmpMenu.insert(tmpAction,0);
		tmpMenuItem.setIcon(null);
		
		//New Conformational Analysis Action
		tmpAction = new M3DWindowNewConformationalAnalysisWindowAction(m_parentWindow,"WINDOW_NEW_ANAL","WINDOW_NEW_ANAL_TOOLTIP");
		tmpMenuItem = tmpMenu.insert(tmpAction,0);
		tmpMenuItem.setIcon(null);

	}

	public JToolBar getToolBar() {
		return m_tools;
	}

}
