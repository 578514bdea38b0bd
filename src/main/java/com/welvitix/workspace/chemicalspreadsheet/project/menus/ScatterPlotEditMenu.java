/*
 * Builds the edit menu shown for a scatter plot. It has a copy item at the top, then a separator,
 * then a Graph Label submenu whose title, X-axis and Y-axis items each act on the plot given to
 * the constructor.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.menus;

import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.ScatterPlot;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.ScatterEditGraphTitle;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.ScatterEditGraphXAxis;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.ScatterEditGraphYAxis;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.ScatterPlotCopyAction;
import com.welvitix.workspace.menus.CACheEditMenu;

import java.util.HashMap;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Workspace Edit Menu Bar.
 */

public class ScatterPlotEditMenu extends CACheEditMenu {

	// log
	private static Logger m_log = LogManager.getLogger(ScatterPlotEditMenu.class);

	/**
	 * Set in the constructor before loadChildren, because every action created there captures it.
	 */
	private ScatterPlot m_scatterPlot;

	// tool bar
	protected WorkspaceMainFrame m_parentWindow;
	// new scatterplot menu
	private JMenu m_graphMenu = new JMenu("Graph Label");

	/**
	 * Initialize and create the scatter plot edit menu.
	 * 
	 */
	public ScatterPlotEditMenu(WorkspaceMainFrame parentWindow, ScatterPlot plot, String labelKey, HashMap tools) {

		// init class with labels
		super(Workspace.getInstance().getMainFrame(), ResourceManager.getResource(labelKey));

		m_parentWindow = parentWindow;
		m_scatterPlot = plot;

		// Runs after m_scatterPlot is set and after the field initializers, so m_graphMenu already
		// exists here.
		loadChildren(tools);
		assignMnemonic(this, labelKey);
	}

	/**
	 * Load the List of Children for this menu
	 * 
	 * @param tools
	 */
	protected void loadChildren(HashMap tools) {
		CACheAction action = null;

		// edit menu for graph
		action = new ScatterPlotCopyAction(m_scatterPlot, "WBEDITCOPY", "WBEDITCOPY_TOOLTIP", 'C');
		// add wraps the action in a new menu item. Its icon is cleared so the menu shows text
		// only, and 'C' is handed to the action itself.
		JMenuItem copyMenuItem = add(action);
		copyMenuItem.setIcon(null);
		assignMnemonic(copyMenuItem, "WBEDITCOPY");

		this.addSeparator();

		action = new ScatterEditGraphTitle(m_scatterPlot, "Title", "Change Plot Title");
		// These items go into the submenu, not into this menu; the literal labels also serve as
		// resource keys for their mnemonics.
		JMenuItem menuItem = m_graphMenu.add(action);
		menuItem.setIcon(null);
		assignMnemonic(menuItem, "Title");

		action = new ScatterEditGraphXAxis(m_scatterPlot, "X Axis Label", "Change X Axis Label");
		menuItem = m_graphMenu.add(action);
		menuItem.setIcon(null);
		assignMnemonic(menuItem, "X Axis Label");

		action = new ScatterEditGraphYAxis(m_scatterPlot, "Y Axis Label", "Change Y Axis Label");
		menuItem = m_graphMenu.add(action);
		menuItem.setIcon(null);
		assignMnemonic(menuItem, "Y Axis Label");

		// The submenu is appended last, so it sits below the separator.
		add(m_graphMenu);

	}

}
