package com.welvitix.workspace.chemicalspreadsheet.actions;

import com.welvitix.workspace.Workspace;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

/**
 * This is the action that redoes an operation that was previously undone.
 * 
 */
public class CACheRedoAction extends PLAction  implements UndoableEditListener {
	/**
	 * Paired undo action. It must be set through setUndoAction before actionPerformed runs,
	 * because every redo refreshes it.
	 */
	private CACheUndoAction m_undoAction;
	/**
	 * Private so that getInstance hands out the single shared action. It starts disabled until the
	 * undo manager reports something to redo.
	 */
	private CACheRedoAction() {
		super("EDIT_REDO", "", "", "EDIT_REDO_TOOLTIP");
		// The accelerator is Z with Shift plus the platform menu shortcut key, which is Ctrl on
		// Windows and Command on macOS.
		putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Z, (Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() + InputEvent.SHIFT_DOWN_MASK)));
		
		setEnabled(false);
	}

	private static CACheRedoAction m_redoAction = null;

	/**
	 * Get the only instance of this class. (Singleton pattern)
	 */
	public static CACheRedoAction getInstance() {
		if (m_redoAction == null) {
			m_redoAction = new CACheRedoAction();
		}
		return m_redoAction;
	}
	/**
	 * Releases the reference to the undo action.
	 */
	public void destroy(){
		// setUndoAction must be called again before the next redo.
		m_undoAction= null;
	}


	/**
	 * Saves the undo action that is updated together with this redo action.
	 */
	public void setUndoAction(CACheUndoAction undoAction) {
		m_undoAction = undoAction;
	}

	/**
	 * The action that redoes the last edit.
	 */

	public void actionPerformed(ActionEvent e) {
		Workspace.getInstance().getUndoManager().redo();
		// Both actions are refreshed because a redo also changes what can be undone.
		updateEnabled();
		m_undoAction.updateEnabled();
	}

	/**
	 * Saves the redo command as enabled or disabled depending on whether the
	 * undoManager can redo.
	 * 
	 *  
	 */

	public void updateEnabled() {

		setEnabled(Workspace.getInstance().getUndoManager().canRedo());
		// The menu text follows the undo manager, so it names the edit that would be redone.
		putValue(Action.NAME, Workspace.getInstance().getUndoManager()
				.getRedoPresentationName());
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.UndoableEditListener#undoableEditHappened(javax.swing.event.UndoableEditEvent)
	 */
	public void undoableEditHappened(UndoableEditEvent event) {
		updateEnabled();
	}
}
