/*
 * Assembles the menus and toolbar buttons for a scatter plot window. createMenus builds file,
 * edit, evaluate, view, format and windows menus and passes the shared m_toolMap to all but the
 * windows menu. addCommands then clears the bar and adds toolbar actions looked up in that map,
 * after which the constructor gives each button the main frame's mouse-over handler.
 * updateMainFrame places the same menu instances on the main frame's menu bar, and the static
 * create factory applies the initial settings and name.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.menus;

import com.commonplatform.framework.mdi.MDIMainFrame;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.ScatterPlot;
import com.welvitix.workspace.window3d.menus.W3DWindowsMenu;

import java.awt.Component;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PLScatterPlotMenuBar extends PLWorkbookMenuBar {
	private static Logger m_log = LogManager.getLogger(PLScatterPlotMenuBar.class);
	private ScatterPlot m_scatterPlot;
	/**
	 * Shared by the menus built in createMenus and by addCommands, which looks up actions in it
	 * under keys such as WBFILENEW.
	 */
	private HashMap m_toolMap = new HashMap();
	protected static String PLSCATTERPLOT_TB = new String("PLScatterPlot");
	JMenu m_fileMenu = null;
	JMenu m_editMenu = null;
	JMenu m_evaluateMenu = null;
	JMenu m_viewMenu = null;
	JMenu m_formatMenu = null;
	JMenu m_windowsMenu = null;

	/**
	 * Instantiates a new scatter plot menu bar.
	 *
	 * @param parentWindow the parent window
	 * @param scatterPlot  the scatter plot
	 * @param name         the menu bar name
	 */
	PLScatterPlotMenuBar(WorkspaceMainFrame parentWindow, ScatterPlot scatterPlot, String name) {

		super(parentWindow, name);
		m_scatterPlot = scatterPlot;
		m_parentWindow = parentWindow;
		// createMenus runs first because it hands m_toolMap to the menus, and addCommands reads
		// the file actions out of that map afterward.
		createMenus();
		addCommands();

		// Assign all buttons with a workspace mouse over action
		Component[] component = this.getComponents();
		// Buttons added by addCommands get the main frame's mouse-over handler; other components
		// are skipped.
		for (int i = 0; i < component.length; i++) {
			if (component[i] instanceof JButton) {
				component[i].addMouseListener(Workspace.getInstance().getMainFrame().getMouseOverActionHandler());
			}
		}
	}

	/**
	 * @param parentWindow the parent window
	 * @param scatterPlot  the scatter plot
	 */
	public static PLScatterPlotMenuBar create(WorkspaceMainFrame parentWindow, ScatterPlot scatterPlot) {
		PLScatterPlotMenuBar toolBar = new PLScatterPlotMenuBar(parentWindow, scatterPlot,
				PLScatterPlotMenuBar.PLSCATTERPLOT_TB);
		if (toolBar != null) {
			toolBar.setInitSide(1);
			toolBar.setInitMode(2);
			toolBar.setInitIndex(1);
			toolBar.setSelected(null);
			toolBar.setHidable(true);
			toolBar.setName(PLSCATTERPLOT_TB);
		}
		return toolBar;
	}

	public static String getToolbarName() {
		// Returns a new String on each call, so callers must compare it with equals rather than
		// ==.
		return new String(PLSCATTERPLOT_TB);
	}

	@Override
	public String getName() {
		// Always returns PLSCATTERPLOT_TB, whatever setName stored.
		return PLSCATTERPLOT_TB;
	}

	/**
	 * removeAll drops the menus that createMenus added to this bar and leaves them in their fields
	 * for updateMainFrame; the new, open, save and print actions are then added under their WBFILE
	 * keys, and validate lays out the refilled bar again.
	 */
	private void addCommands() {
		removeAll();

		// "New" toolbar button
		addActionToToolBar((Action) m_toolMap.get("WBFILENEW"));

		// "Open" toolbar button
		addActionToToolBar((Action) m_toolMap.get("WBFILEOPEN"));

		// Save
		addActionToToolBar((Action) m_toolMap.get("WBFILESAVE"));

		// Print
		addActionToToolBar((Action) m_toolMap.get("WBFILEPRINT"));

		validate();
	}

	/**
	 * Creates the menus.
	 */
	private void createMenus() {
		m_fileMenu = new WBFileMenu(m_parentWindow, "WBFILE", m_toolMap);
		this.add(m_fileMenu);

		m_editMenu = new ScatterPlotEditMenu(m_parentWindow, m_scatterPlot, "WBEDIT", m_toolMap);
		this.add(m_editMenu);

		// The evaluate, view and format menus receive the plot's project window, while the edit
		// menu receives the plot itself.
		m_evaluateMenu = new ScatterPlotEvaluateMenu(m_parentWindow, m_scatterPlot.getProjectWindow(), "WBEVALUATE",
				m_toolMap);
		this.add(m_evaluateMenu);

		m_viewMenu = new ScatterPlotViewMenu(m_parentWindow, m_scatterPlot.getProjectWindow(), "WBVIEW", m_toolMap);
		this.add(m_viewMenu);

		m_formatMenu = new ScatterPlotFormatMenu(m_parentWindow, m_scatterPlot.getProjectWindow(), "WBFORMAT",
				m_toolMap);
		this.add(m_formatMenu);

		m_windowsMenu = new W3DWindowsMenu(m_parentWindow, "MENU_WINDOW");
		this.add(m_windowsMenu);
	}

	@Override
	public void updateMainFrame(MDIMainFrame parentFrame, boolean enabled) {
		m_log.trace("loadMenuItems() --> Start");

		JMenuBar menuBar = parentFrame.getMainMenuBar();
		// Menus are appended in file, edit, evaluate, view, format, windows order, using the
		// instances built in createMenus.
		menuBar.add(m_fileMenu);
		menuBar.add(m_editMenu);
		menuBar.add(m_evaluateMenu);
		menuBar.add(m_viewMenu);
		menuBar.add(m_formatMenu);
		menuBar.add(m_windowsMenu);

		m_log.trace("loadMenuItems() --> End");
	}
}
