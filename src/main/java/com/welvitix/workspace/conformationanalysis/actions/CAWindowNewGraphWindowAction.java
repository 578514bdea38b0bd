package com.welvitix.workspace.conformationanalysis.actions;

import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.conformationanalysis.ConformationAnalysis;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is used in the Window menu when the user wants to open a new graph window
 * to view an existing graph.
 */
public class CAWindowNewGraphWindowAction extends UndoableCACheAction {

	private static Logger m_log = LogManager.getLogger(CAWindowNewGraphWindowAction.class);
	private ConformationAnalysis m_parentWindow;

	public CAWindowNewGraphWindowAction(ConformationAnalysis parentWindow, String labelKey, String tooltipKey) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;		
	}

	@Override
	public void destroy() {
		// Drops the window reference, the only state this action keeps. The action should not be
		// performed afterwards.
		m_parentWindow = null;
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Opens no window and records nothing. The method only logs its start and end.
		m_log.trace("actionPerformed() --> Start");
		Workspace.getInstance().getUndoManager();
		m_log.trace("actionPerformed() --> End");
	}

	/* (non-Javadoc)
	 * @see com.welvitix.actions.UndoableCACheAction#canUndo()
	 */
	public boolean canUndo() {
		// Always true. undo() and redo() below make no change beyond trace logging, so either can
		// be called at any time without effect.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.welvitix.actions.UndoableCACheAction#undo()
	 */
	public void undo() {
		m_log.trace("undo() --> Start");
		m_log.trace("undo() --> End");
	}

	/* (non-Javadoc)
	 * @see com.welvitix.actions.UndoableCACheAction#canRedo()
	 */
	public boolean canRedo() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.welvitix.actions.UndoableCACheAction#redo()
	 */
	public void redo() {
		m_log.trace("redo() --> Start");
		m_log.trace("redo() --> End");
	}
}
