package com.welvitix.workspace.dialog;

import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;
import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.Test;

import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.plugin.ProcedureStep;
import com.commonplatform.plugin.Procedures;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.install.KnownEngines;
import com.welvitix.workspace.StartedWorkspace;
import com.welvitix.workspace.actions.RunEngineUtility;

/**
 * Dock into Active Site on first use, before its size and place were ever stored, opens
 * the dialog at its default size; a stored size and place are used as they were stored.
 */
public class DockIntoActiveSiteFirstUseTest {

	@Test(timeout = 120000)
	public void opensWithAndWithoutStoredSize() throws Exception {
		StartedWorkspace.get();
		// the settings file the Dock into Active Site item hands to the dialog
		File folder = RunEngineUtility.getProcedureFolder(KnownEngines.FASTDOCK.getName());
		ProcedureStep step = Procedures.parseProcedure(Procedures.findFile(folder, "xml")).getSteps()[0];
		File settings = null;
		for (String file : step.getFiles()) {
			if (settings == null && step.getFileType(file) == IComputeEngine.TransferrableFiles.SETTINGS) {
				settings = new File(folder, file);
			}
		}
		final File settingsFile = settings;
		String stored = WELVITIXPreferences.getDockIntoActiveSiteDialogSizeSettings();
		try {
			WELVITIXPreferences.setDockIntoActiveSiteDialogSizeSettings(null);
			assertEquals(new Rectangle(10, 10, 640, 545), bounds(settingsFile));
			WELVITIXPreferences.setDockIntoActiveSiteDialogSizeSettings("x=30;y=40;width=700;height=20;");
			assertEquals("a height below 50 is raised to 50", new Rectangle(30, 40, 700, 50), bounds(settingsFile));
		} finally {
			WELVITIXPreferences.setDockIntoActiveSiteDialogSizeSettings(stored);
		}
	}

	private static Rectangle bounds(final File settingsFile) throws Exception {
		final Rectangle[] r = new Rectangle[1];
		SwingUtilities.invokeAndWait(() -> {
			DockIntoActiveSite dialog = new DockIntoActiveSite(settingsFile);
			r[0] = dialog.getBounds();
			dialog.dispose();
		});
		return r[0];
	}
}
