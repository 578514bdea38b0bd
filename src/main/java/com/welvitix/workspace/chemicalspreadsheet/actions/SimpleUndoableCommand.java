package com.welvitix.workspace.chemicalspreadsheet.actions;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

/**
 * A plain named undoable command of the chemical spreadsheet. The subclass performs the command
 * itself and overrides {@link #undo()} and {@link #redo()}; this base keeps the name and answers
 * the rest of the {@link UndoableEdit} contract for a single, significant, uncombinable edit.
 */
@SuppressWarnings("serial")
public abstract class SimpleUndoableCommand implements UndoableEdit, java.io.Serializable {

	/** Name shown in the Undo and Redo menu items. */
	protected String m_commandName;

	/** False once the command has died. */
	private boolean m_alive = true;

	/**
	 * @param commandName name shown in the Undo and Redo menu items
	 */
	public SimpleUndoableCommand(String commandName) {
		m_commandName = commandName == null ? "" : commandName;
	}

	@Override
	public abstract void undo() throws CannotUndoException;

	@Override
	public abstract void redo() throws CannotRedoException;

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
		m_alive = false;
	}

	@Override
	public boolean addEdit(UndoableEdit anEdit) {
		return false;
	}

	@Override
	public boolean replaceEdit(UndoableEdit anEdit) {
		return false;
	}

	@Override
	public boolean isSignificant() {
		return true;
	}

	@Override
	public String getPresentationName() {
		return m_commandName;
	}

	@Override
	public String getUndoPresentationName() {
		return "Undo " + getPresentationName();
	}

	@Override
	public String getRedoPresentationName() {
		return "Redo " + getPresentationName();
	}
}
