package com.welvitix.workspace.chemicalspreadsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import com.welvitix.workspace.TestWorkspace;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;

/**
 * Find in a spreadsheet note, as the Find dialog calls it (0 means "Not found").
 */
public class PLNoteFindTest {

	@BeforeClass
	public static void application() throws Exception {
		TestWorkspace.setUp();
	}

	@Test
	public void findFromTheStartTellsTheFirstHitFromNone() throws Exception {
		final Object[] seen = new Object[4];
		SwingUtilities.invokeAndWait(() -> {
			ProjectWindow window = new ProjectWindow(new ProjectLeaderView(
					new ProjectLeaderDocument(ProjectLeaderDocument.SubType.SPREADSHEET)), null);
			PLNote note = new PLNote(window, new JEditorPane());
			JEditorPane editor = note.getEditorComponent();
			editor.setText("<html><body>water and more water</body></html>");
			editor.setCaretPosition(0);
			int position = note.findNext("water", null, -1, false, true);
			seen[0] = position;
			seen[1] = editor.getSelectedText();
			position = note.findNext("water", null, position, false, true);
			seen[2] = editor.getSelectedText();
			seen[3] = note.findNext("water", null, position, false, true);
		});
		assertNotEquals("first hit read as not found", 0, seen[0]);
		assertEquals("water", seen[1]);
		assertEquals("water", seen[2]);
		assertEquals(0, seen[3]);
	}

	@Test
	public void findUpwardsMovesToTheEarlierHit() throws Exception {
		final int[] starts = new int[2];
		SwingUtilities.invokeAndWait(() -> {
			ProjectWindow window = new ProjectWindow(new ProjectLeaderView(
					new ProjectLeaderDocument(ProjectLeaderDocument.SubType.SPREADSHEET)), null);
			PLNote note = new PLNote(window, new JEditorPane());
			JEditorPane editor = note.getEditorComponent();
			editor.setText("<html><body>water and more water</body></html>");
			editor.setCaretPosition(editor.getDocument().getLength());
			// Find twice with "search up" picked, as the Find dialog calls it
			int position = note.findNext("water", null, -1, true, true);
			starts[0] = editor.getSelectionStart();
			note.findNext("water", null, position, true, true);
			starts[1] = editor.getSelectionStart();
		});
		assertTrue("the second find up stays on the last water", starts[1] < starts[0]);
	}
}
