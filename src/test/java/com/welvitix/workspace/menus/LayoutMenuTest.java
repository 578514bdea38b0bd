package com.welvitix.workspace.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockingManager;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.actions.DefaultLayoutAction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Options &gt; Layouts. Default layout applies the layout shipped in the install folder
 * (at the first start it becomes the profile's default); a layout saved under a name is then
 * offered in the Load and Delete submenus; loading it puts the explorers back as they were
 * saved, and deleting it drops it from the menu.
 */
public class LayoutMenuTest {

	private static final String KEY = "WELVITIXLibraryExplorer";

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@Test
	public void saveLoadDeleteAndDefaultLayouts() throws Exception {
		final String installBefore = WELVITIXPreferences.getCAChePath();
		if (!new File(WELVITIXPreferences.getDefaultLayoutPath()).isFile()) {
			// another test left a stand-in install folder: use the repository's
			WELVITIXPreferences.setCAChePath(new File("install").getAbsolutePath());
		}
		File defaultLayout = new File(WELVITIXPreferences.getDefaultLayoutPath());
		try {
			Assume.assumeTrue("the install folder's default layout", defaultLayout.isFile());
			checkLayouts(defaultLayout);
		} finally {
			if (!installBefore.equals(WELVITIXPreferences.getCAChePath())) {
				WELVITIXPreferences.setCAChePath(installBefore);
			}
		}
	}

	private void checkLayouts(File defaultLayout) throws Exception {
		Properties shipped = new Properties();
		try (InputStream in = new FileInputStream(defaultLayout)) {
			shipped.load(in);
		}
		final boolean shippedHidden = Boolean.parseBoolean(shipped.getProperty("frame." + KEY + ".hidden"));

		SwingUtilities.invokeAndWait(() -> {
			if (Workspace.getInstance() == null) {
				new Workspace();
			}
			DockingManager dm = Workspace.getInstance().getMainFrame().getDockingManager();
			dm.setLayoutDirectory(m_temp.getRoot().getPath());
			try {
				DockableFrame frame = dm.getFrame(KEY);
				if (frame == null) {
					frame = new DockableFrame(KEY);
					dm.addFrame(frame);
				}
				dm.showFrame(KEY);
				// the first start: the install folder's layout becomes the profile's default
				new DefaultLayoutAction().actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, "default"));
				assertEquals(shippedHidden, frame.isHidden());
				assertEquals(Arrays.asList("default"), dm.getAvailableLayouts());

				dm.showFrame(KEY);
				dm.saveLayoutDataAs("Mine"); // what Save layout does with the name typed
				LayoutMenu menu = new LayoutMenu();
				menu.menuSelected(null);
				JMenu load = submenu(menu, "LOAD_LAYOUT_ITEM");
				JMenu delete = submenu(menu, "DELETE_LAYOUT_ITEM");
				assertNotNull("a saved layout is offered", load);
				assertEquals(1, load.getItemCount());
				assertEquals("Mine", load.getItem(0).getText());

				dm.hideFrame(KEY);
				assertTrue(frame.isHidden());
				load.getItem(0).doClick();
				assertFalse("loading the layout shows the explorer again", frame.isHidden());

				delete.getItem(0).doClick();
				assertFalse(dm.getAvailableLayouts().contains("Mine"));
				menu.menuSelected(null);
				assertNull("only the default layout is left", submenu(menu, "LOAD_LAYOUT_ITEM"));
			} finally {
				dm.setLayoutDirectory(null);
			}
		});
	}

	private static JMenu submenu(JMenu menu, String key) {
		String text = ResourceManager.getResource(key);
		for (Component c : menu.getMenuComponents()) {
			if (c instanceof JMenu && text.equals(((JMenuItem) c).getText())) {
				return (JMenu) c;
			}
		}
		return null;
	}
}
