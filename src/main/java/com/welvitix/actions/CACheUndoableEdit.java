package com.welvitix.actions;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Base of the undoable edits of the workspace. Subclasses override {@link #undo()} and
 * {@link #redo()} (without calling this class), so the edit stays undoable and redoable as long
 * as it is alive; the undo manager keeps the order. The presentation name is the label given to
 * the constructor, unless a subclass overrides it.
 */
public class CACheUndoableEdit extends AbstractUndoableEdit {

	private static final long serialVersionUID = 1L;

	/** False once the edit has died. */
	private boolean m_alive = true;

	/** Name shown in the Undo and Redo menu items. */
	private String m_presentationName;

	/**
	 * Creates an edit with an empty presentation name.
	 */
	public CACheUndoableEdit() {
		this("");
	}

	/**
	 * @param presentationName name shown in the Undo and Redo menu items
	 */
	public CACheUndoableEdit(String presentationName) {
		m_presentationName = presentationName == null ? "" : presentationName;
	}

	@Override
	public void undo() throws CannotUndoException {
		if (!m_alive) {
			throw new CannotUndoException();
		}
	}

	@Override
	public void redo() throws CannotRedoException {
		if (!m_alive) {
			throw new CannotRedoException();
		}
	}

	@Override
	public boolean canUndo() {
		return m_alive;
	}

	@Override
	public boolean canRedo() {
		return m_alive;
	}

	@Override
	public void die() {
		super.die();
		m_alive = false;
	}

	/**
	 * @return true while the edit has not died
	 */
	public boolean isAlive() {
		return m_alive;
	}

	@Override
	public String getPresentationName() {
		return m_presentationName;
	}
}
