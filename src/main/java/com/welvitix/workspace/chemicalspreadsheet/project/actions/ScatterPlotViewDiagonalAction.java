/*
 * Toggles whether the scatter plot in the active tab of the active project window draws its
 * diagonal, then repaints it. If the active tab is not a ScatterPlot, the action does nothing.
 * Failures are logged and reported in a dialog owned by the main frame.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.ScatterPlot;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLAction;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ScatterPlotViewDiagonalAction extends PLAction 	{
	private static Logger m_log = LogManager.getLogger(ScatterPlotViewDiagonalAction.class);
	
	/**
	 * Owns the error dialogs; the projectWindow constructor argument is not kept, so the active
	 * window is looked up again on every action.
	 */
	private WorkspaceMainFrame m_parentWindow;

    public ScatterPlotViewDiagonalAction(WorkspaceMainFrame parentWindow, ProjectWindow projectWindow, 
	    String labelKey, String tooltipKey) {
	
	super(labelKey, tooltipKey);
	m_parentWindow = parentWindow;
    }
    
    public void actionPerformed(ActionEvent e) {
	
	m_log.trace("actionPerformed() --> Start");
    
	try {
	    // The tab is resolved when the action fires, so it follows whichever project window and
	    // tab currently has focus.
	    Component c = Workspace.getInstance().getActiveProjectWindow().getActiveTab();
	    if (c instanceof ScatterPlot) {
		ScatterPlot scatterPlot = (ScatterPlot) c;
		scatterPlot.setDisplayDiagonal(!scatterPlot.isDisplayDiagonal());
		// Repaint so the flipped flag shows at once.
		scatterPlot.repaint();
	    }
	} catch (CACheException cre) {
	    
	    // A CACheException shows its own modal, while any other exception shows its message under
	    // the ERROR_TITLE_KEY title.
	    m_log.error("actionPerformed() --> Caught an exception: ", cre);
	    cre.showErrorModal(m_parentWindow);
	    
	} catch (Exception cee) {
	    
	    m_log.error("actionPerformed() --> Caught an exception: ", cee);
	    
	    JOptionPane.showMessageDialog(
		    		m_parentWindow,
		    		cee.getMessage(),
		    		ResourceManager.getResource("ERROR_TITLE_KEY"),
		    		JOptionPane.ERROR_MESSAGE);
	    
	}
	
	m_log.trace("actionPerformed() --> End");
    }

	
}
