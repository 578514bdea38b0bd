package com.welvitix.workspace.menus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.welvitix.WELVITIXPreferences;

import java.awt.Component;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The Help menu's debug mode item is free until debug mode is turned on in the run, and
 * then stays checked and locked each time the menu opens.
 */
public class HelpMenuDebugModeTest {

	@Test
	public void debugModeLocksItsItem() throws Exception {
		final boolean before = WELVITIXPreferences.isDebugModeEnabled();
		try {
			SwingUtilities.invokeAndWait(() -> {
				WELVITIXPreferences.setDebugModeEnabled(false);
				CACheHelpMenu menu = new CACheHelpMenu();
				JCheckBoxMenuItem item = null;
				for (Component c : menu.getMenuComponents()) {
					if (c instanceof JCheckBoxMenuItem) {
						item = (JCheckBoxMenuItem) c;
					}
				}
				assertNotNull("the debug mode item", item);
				menu.setSelected(true);
				menu.setSelected(false);
				assertTrue(item.isEnabled());
				assertFalse(item.isSelected());

				// what Debug mode stores before its notice
				WELVITIXPreferences.setDebugModeEnabled(true);
				menu.setSelected(true);
				assertTrue(item.isSelected());
				assertFalse("debug mode cannot be turned off in the run", item.isEnabled());
			});
		} finally {
			WELVITIXPreferences.setDebugModeEnabled(before);
		}
	}
}
