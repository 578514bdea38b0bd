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

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Job 59: Edit &gt; Preferences &gt; paths. The dialog shows the stored external editor; Reset
 * empties it and turns OK on, and OK stores the blank path as no editor at all.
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
