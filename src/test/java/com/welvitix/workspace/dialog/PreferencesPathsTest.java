package com.welvitix.workspace.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Edit &gt; Preferences &gt; paths. The dialog shows the stored external editor; Reset
 * empties it and turns OK on, and OK stores the blank path as no editor at all; a missing editor
 * is refused with a message that fits it.
 */
public class PreferencesPathsTest {

	@Test
	public void resetEditorPathIsStoredOnOk() throws Exception {
		final String before = WELVITIXPreferences.getExternalEditorPath();
		final String editor = "/opt/test-editor/bin/edit";
		WELVITIXPreferences.setExternalEditorPath(editor);
		try {
			SwingUtilities.invokeAndWait(() -> {
				PathSettingsDialog dialog = new PathSettingsDialog(null, false);
				try {
					JTextField field = findField(dialog.getContentPane(), editor);
					assertNotNull("the stored editor is shown", field);
					AbstractButton ok = findButton(dialog.getContentPane(), ResourceManager.getString("BUTTON_OK"));
					assertFalse("nothing changed yet", ok.isEnabled());
					findButton(field.getParent(), ResourceManager.getString("BUTTON_RESET")).doClick();
					assertEquals("", field.getText());
					assertTrue(ok.isEnabled());
					ok.doClick();
					assertFalse(dialog.isCancelled());
				} finally {
					dialog.dispose();
				}
			});
			assertNull("a blank editor path means none", WELVITIXPreferences.getExternalEditorPath());
		} finally {
			WELVITIXPreferences.setExternalEditorPath(before);
		}
	}

	/**
	 * Edit &gt; Preferences &gt; Periodic table: closing the dialog with the window's close
	 * control is a Cancel, so the action restores the element settings instead of writing them.
	 */
	@Test(timeout = 60000)
	public void periodicTableSettingsClosedByTheWindowIsCancelled() throws Exception {
		final PeriodicTableSettings[] dialog = new PeriodicTableSettings[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new PeriodicTableSettings(null));
		SwingUtilities.invokeLater(() -> dialog[0].setVisible(true));
		while (!dialog[0].isShowing()) {
			Thread.sleep(50);
		}
		SwingUtilities.invokeAndWait(() -> dialog[0].dispatchEvent(new WindowEvent(dialog[0], WindowEvent.WINDOW_CLOSING)));
		while (dialog[0].isShowing()) {
			Thread.sleep(50);
		}
		assertTrue(dialog[0].wasCancelled());
	}

	@Test(timeout = 60000)
	public void refusedEditorIsToldAsAProgram() throws Exception {
		final String before = WELVITIXPreferences.getExternalEditorPath();
		final String editor = "/opt/test-editor/bin/edit";
		WELVITIXPreferences.setExternalEditorPath(editor);
		final PathSettingsDialog[] dialog = new PathSettingsDialog[1];
		try {
			SwingUtilities.invokeAndWait(() -> dialog[0] = new PathSettingsDialog(null, false));
			final JTextField field = findField(dialog[0].getContentPane(), editor);
			SwingUtilities.invokeLater(() -> findButton(field.getParent(), ResourceManager.getString("BUTTON_CHANGE")).doClick());
			// the user picks an editor that is not there
			final javax.swing.JFileChooser chooser = (javax.swing.JFileChooser) showing(javax.swing.JFileChooser.class);
			SwingUtilities.invokeAndWait(() -> {
				chooser.setSelectedFile(new java.io.File("/nonexistent/editor"));
				chooser.approveSelection();
			});
			final javax.swing.JOptionPane refusal = (javax.swing.JOptionPane) showing(javax.swing.JOptionPane.class);
			final String message = String.valueOf(refusal.getMessage());
			SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(refusal).dispose());
			assertFalse("the editor's refusal tells of " + message, message.contains("mpiexec"));
			assertEquals(editor, field.getText());
		} finally {
			SwingUtilities.invokeAndWait(() -> dialog[0].dispose());
			WELVITIXPreferences.setExternalEditorPath(before);
		}
	}

	/** @return the first component of this class in a showing window, waiting for it to show */
	private static Component showing(final Class<?> type) throws Exception {
		final Component[] found = new Component[1];
		while (found[0] == null) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				for (java.awt.Window w : java.awt.Window.getWindows()) {
					if (w.isShowing() && found[0] == null) {
						found[0] = find(w, type);
					}
				}
			});
		}
		return found[0];
	}

	private static Component find(Container c, Class<?> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				return child;
			}
			Component inside = child instanceof Container ? find((Container) child, type) : null;
			if (inside != null) {
				return inside;
			}
		}
		return null;
	}

	private static JTextField findField(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof JTextField && text.equals(((JTextField) child).getText())) {
				return (JTextField) child;
			}
			if (child instanceof Container) {
				JTextField f = findField((Container) child, text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private static AbstractButton findButton(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
				return (AbstractButton) child;
			}
			if (child instanceof Container) {
				AbstractButton b = findButton((Container) child, text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}
}
