/*
 * Undoable action bound to one sequence window, passing its label and tooltip keys to the
 * UndoableCACheAction base and holding the window until destroy() releases it. The handler and the
 * undo and redo hooks each write start and end trace entries, and canUndo and canRedo return true.
 */
package com.welvitix.workspace.sequence.actions;

import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.sequence.SequenceWindow;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SEQOptionsShowToolbarAction extends UndoableCACheAction {
	
	private static Logger m_log = LogManager.getLogger(SEQOptionsShowToolbarAction.class);
	
	private SequenceWindow m_parentWindow;
	
	public SEQOptionsShowToolbarAction(SequenceWindow parentWindow, String labelKey, String tooltipKey) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}
	
	@Override
	public void destroy() {
		m_parentWindow = null;
	}

	@Override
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

	/**
	 * Answers true unconditionally, with no check of earlier undo calls.
	 */
	public boolean canRedo() {
		return true;
	}

	public void redo() {
		m_log.trace("redo() --> Start");
		
		m_log.trace("redo() --> End");
	}

}
