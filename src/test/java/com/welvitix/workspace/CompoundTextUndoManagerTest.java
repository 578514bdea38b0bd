package com.welvitix.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.swing.JTextArea;

import org.junit.Test;

/**
 * Typing in a text window is undone as a whole run, not one character at a time.
 */
public class CompoundTextUndoManagerTest {

	@Test
	public void typingIsUndoneAsOneEdit() {
		JTextArea area = new JTextArea();
		CompoundTextUndoManager undo = new CompoundTextUndoManager(area);
		for (char c : "hello".toCharArray()) {
			area.append(String.valueOf(c));
		}
		assertEquals("hello", area.getText());
		undo.undo();
		assertEquals("", area.getText());
		undo.redo();
		assertEquals("hello", area.getText());
		undo.discardAllEdits();
		assertFalse(undo.canUndo());
	}
}
