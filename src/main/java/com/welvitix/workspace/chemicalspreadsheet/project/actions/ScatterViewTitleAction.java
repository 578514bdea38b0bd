/*
 * Toggles display of the title on the scatter plot in the active tab of the active project window
 * and repaints it. Nothing happens if that tab is not a ScatterPlot. Exceptions are logged, and
 * the user sees a dialog parented to the main frame.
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

public class ScatterViewTitleAction extends PLAction 	{
	private static Logger m_log = LogManager.getLogger(ScatterViewTitleAction.class);
	
	/**
	 * Used only as the owner of error dialogs; the projectWindow argument is not kept.
	 */
	private WorkspaceMainFrame m_parentWindow;

    public ScatterViewTitleAction(WorkspaceMainFrame parentWindow, ProjectWindow projectWindow, 
	    String labelKey, String tooltipKey) {
	
	super(labelKey, tooltipKey);
	m_parentWindow = parentWindow;
    }
    
    public void actionPerformed(ActionEvent e) {
	
	m_log.trace("actionPerformed() --> Start");
    
	try {
	    // Looked up when the action fires, so the focused tab is always the one changed.
	    Component c = Workspace.getInstance().getActiveProjectWindow().getActiveTab();
	    if (c instanceof ScatterPlot) {
		ScatterPlot scatterPlot = (ScatterPlot) c;
		// The title flag is negated, so two invocations restore the original state.
		scatterPlot.setDisplayTitle(!scatterPlot.isDisplayTitle());
		scatterPlot.repaint();
	    }
	} catch (CACheException cre) {
	    
	    m_log.error("actionPerformed() --> Caught an exception: ", cre);
	    // CACheException presents its own modal; other exceptions show their message under the
	    // ERROR_TITLE_KEY title.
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
