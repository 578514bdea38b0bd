package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLAction;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Placeholder action for most-recently-used (MRU) menu entries.
 */
public class PLMRUAction extends PLAction {

	/**
	 * Logger for this class
	 */
	private static Logger m_log = LogManager
			.getLogger(PLMRUAction.class);
	private WorkspaceMainFrame m_parentWindow = null;

	/**
	 * 
	 * @param parentWindow WorkspaceMainFrame
	 * @param projectWindow ProjectWindow
	 * @param labelKey String
	 * @param tooltipKey String
	 */
	public PLMRUAction (WorkspaceMainFrame parentWindow,
			ProjectWindow projectWindow, String labelKey,
			String tooltipKey) {
		// projectWindow is accepted but not stored.
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		// Only writes trace entries. Choosing an MRU entry changes no state through this action.
		m_log.trace("actionPerformed() --> Start");

		m_log.trace("actionPerformed() --> End");

	}

}
