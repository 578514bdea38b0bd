/*
 * Shows or hides the regression line on the scatter plot in the active project tab, following the
 * checked state of the menu check box that fired the event. The wait cursor is set on the main
 * frame before the work and cleared after it. Both catch blocks return normally, so the clearing
 * at the end runs on success and on failure alike. Tabs of any other type are left untouched.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.ScatterPlot;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLUndoableAction;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WBEvaluateRegressionAction extends PLUndoableAction{

	/*
	 *  Logger
	 */
	private static Logger m_log = LogManager.getLogger(WBEvaluateRegressionAction.class);
	/*
	 *  ParentWindow
	 */
	private WorkspaceMainFrame m_parentWindow = null;
	
	public WBEvaluateRegressionAction(WorkspaceMainFrame parentWindow, ProjectWindow projectWindow, String labelKey, String tooltipKey){
		
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}
	
	public void actionPerformed(ActionEvent e){
		
		m_log.trace("actionPerformed() --> Start");
		
		Util.setWaitCursor(Workspace.getInstance().getMainFrame(), true);
		Workspace.getInstance().getUndoManager();
		
		try{
			
			Component activeTab = Workspace.getInstance().getActiveProjectWindow().getActiveTab();
			
			if(activeTab instanceof ScatterPlot){
				ScatterPlot plot = (ScatterPlot)activeTab;
				
				// The event source is cast to JCheckBoxMenuItem, so the action expects to be fired
				// from a check box menu item; any other source raises a ClassCastException that
				// the generic catch reports in an error dialog.
				plot.setShouldShowRegression(((JCheckBoxMenuItem)e.getSource()).getState());
				// Repainting makes the plot redraw at once with the regression line added or
				// removed.
				plot.repaint();
			}			
		}catch(CACheException cre){
			
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			
			cre.showErrorModal(this.m_parentWindow);			
		}catch(Exception cee){
			
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			
			JOptionPane.showMessageDialog(this.m_parentWindow, cee.getMessage(), ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
			
		}
		Util.setWaitCursor(Workspace.getInstance().getMainFrame(), false);
		m_log.trace("actionPerformed() --> End");
	}
	
}
