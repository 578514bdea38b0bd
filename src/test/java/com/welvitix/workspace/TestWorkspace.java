package com.welvitix.workspace;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderDocument;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderView;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;

/**
 * The workspace as the spreadsheet tests need it, without the start dialogs: the install folder
 * of the repository, a temporary user folder and preferences, the main frame and the recent
 * files list; and new spreadsheet windows at a given path, as File &gt; New makes them.
 */
public final class TestWorkspace {

	private TestWorkspace() {
	}

	/** Sets up the workspace once in this JVM. */
	public static synchronized void setUp() throws Exception {
		if (System.getProperty("java.util.prefs.userRoot") == null) {
			System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("wsprefs").toString());
		}
		if (System.getProperty("CACHE_PATH") == null) {
			System.setProperty("CACHE_PATH", new File("install").getAbsolutePath());
		}
		if (System.getProperty("CACHE_USER_PATH") == null) {
			System.setProperty("CACHE_USER_PATH", Files.createTempDirectory("wsuser").toString());
		}
		// the spreadsheet offers every engine's procedures (its "all engines" check box): demo mode
		// licenses none, and runs are refused later, when they start
		com.welvitix.WELVITIXPreferences.setAllEnginesAvailableInSpreadsheet(true);
		if (Workspace.getInstance() == null) {
			new Workspace();
		}
		SwingUtilities.invokeAndWait(() -> {
			if (Workspace.getInstance().getMainFrame().getStatusBar() == null) {
				Workspace.getInstance().getMainFrame().initialize(null);
			}
			new MRUItems(2);
		});
	}

	/**
	 * Makes a spreadsheet window of a sub type whose file is the given one (on the event thread).
	 */
	public static ProjectWindow newSheet(File file, ProjectLeaderDocument.SubType subType) throws Exception {
		final ProjectWindow[] made = new ProjectWindow[1];
		SwingUtilities.invokeAndWait(() -> {
			ProjectLeaderDocument document = new ProjectLeaderDocument(subType);
			made[0] = new ProjectWindow(new ProjectLeaderView(document), null);
			made[0].setTitleAndPath(file.getAbsolutePath(), file.getAbsolutePath());
			document.setFilePath(file);
		});
		return made[0];
	}
}
