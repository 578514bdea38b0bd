/*
 * Workbook action for a new 3D structure window, registered as undoable. It holds the parent
 * window until destroy() clears it. When fired, it looks up the workspace undo manager and writes
 * trace messages. canUndo and canRedo always return true, and undo and redo only log.
 */
package com.welvitix.workspace.workbook.actions;

import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.workbook.WorkbookWindow;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WBWindowNew3DStructureWindowAction extends UndoableCACheAction
{
	private static Logger m_log = LogManager
			.getLogger(WBWindowNew3DStructureWindowAction.class);

	private WorkbookWindow m_parentWindow;

	public WBWindowNew3DStructureWindowAction(WorkbookWindow parentWindow,
			String labelKey, String tooltipKey) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}

	/**
	 * Call when the window goes away so the action no longer references it.
	 */
	public void destroy() {
		m_parentWindow = null;
	}

	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
		Workspace.getInstance().getUndoManager();

		m_log.trace("actionPerformed() --> End");
	}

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
