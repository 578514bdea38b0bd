/*
 * Toolbar option action for the workbook window. It keeps the parent window until destroy() clears
 * it. When fired, it writes start and end trace messages and changes no window or workspace state.
 */
package com.welvitix.workspace.workbook.actions;

import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.workbook.WorkbookWindow;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WBOptionsShowToolbarAction extends CACheAction
{
	private static Logger m_log = LogManager
			.getLogger(WBOptionsShowToolbarAction.class);

	private WorkbookWindow m_parentWindow;

	public WBOptionsShowToolbarAction(WorkbookWindow parentWindow,
			String labelKey, String tooltipKey) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}

	/**
	 * Call when the window goes away so the action drops its reference.
	 */
	public void destroy() {
		m_parentWindow = null;
	}

	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
		m_log.trace("actionPerformed() --> End");
	}
}
