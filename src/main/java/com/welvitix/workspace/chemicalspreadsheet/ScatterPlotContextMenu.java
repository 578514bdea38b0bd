/*
 * Builds a "Point Format" submenu and attaches it, after a separator, to the given popup menu.
 * Each of its items sets the active scatter plot's point style to that item's position in the
 * list.
 */
package com.welvitix.workspace.chemicalspreadsheet;

import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ScatterPlotContextMenu extends JMenu {
	private ProjectWindow m_parentWindow;
	public ScatterPlotContextMenu(JPopupMenu parentMenu, ProjectWindow parentWindow) {
		super("Point Format");
		m_parentWindow = parentWindow;
		
		// The array order is the style code passed on: "Number" sends 0, "Value Pairs" sends 3 and
		// "None" sends 5.
		String[] pointTypes = {"Number", "X-Value", "Y-Value", "Value Pairs", "Name", "None"};
		
			for(int i=0;i <pointTypes.length;i++) {
				// A final copy of i is needed so that each anonymous action captures its own index
				// rather than the loop variable.
				final int number = i;
				JMenuItem pointType = add(new JMenuItem(new AbstractAction(){

					public void actionPerformed(ActionEvent e) {
						// The active tab must be a ScatterPlot when an item fires, or the cast
						// throws.
						ScatterPlot  plot = (ScatterPlot) m_parentWindow.getActiveTab();
						plot.setSelectedPointStyle(number);
					}}));
				pointType.setText(pointTypes[number]);
			}
			parentMenu.addSeparator();
			parentMenu.add(this);
	}
	
}
