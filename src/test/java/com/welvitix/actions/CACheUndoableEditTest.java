package com.welvitix.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;

import javax.swing.undo.UndoManager;

import org.junit.Test;

/**
 * Edits and undoable actions stay undoable and redoable while alive, even when their undo and redo
 * do not call the base class (as the workspace's edits do).
 */
public class CACheUndoableEditTest {

	private int m_state = 0;

	@Test
	public void editUndoesAndRedoesThroughTheUndoManager() {
		UndoManager manager = new UndoManager();
		m_state = 1;
		manager.addEdit(new CACheUndoableEdit() {
			private static final long serialVersionUID = 1L;

			@Override
			public String getPresentationName() {
				return "Set";
			}

			@Override
			public void undo() {
				m_state = 0;
			}

			@Override
			public void redo() {
				m_state = 1;
			}
		});
		assertTrue(manager.canUndo());
		manager.undo();
		assertEquals(0, m_state);
		assertTrue(manager.canRedo());
		manager.redo();
		assertEquals(1, m_state);
		manager.discardAllEdits();
		assertFalse(manager.canUndo());
	}

	@Test
	public void selectionEditIsNamedByItsLabel() {
		SelectionUndoableEdit edit = new SelectionUndoableEdit("Select All");
		assertEquals("Select All", edit.getPresentationName());
		edit.die();
		assertFalse(edit.canUndo());
	}

	@Test
	public void actionIsAnEditUntilItDies() {
		UndoableCACheAction action = new UndoableCACheAction("Plain label", "Plain tool tip") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				m_state++;
			}
		};
		assertEquals("Plain label", action.getLabel());
		assertEquals("Plain tool tip", action.getToolTip());
		assertEquals("Plain label", action.getPresentationName());
		assertTrue(action.canUndo() && action.canRedo());
		action.die();
		assertFalse(action.canUndo());
		assertFalse(action.isDisableWhenLocked());
	}
}
