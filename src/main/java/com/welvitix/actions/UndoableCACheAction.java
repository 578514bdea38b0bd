package com.welvitix.actions;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

/**
 * Base of the actions whose effect can be undone. The action is itself an {@link UndoableEdit}:
 * subclasses implement {@link #undo()}, {@link #redo()}, {@link #canUndo()} and
 * {@link #canRedo()}; the presentation name is the action's label. {@link #die()} clears
 * {@link #m_alive}, after which the action can no longer be undone or redone.
 */
public abstract class UndoableCACheAction extends CACheAction implements UndoableEdit {

	private static final long serialVersionUID = 1L;

	/** False once the edit has died (dropped from the undo history). */
	protected boolean m_alive = true;

	/**
	 * @param labelKey key (or text) of the label
	 */
	public UndoableCACheAction(String labelKey) {
		super(labelKey);
	}

	/**
	 * @param label the label, already translated
	 * @param unSelectedIcon the icon of the normal state
	 */
	public UndoableCACheAction(String label, Icon unSelectedIcon) {
		super(label, unSelectedIcon);
	}

	/**
	 * @param labelKey key (or text) of the label
	 * @param toolTipKey key (or text) of the tool tip
	 */
	public UndoableCACheAction(String labelKey, String toolTipKey) {
		super(labelKey, toolTipKey);
	}

	/**
	 * @param labelKey key (or text) of the label
	 * @param toolTipKey key (or text) of the tool tip
	 * @param accelerator accelerator character, 0 for none
	 */
	public UndoableCACheAction(String labelKey, String toolTipKey, char accelerator) {
		super(labelKey, toolTipKey, accelerator);
	}

	/**
	 * @param labelKey key (or text) of the label
	 * @param unSelectedIconName image name of the normal state
	 * @param selectedIconName image name of the pressed state
	 * @param toolTipKey key (or text) of the tool tip
	 */
	public UndoableCACheAction(String labelKey, String unSelectedIconName, String selectedIconName, String toolTipKey) {
		super(labelKey, unSelectedIconName, selectedIconName, toolTipKey);
	}

	/**
	 * @param labelKey key (or text) of the label
	 * @param unSelectedIconName image name of the normal state
	 * @param selectedIconName image name of the pressed state
	 * @param toolTipKey key (or text) of the tool tip
	 * @param accelerator accelerator character, 0 for none
	 */
	public UndoableCACheAction(String labelKey, String unSelectedIconName, String selectedIconName, String toolTipKey,
			char accelerator) {
		super(labelKey, unSelectedIconName, selectedIconName, toolTipKey, accelerator);
	}

	/**
	 * Undoes the action. This base refuses when the action has died.
	 */
	public void undo() throws CannotUndoException {
		if (!canUndo()) {
			throw new CannotUndoException();
		}
	}

	/**
	 * @return true while the action is alive
	 */
	public boolean canUndo() {
		return m_alive;
	}

	/**
	 * Redoes the action. This base refuses when the action has died.
	 */
	public void redo() throws CannotRedoException {
		if (!canRedo()) {
			throw new CannotRedoException();
		}
	}

	/**
	 * @return true while the action is alive
	 */
	public boolean canRedo() {
		return m_alive;
	}

	/**
	 * Marks the action dead: it can no longer be undone or redone.
	 */
	public void die() {
		m_alive = false;
	}

	/**
	 * An action never absorbs another edit.
	 */
	public boolean addEdit(UndoableEdit anEdit) {
		return false;
	}

	/**
	 * An action never replaces another edit.
	 */
	public boolean replaceEdit(UndoableEdit anEdit) {
		return false;
	}

	/**
	 * @return true: every action is a significant edit
	 */
	public boolean isSignificant() {
		return true;
	}

	/**
	 * @return the label of the action
	 */
	public String getPresentationName() {
		String label = getLabel();
		return label == null ? "" : label;
	}

	/**
	 * @return "Undo" followed by the label
	 */
	public String getUndoPresentationName() {
		String name = getPresentationName();
		String undo = UIManager.getString("AbstractUndoableEdit.undoText");
		return name.isEmpty() ? undo : undo + " " + name;
	}

	/**
	 * @return "Redo" followed by the label
	 */
	public String getRedoPresentationName() {
		String name = getPresentationName();
		String redo = UIManager.getString("AbstractUndoableEdit.redoText");
		return name.isEmpty() ? redo : redo + " " + name;
	}
}
