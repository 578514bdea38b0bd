/*
 * Menu action tied to a ConformationAnalysis window. The constructor passes the label and tooltip
 * keys to the base action and keeps the window reference until destroy drops it. actionPerformed
 * writes trace log entries at its start and end.
 */
package com.welvitix.workspace.conformationanalysis.actions;

import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.conformationanalysis.ConformationAnalysis;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CAFileRecentFileAction extends CACheAction {

	private static Logger m_log = LogManager.getLogger(CAFileRecentFileAction.class);
	/**
	 * Set to null by destroy, so a disposed action no longer keeps the window reachable.
	 */
	private ConformationAnalysis m_parentWindow;

	public CAFileRecentFileAction(ConformationAnalysis parentWindow, String labelKey, String tooltipKey) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;		
	}

	@Override
	public void destroy() {
		m_parentWindow = null;
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
		m_log.trace("actionPerformed() --> End");
	}
		
}
