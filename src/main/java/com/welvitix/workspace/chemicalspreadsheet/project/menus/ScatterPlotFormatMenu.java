/*
 * Builds the format menu for a scatter plot tab, with a point-label submenu of six check boxes,
 * one for each labelling style. Each item's position in the submenu is the style number it sends
 * to the active plot through setSelectedPointStyle. Each time the menu opens, a menu listener uses
 * the same numbering to check the item that matches selectedPointStyle. It also enables the items
 * only when the plot has a set selected.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.menus;

import com.welvitix.ResourceManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.ScatterPlot;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.menus.WorkspaceMenu;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Workspace Format Menu Bar.
 */
public class ScatterPlotFormatMenu extends WorkspaceMenu {

	// log
	private static Logger m_log = LogManager.getLogger(ScatterPlotFormatMenu.class);

	private WorkspaceMainFrame m_parentWindow;

	private JMenu m_digitsMenu = new JMenu(ResourceManager.getResource("DIGITS_AFTER_DECIMAL"));
	private JMenu m_fontMenu = new JMenu(ResourceManager.getResource("FONT"));
	private JMenu m_sizeMenu = new JMenu(ResourceManager.getResource("SIZE"));
	private JMenu m_styleMenu = new JMenu(ResourceManager.getResource("STYLE"));
	/**
	 * Holds the point-label check boxes; their index order is the style numbering shared with the
	 * plot.
	 */
	private JMenu m_noteStyleMenu = new JMenu(ResourceManager.getResource("POINT"));

	/**
	 * Initialize and create the scatter plot format menu.
	 */
	public ScatterPlotFormatMenu(WorkspaceMainFrame parentWindow, ProjectWindow projectWindow, String labelKey,
			HashMap tools) {

		// init class with labels
		super(parentWindow, ResourceManager.getResource(labelKey));

		m_parentWindow = parentWindow;

		assignMnemonic(this, labelKey);

		loadScatterPlotChildren();

		addMenuListener(new MenuListener() {
			public void menuCanceled(MenuEvent e) {
			}

			public void menuDeselected(MenuEvent e) {
			}

			public void menuSelected(MenuEvent e) {
				Workspace.getInstance().getActiveProjectWindow().getActiveTab();
				// Assumes the active tab is a ScatterPlot; the cast throws otherwise.
				ScatterPlot plot = (ScatterPlot) Workspace.getInstance().getActiveProjectWindow().getActiveTab();
				int style = plot.selectedPointStyle();
				// For example, if selectedPointStyle returns 1, only the X-Value item is checked;
				// a value outside 0 to 5 leaves every item unchecked.
				for (int i = 0; i < m_noteStyleMenu.getItemCount(); i++) {
					m_noteStyleMenu.getItem(i).setSelected(i == style);
					m_noteStyleMenu.getItem(i).setEnabled(plot.hasSetSelected());
				}
			}

		});

	}

	/**
	 * Load the List of Children for scatter plot
	 */
	private void loadScatterPlotChildren() {

		// Labels and tool tips are matched by index, so both arrays must keep the same length and
		// order, and that order fixes the style numbers.
		String[] pointTypes = { "Number", "X-Value", "Y-Value", "Value Pairs", "Name", "None" };

		String[] toolTips = { "Label selected points with index", "Label selected points with X-value",
				"Label selected points with Y-value", "Label selected points with X/Y values",
				"Label selected points with name", "Remove labels for selected points" };

		for (int i = 0; i < pointTypes.length; i++) {
			// A final copy of the index lets the anonymous action capture it. Choosing Name, at
			// index 4, calls setSelectedPointStyle(4).
			final int number = i;

			// The action has no name, so the text and tool tip are set on the item after it is
			// added.
			JMenuItem pointType = m_noteStyleMenu.add(new JCheckBoxMenuItem(new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent e) {
					ScatterPlot plot = (ScatterPlot) Workspace.getInstance().getActiveProjectWindow().getActiveTab();
					plot.setSelectedPointStyle(number);
				}
			}));

			pointType.setText(pointTypes[number]);

			pointType.setToolTipText(toolTips[number]);
		}

		add(m_noteStyleMenu);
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
		// The border shows only while the pointer is over the button.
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
		// hideActionText keeps the action's name off the button, so the button shows only its
		// icon.
		button.putClientProperty("hideActionText", Boolean.TRUE);
		button.setText(null);
		return button;
	}
}
