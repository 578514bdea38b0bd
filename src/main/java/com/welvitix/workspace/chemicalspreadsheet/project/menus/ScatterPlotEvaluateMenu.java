/*
 * Builds the evaluate menu for a scatter plot tab, holding one check box that toggles the
 * regression display through WBEvaluateRegressionAction. The check box state is set when the menu
 * is built and refreshed by a menu listener each time the menu opens, so it follows whichever
 * scatter plot is active. It is unchecked and disabled whenever that plot reports no set selected.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.menus;

import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.ScatterPlot;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEvaluateRegressionAction;
import com.welvitix.workspace.menus.WorkspaceMenu;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Workspace Evaluate Menu Bar.
 */
public class ScatterPlotEvaluateMenu extends WorkspaceMenu {

	// log
	private static Logger m_log = LogManager.getLogger(ScatterPlotEvaluateMenu.class);

	// tool bar
	private WorkspaceMainFrame m_parentWindow;

	private JMenuItem m_evaluateCell, m_showServers, m_stopEvaluation;
	private JCheckBoxMenuItem m_evaluateRegression;

	/**
	 * Initialize and create the scatter plot evaluate menu.
	 */
	public ScatterPlotEvaluateMenu(WorkspaceMainFrame parentWindow, ProjectWindow projectWindow, String labelKey,
			HashMap tools) {

		// init class with labels
		super(parentWindow, ResourceManager.getResource(labelKey));

		m_parentWindow = parentWindow;
		// Builds the check box that the listener below reads, so it exists before the menu can
		// first open.
		loadScatterPlotChildren(tools);

		assignMnemonic(this, labelKey);

		addMenuListener(new MenuListener() {

			public void menuSelected(MenuEvent e) {
				// When the active tab is not a scatter plot, the check box keeps its last state.
				Component c = Workspace.getInstance().getActiveProjectWindow().getActiveTab();
				if (!(c instanceof ScatterPlot))
					return;
				ScatterPlot plot = (ScatterPlot) Workspace.getInstance().getActiveProjectWindow().getActiveTab();
				// For example, a plot with a set selected and regression shown gives a checked,
				// enabled item; with no set selected, the item is unchecked and disabled.
				if (plot.hasSetSelected()) {
					m_evaluateRegression.setState(plot.getShouldShowRegression());
					m_evaluateRegression.setEnabled(true);
				} else {
					m_evaluateRegression.setState(false);
					m_evaluateRegression.setEnabled(false);
				}
			}

			public void menuDeselected(MenuEvent e) {
			}

			public void menuCanceled(MenuEvent e) {
			}
		});
	}

	/**
	 * Load the List of Children for this menu
	 * 
	 * @param tools
	 */

	private void loadScatterPlotChildren(HashMap tools) {

		CACheAction tmpAction = new WBEvaluateRegressionAction(m_parentWindow,
				Workspace.getInstance().getActiveProjectWindow(), "WBEVALUATEREGRESSION", "WBEVALUATEREGRESSION_TOOLTIP");

		// The check box takes its text and behaviour from the action; its icon is cleared next so
		// only the check mark shows.
		m_evaluateRegression = new JCheckBoxMenuItem(tmpAction);

		// remove the icon from the menu
		m_evaluateRegression.setIcon(null);

		// Assumes the active tab is a ScatterPlot when the menu is built; the cast throws
		// ClassCastException otherwise.
		ScatterPlot plot = (ScatterPlot) Workspace.getInstance().getActiveProjectWindow().getActiveTab();
		if (plot.hasSetSelected()) {
			m_evaluateRegression.setState(plot.getShouldShowRegression());
		} else {
			m_evaluateRegression.setState(false);
			m_evaluateRegression.setEnabled(false);
		}

		add(m_evaluateRegression);
		assignMnemonic(m_evaluateRegression, "WBEVALUATEREGRESSION");

	}

	/**
	 * Assign a mnemonic to a menu item
	 * 
	 * @param tmpItem
	 * @param labelKey
	 */
	private void assignMnemonic(JMenuItem tmpItem, String labelKey) {
		// A null result leaves the item without a mnemonic.
		Character mne = ResourceManager.getMnemonicChar(labelKey);
		if (mne != null) {
			tmpItem.setMnemonic(mne.charValue());
		}
	}

	/**
	 * Creates a button containing an icon and no text. The size of the button
	 * is determined by the size of the respective icons.
	 */
	private JButton createButton(Action a) {

		final JButton button = new JButton(a);
		// The border is painted only while the pointer is over the button, which gives a flat
		// icon-only button that highlights on hover.
		button.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				button.setBorderPainted(true);
			}

			@Override
			public void mouseExited(MouseEvent e) {
				button.setBorderPainted(false);
			}
		});
		button.setBorder(null);
		button.setBorderPainted(false);
		// hideActionText stops the action's name from appearing as button text.
		button.putClientProperty("hideActionText", Boolean.TRUE);
		button.setText(null);
		return button;
	}

}
