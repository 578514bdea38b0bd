/*
 * Swing action for the sample properties view command. When fired, it writes trace log entries
 * marking the start and end of actionPerformed and makes no other change. The constructor stores
 * the parent frame and passes the label and tooltip keys to PLAction.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLAction;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WBViewSamplePropertiesAction extends PLAction {

	/**
	 * m_log is a static Logger for WBViewSamplePropertiesAction.class.
	 */
	private static Logger m_log = LogManager.getLogger(WBViewSamplePropertiesAction.class);
	
	/**
	 * Reference to parent window.
	 */
	private WorkspaceMainFrame m_parentWindow;
	
	/**
	 * Constructor.
	 * 
	 * @param parentWindow
	 * @param projectWindow
	 * @param labelKey
	 * @param tooltipKey
	 */
	public WBViewSamplePropertiesAction(WorkspaceMainFrame parentWindow, ProjectWindow projectWindow, String labelKey, String tooltipKey) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.AbstractAction#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
		
		m_log.trace("actionPerformed() --> End");
	}
}
