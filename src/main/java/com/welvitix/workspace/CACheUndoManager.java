package com.welvitix.workspace;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.window3d.Window3D;
import com.welvitix.workspace.workbook.WorkbookWindow;
import com.welvitix.workspace.workbook.actions.WorkbookUndoableEdit;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The workspace-wide undo manager. The workspace owns one instance; every undoable action
 * registers its edit here through {@link #undoableEditHappened(UndoableEditEvent)}. Listeners
 * (the Undo and Redo menu actions) are told after every change of the history so that they can
 * refresh their enabled state and names. Undo can be switched off (very large samples), in which
 * case new edits are dropped at once.
 */
public class CACheUndoManager extends UndoManager {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LogManager.getLogger(CACheUndoManager.class);

	/** Listeners told after each change of the history. */
	private final List<UndoableEditListener> m_listeners = new CopyOnWriteArrayList<>();

	/** False when undo is switched off: new edits are dropped. */
	private boolean m_enabled = true;

	/**
	 * Creates an empty undo manager with the default limit.
	 */
	public CACheUndoManager() {
		super();
	}

	/**
	 * Makes a deep copy of a whole sample (every part, id and value) to be kept by an undoable
	 * edit as the state before an action.
	 * @param chemicalSample the sample to copy (may be null)
	 * @return the copy, or null when chemicalSample is null
	 */
	public static ChemicalSample copyAll(ChemicalSample chemicalSample) {
		if (chemicalSample == null) {
			return null;
		}
		long start = System.currentTimeMillis();
		ChemicalSample copy = chemicalSample.copyAll();
		logger.debug("copyAll took " + (System.currentTimeMillis() - start) + " ms");
		return copy;
	}

	/**
	 * Adds a listener that is told after each change of the undo history.
	 * @param listener the listener (the Undo or Redo action)
	 */
	public void addUndoableEditListener(UndoableEditListener listener) {
		if (listener != null && !m_listeners.contains(listener)) {
			m_listeners.add(listener);
		}
	}

	/**
	 * Removes a listener added with {@link #addUndoableEditListener(UndoableEditListener)}.
	 * @param listener the listener
	 */
	public void removeUndoableEditListener(UndoableEditListener listener) {
		m_listeners.remove(listener);
	}

	/**
	 * Switches undo on or off. Switching off discards the whole history.
	 * @param enabled false to drop all present and future edits
	 */
	public void setEnabled(boolean enabled) {
		m_enabled = enabled;
		if (!enabled) {
			discardAllEdits();
		}
	}

	/**
	 * @return true when new edits are recorded
	 */
	public boolean isEnabled() {
		return m_enabled;
	}

	/**
	 * Records the edit of the event (or drops it when undo is switched off) and tells the
	 * listeners.
	 */
	@Override
	public void undoableEditHappened(UndoableEditEvent e) {
		if (e == null || e.getEdit() == null) {
			return;
		}
		if (!m_enabled) {
			// The edit owns its sample copy; letting it die frees the copy.
			e.getEdit().die();
			fireChanged(e.getSource());
			return;
		}
		super.undoableEditHappened(e);
		fireChanged(e.getSource());
	}

	@Override
	public synchronized void undo() throws CannotUndoException {
		try {
			super.undo();
		} finally {
			fireChanged(this);
		}
	}

	@Override
	public synchronized void redo() throws CannotRedoException {
		try {
			super.redo();
		} finally {
			fireChanged(this);
		}
	}

	@Override
	public synchronized void discardAllEdits() {
		super.discardAllEdits();
		fireChanged(this);
	}

	/**
	 * Drops the edits that can be neither undone nor redone any more (their document has been
	 * closed).
	 */
	public void discardDeadEdits() {
		synchronized (this) {
			for (int i = edits.size() - 1; i >= 0; i--) {
				UndoableEdit edit = edits.get(i);
				if (!isAlive(edit)) {
					trimEdits(i, i);
				}
			}
		}
		fireChanged(this);
	}

	/**
	 * Drops every edit that holds a reference to a window that is being destroyed.
	 * @param window the window being destroyed
	 */
	public void clearReference(Window3D window) {
		if (window == null) {
			return;
		}
		removeEditsReferring(window, null);
	}

	/**
	 * Drops the edits made in the sample part sheet of a workbook window (their table state
	 * no longer applies, e.g. once the crystal shape is changed).
	 */
	public void clearPartSheetEdits() {
		removeEditsReferring(null, WorkbookWindow.class);
	}

	/**
	 * @return true when the next edit to undo was made in the sample part sheet of a workbook
	 *         window
	 */
	public synchronized boolean canSamplePartSheetUndo() {
		if (!canUndo()) {
			return false;
		}
		UndoableEdit edit = editToBeUndone();
		return edit != null && isPartSheetEdit(edit);
	}

	/**
	 * Removes the edits that refer to the object or to an instance of the class.
	 */
	private void removeEditsReferring(Object target, Class<?> type) {
		boolean removed = false;
		synchronized (this) {
			for (int i = edits.size() - 1; i >= 0; i--) {
				UndoableEdit edit = edits.get(i);
				boolean match = (type == WorkbookWindow.class) ? isPartSheetEdit(edit) : refersTo(edit, target, type);
				if (match) {
					trimEdits(i, i);
					removed = true;
				}
			}
		}
		if (removed) {
			fireChanged(this);
		}
	}

	private static boolean isPartSheetEdit(UndoableEdit edit) {
		return edit instanceof WorkbookUndoableEdit || refersTo(edit, null, WorkbookWindow.class);
	}

	/**
	 * Tells whether an edit keeps a reference (in one of its own fields) to the object or to an
	 * instance of the type, directly or through a window or view it refers to (e.g. the child
	 * window that holds the 3D window).
	 */
	private static boolean refersTo(UndoableEdit edit, Object target, Class<?> type) {
		return refersTo(edit, target, type, 2);
	}

	private static boolean refersTo(Object holder, Object target, Class<?> type, int depth) {
		for (Class<?> c = holder.getClass(); c != null && isOwnClass(c); c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive()) {
					continue;
				}
				try {
					f.setAccessible(true);
					Object value = f.get(holder);
					if (value == null || value == holder) {
						continue;
					}
					if (value == target || (type != null && type.isInstance(value))) {
						return true;
					}
					if (depth > 1 && target != null && isOwnClass(value.getClass())
							&& refersTo(value, target, null, depth - 1)) {
						return true;
					}
				} catch (RuntimeException | IllegalAccessException ex) {
					logger.trace("field " + f.getName() + " not readable: " + ex);
				}
			}
		}
		return false;
	}

	/** @return true for the application's own classes (whose fields may be read) */
	private static boolean isOwnClass(Class<?> c) {
		String name = c.getName();
		return name.startsWith("com.welvitix.") || name.startsWith("com.commonplatform.");
	}

	private static boolean isAlive(UndoableEdit edit) {
		try {
			return edit.canUndo() || edit.canRedo();
		} catch (RuntimeException ex) {
			// An edit whose window or document has gone away fails here.
			return false;
		}
	}

	private void fireChanged(Object source) {
		UndoableEditEvent event = new UndoableEditEvent(source == null ? this : source, editToBeUndone());
		for (UndoableEditListener listener : m_listeners) {
			try {
				listener.undoableEditHappened(event);
			} catch (RuntimeException ex) {
				logger.error("undo listener failed", ex);
			}
		}
	}
}
