package com.welvitix.workspace;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Undo manager of a text window: consecutive typing on one line is merged into one compound
 * edit, so that one undo removes a word or a run of characters instead of one character. A new
 * compound edit starts when the caret jumps, a line ends or the edit kind changes (insert,
 * remove). Ctrl+Z and Ctrl+Y are bound on the text area.
 */
public class CompoundTextUndoManager extends UndoManager {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LogManager.getLogger(CompoundTextUndoManager.class);

	private final JTextArea m_textArea;

	/** The edit being merged into; null when the next edit starts a new one. */
	private CompoundEdit m_compoundEdit;

	/** Caret position expected after the last edit. */
	private int m_lastOffset = -1;

	/** Line of the last edit. */
	private int m_lastLine = -1;

	/** Type of the last edit (insert or remove). */
	private DocumentEvent.EventType m_lastType;

	/**
	 * Registers the manager on the text area's document and binds the undo and redo keys.
	 * @param textArea the text area whose edits are recorded
	 */
	public CompoundTextUndoManager(JTextArea textArea) {
		m_textArea = textArea;
		m_textArea.getDocument().addUndoableEditListener(this);
		int mask = InputEvent.CTRL_DOWN_MASK;
		m_textArea.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, mask), "CompoundUndo");
		m_textArea.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, mask), "CompoundRedo");
		m_textArea.getActionMap().put("CompoundUndo", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				if (canUndo()) {
					undo();
				}
			}
		});
		m_textArea.getActionMap().put("CompoundRedo", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				if (canRedo()) {
					redo();
				}
			}
		});
	}

	@Override
	public synchronized void undoableEditHappened(UndoableEditEvent e) {
		UndoableEdit edit = e.getEdit();
		int offset = m_textArea.getCaretPosition();
		int line = lineOf(offset);
		DocumentEvent.EventType type = null;
		if (edit instanceof AbstractDocument.DefaultDocumentEvent) {
			AbstractDocument.DefaultDocumentEvent de = (AbstractDocument.DefaultDocumentEvent) edit;
			type = de.getType();
			if (type == DocumentEvent.EventType.CHANGE) {
				// attribute changes go into the current compound edit, if any
				if (m_compoundEdit != null) {
					m_compoundEdit.addEdit(edit);
				} else {
					addEdit(edit);
				}
				return;
			}
			offset = de.getOffset() + (type == DocumentEvent.EventType.INSERT ? de.getLength() : 0);
			line = lineOf(de.getOffset());
		}
		boolean merge = m_compoundEdit != null && type != null && type == m_lastType && line == m_lastLine
				&& isAdjacent(type, offset);
		if (!merge) {
			endCompound();
			m_compoundEdit = new TextCompoundEdit();
			addEdit(m_compoundEdit);
		}
		m_compoundEdit.addEdit(edit);
		m_lastType = type;
		m_lastLine = line;
		m_lastOffset = offset;
	}

	private boolean isAdjacent(DocumentEvent.EventType type, int offset) {
		if (type == DocumentEvent.EventType.INSERT) {
			return offset >= m_lastOffset && offset - m_lastOffset <= 1 + m_textArea.getDocument().getLength();
		}
		// backspace moves left by one, delete keeps the offset
		return offset == m_lastOffset || offset == m_lastOffset - 1;
	}

	private int lineOf(int offset) {
		try {
			return m_textArea.getLineOfOffset(Math.max(0, Math.min(offset, m_textArea.getDocument().getLength())));
		} catch (javax.swing.text.BadLocationException ex) {
			logger.trace(ex);
			return -1;
		}
	}

	private void endCompound() {
		if (m_compoundEdit != null) {
			m_compoundEdit.end();
			m_compoundEdit = null;
		}
	}

	@Override
	public synchronized void undo() throws CannotUndoException {
		endCompound();
		super.undo();
	}

	@Override
	public synchronized void redo() throws CannotRedoException {
		endCompound();
		super.redo();
	}

	@Override
	public synchronized void discardAllEdits() {
		endCompound();
		m_lastOffset = -1;
		m_lastLine = -1;
		m_lastType = null;
		super.discardAllEdits();
	}

	/**
	 * A compound edit that can be undone while it is still open (typing in progress).
	 */
	private class TextCompoundEdit extends CompoundEdit {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean isInProgress() {
			// lets the undo manager treat the open edit as complete
			return false;
		}

		@Override
		public void undo() throws CannotUndoException {
			if (m_compoundEdit == this) {
				end();
				m_compoundEdit = null;
			}
			super.undo();
		}
	}
}
