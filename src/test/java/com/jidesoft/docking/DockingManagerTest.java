package com.jidesoft.docking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.docking.event.DockableFrameListener;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JPanel;

import org.junit.Test;

/**
 * The docking layer: frames shown, hidden and toggled with their events, and layouts saved and
 * loaded by name, as the workspace main frame and the layout menu use them.
 */
public class DockingManagerTest {

	@Test
	public void showHideAndLayouts() throws Exception {
		DockingManager dm = new DockingManager(new JPanel());
		File dir = Files.createTempDirectory("layouts").toFile();
		dm.setLayoutDirectory(dir.getPath());

		DockableFrame explorer = new DockableFrame("Explorer");
		explorer.getContext().setInitSide(DockContext.DOCK_SIDE_WEST);
		DockableFrame procedures = new DockableFrame("Procedures");
		procedures.getContext().setInitSide(DockContext.DOCK_SIDE_SOUTH);
		procedures.getContext().setInitMode(DockContext.STATE_AUTOHIDE);
		final List<String> events = new ArrayList<String>();
		explorer.addDockableFrameListener(new DockableFrameListener() {
			public void dockableFrameShown(DockableFrameEvent e) {
				events.add("shown");
			}

			public void dockableFrameHidden(DockableFrameEvent e) {
				events.add("hidden");
			}
		});
		dm.addFrame(explorer);
		dm.addFrame(procedures);
		assertFalse(explorer.isHidden());
		assertTrue(procedures.isHidden());
		assertEquals(0, dm.getAvailableLayouts().size());

		dm.hideFrame("Explorer");
		dm.toggleFrame("Procedures");
		assertTrue(explorer.isHidden());
		assertFalse(procedures.isHidden());
		assertEquals(Arrays.asList("shown", "hidden"), events);

		dm.saveLayoutData();
		dm.saveLayoutDataAs("mine");
		assertEquals(Arrays.asList(DockingManager.DEFAULT_LAYOUT, "mine"), dm.getAvailableLayouts());

		dm.showFrame("Explorer");
		dm.loadLayoutDataFrom("mine");
		assertTrue(explorer.isHidden());
		assertFalse(procedures.isHidden());

		dm.removeLayout("mine");
		assertEquals(Arrays.asList(DockingManager.DEFAULT_LAYOUT), dm.getAvailableLayouts());
		// a missing layout file puts the frames back at their initial placement
		assertFalse(dm.loadLayoutDataFromFile(new File(dir, "none.layout").getPath()));
		assertFalse(explorer.isHidden());
		assertTrue(procedures.isHidden());
		for (File f : dir.listFiles())
			f.delete();
		dir.delete();
	}
}
