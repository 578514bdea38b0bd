/*
 * A recent-file action bound to a workbook window through its label and tooltip. Its handler
 * writes only the start and end trace entries and opens nothing.
 */
package com.welvitix.workspace.workbook.actions;

import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.workbook.WorkbookWindow;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WBFileRecentFileAction extends CACheAction {
	private static Logger m_log = LogManager.getLogger(WBFileRecentFileAction.class);

	private WorkbookWindow m_parentWindow;

	public WBFileRecentFileAction(WorkbookWindow parentWindow, String labelKey, String tooltipKey) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}

	@Override
	public void destroy() {

		// Releases the window reference so that this action stops holding it.
		m_parentWindow = null;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");

		m_log.trace("actionPerformed() --> End");
	}

}
