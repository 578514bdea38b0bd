package com.welvitix.workspace;

import java.io.File;

import javax.swing.SwingUtilities;

import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderDocument;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;

/**
 * Test support (not a test): the started workspace as the spreadsheet tests need it, and new
 * spreadsheet windows at a given path, as File &gt; New makes them behind its licence check.
 */
public final class TestWorkspace {

	private TestWorkspace() {
	}

	/**
	 * Starts the program once in this JVM (as {@link StartedWorkspace} does: demo mode, the
	 * startup project open) and lets the spreadsheet offer every engine's
	 * procedures (its "all engines" check box: demo mode licenses none, and runs are refused when
	 * they start).
	 */
	public static synchronized void setUp() throws Exception {
		StartedWorkspace.get();
		com.welvitix.WELVITIXPreferences.setAllEnginesAvailableInSpreadsheet(true);
	}

	/**
	 * Makes a spreadsheet of a sub type whose file is the given one, in a window of the main
	 * frame, as File &gt; New makes it behind its licence check (on the event thread).
	 */
	public static ProjectWindow newSheet(File file, ProjectLeaderDocument.SubType subType) throws Exception {
		final ProjectWindow[] made = new ProjectWindow[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				ProjectLeaderDocument document = (ProjectLeaderDocument) Workspace.getInstance()
						.createNewDocument(Workspace.getProjectLeaderWindowTemplate(subType).getName(), true);
				document.setFilePath(file);
				document.setName(file.getAbsolutePath());
				made[0] = document.getWindow();
				made[0].setTitleAndPath(file.getAbsolutePath(), file.getAbsolutePath());
				// shown and made the active window, as when the user clicks it
				made[0].setVisible(true);
				made[0].setSelected(true);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		return made[0];
	}
}
