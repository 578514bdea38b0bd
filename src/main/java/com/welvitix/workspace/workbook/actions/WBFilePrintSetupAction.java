/*
 * A print-setup action bound to the main frame through its label and tooltip. Its handler writes
 * only the start and end trace entries and changes no state.
 */
package com.welvitix.workspace.workbook.actions;

import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.WorkspaceMainFrame;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WBFilePrintSetupAction extends CACheAction {
	private static Logger m_log = LogManager.getLogger(WBFilePrintSetupAction.class);

	private WorkspaceMainFrame m_parentWindow;

	public WBFilePrintSetupAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}

	@Override
	public void destroy() {

		// Releases the frame reference so that this action stops holding it.
		m_parentWindow = null;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");

		m_log.trace("actionPerformed() --> End");
	}

}
