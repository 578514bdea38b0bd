package com.welvitix.workspace.chemicalspreadsheet.actions;

import com.welvitix.workspace.Workspace;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

/**
 * This is the action that undoes the last edit.
 * 
 */
public class CACheUndoAction extends PLAction implements UndoableEditListener{
	/**
	 * Paired redo action, refreshed after every undo. It must be set before actionPerformed runs.
	 */
	private CACheRedoAction m_redoAction;
	private CACheUndoAction() {
		// 'Z' becomes the accelerator together with the menu shortcut key, through the char
		// constructor of PLAction.
		super("EDIT_UNDO", "", "", "EDIT_UNDO_TOOLTIP", 'Z');
		setEnabled(false);
	}

	private static CACheUndoAction m_undoAction = null;

	/**
	 * Get the only instance of this class. (Singleton pattern)
	 */
	public static CACheUndoAction getInstance() {
		if (m_undoAction == null) {
			m_undoAction = new CACheUndoAction();
		}
		return m_undoAction;
	}
	
	/**
	 * Saves a redo action to enable or disable together with the undo action
	 * depending on the state of the undoManager
	 * 
	 *  
	 */
	public void setRedoAction(CACheRedoAction redoAction) {
		m_redoAction = redoAction;
	}

	/**
	 * This is the action that undoes the last edit.
	 */
	public void actionPerformed(ActionEvent e) {
		
		
		( Workspace.getInstance().getUndoManager()).undo();
		
		// An undo makes an edit redoable, so the redo action is refreshed too.
		updateEnabled();
		m_redoAction.updateEnabled();
	}

	/**
	 * Saves the undo command as enabled or disabled depending on whether the
	 * undoManager can undo.
	 * 	
	 */

	public void updateEnabled() {

		// Both the enabled state and the label track the shared undo manager.
		setEnabled(Workspace.getInstance().getUndoManager().canUndo());
		
		putValue(Action.NAME, Workspace.getInstance().getUndoManager()
				.getUndoPresentationName());
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.UndoableEditListener#undoableEditHappened(javax.swing.event.UndoableEditEvent)
	 */
	public void undoableEditHappened(UndoableEditEvent event) {
		
		// A new edit changes what can be undone.
		updateEnabled();
	}
}
