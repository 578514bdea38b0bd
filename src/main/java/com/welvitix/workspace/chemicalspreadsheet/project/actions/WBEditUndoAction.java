/*
 * Menu action for undo that, as shown, only fetches the shared undo manager and writes trace log
 * lines around that call. No undo step is performed here. The constructor passes the label,
 * tooltip and char accelerator to PLUndoableAction and keeps the parent window.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLUndoableAction;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WBEditUndoAction extends PLUndoableAction {

	private static Logger m_log = LogManager.getLogger(WBEditUndoAction.class);

	@SuppressWarnings("unused")
	private WorkspaceMainFrame m_parentWindow;

	/**
	 * Constructor
	 * 
	 * @param parentWindow
	 * @param labelKey
	 * @param tooltipKey
	 */
	public WBEditUndoAction(final WorkspaceMainFrame parentWindow, final ProjectWindow projectWindow,
			final String labelKey, final String tooltipKey, final char accelerator) {
		super(labelKey, tooltipKey, accelerator);
		m_parentWindow = parentWindow;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {

		m_log.trace("actionPerformed() --> Start");
		// The returned manager is not used, so nothing on the undo stack changes when this action
		// fires.
		Workspace.getInstance().getUndoManager();
		m_log.trace("actionPerformed() --> End");
	}

	/**
	 * canUndo and canRedo always return true, and undo and redo only log trace lines, so they
	 * leave the document unchanged.
	 */
	public boolean canUndo() {
		return true;
	}

	public void undo() {
		m_log.trace("undo() --> Start");
		m_log.trace("undo() --> End");
	}

	public boolean canRedo() {
		return true;
	}

	public void redo() {
		m_log.trace("redo() --> Start");
		m_log.trace("redo() --> End");
	}
}
