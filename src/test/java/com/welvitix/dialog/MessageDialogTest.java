package com.welvitix.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welvitix.WELVITIXPreferences;

import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Test;

/**
 * A message the user asked not to see again is not shown: a cancellable one gives no dialog and a
 * confirmation counts as accepted.
 */
public class MessageDialogTest {

	private static final String KEY = "MessageDialogTest.DontShow";

	@After
	public void tearDown() {
		WELVITIXPreferences.setBooleanPreference(KEY, false, WELVITIXPreferences.USER);
	}

	@Test
	public void suppressedMessagesAreNotShown() {
		WELVITIXPreferences.setBooleanPreference(KEY, true, WELVITIXPreferences.USER);
		assertTrue(MessageDialog.isSuppressed(KEY));
		assertNull(MessageDialog.showCancellableMessage(null, "title", "message", KEY, JOptionPane.WARNING_MESSAGE));
		assertEquals(JOptionPane.OK_OPTION,
				MessageDialog.showConfirmMessage(null, "title", "message", JOptionPane.YES_NO_OPTION, KEY, JOptionPane.QUESTION_MESSAGE));
		MessageDialog.showMessage(null, "title", "message", KEY, JOptionPane.INFORMATION_MESSAGE);
	}

	@Test
	public void messagesWithoutKeyAreNeverSuppressed() {
		assertFalse(MessageDialog.isSuppressed(null));
		WELVITIXPreferences.setBooleanPreference(KEY, false, WELVITIXPreferences.USER);
		assertFalse(MessageDialog.isSuppressed(KEY));
	}
}
