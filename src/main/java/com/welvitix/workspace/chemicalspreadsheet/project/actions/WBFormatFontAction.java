/*
 * Font-format action registered with a label and tooltip. When fired, it logs its start and end
 * and looks up the workspace undo manager, but it changes no worksheet and records no edit.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLUndoableAction;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * THIS IS NOT FINISHED.
 */
public class WBFormatFontAction extends PLUndoableAction {

	private static Logger m_log = LogManager.getLogger(WBFormatFontAction.class);

	/** Parent Window */
	private WorkspaceMainFrame m_parentWindow;

	public WBFormatFontAction(WorkspaceMainFrame parentWindow,
			ProjectWindow projectWindow,
			String labelKey,
			String tooltipKey ) {

		super(labelKey,tooltipKey);
		m_parentWindow = parentWindow;
	}

	/**
	 * Handles an Action Event
	 */

	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");

		Workspace.getInstance().getUndoManager();

		m_log.trace("actionPerformed() --> End");
	}

	/**
	 * Both canUndo and canRedo return true whatever the state, while undo and redo only write
	 * trace lines.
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
