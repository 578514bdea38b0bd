package com.welvitix.Explorers.ui;

import java.io.File;
import java.util.EventListener;

/**
 * Told of what happens in a project explorer: projects opened and closed, items clicked, created,
 * renamed, deleted and restored.
 */
public interface ProjectExplorerListener extends EventListener {

	/** A project is displayed. */
	void projectOpen(ProjectExplorerEvent event);

	/** The displayed project is about to be closed. */
	void projectClose(ProjectExplorerEvent event);

	/** An item was clicked once. */
	void itemOnceClicked(ProjectExplorerEvent event);

	/** An item was double-clicked: open it. */
	void itemDoubleClicked(ProjectExplorerEvent event);

	/** An item was added to the project ({@link ProjectExplorerEvent#isDisplay()}: open it). */
	void newItemCreated(ProjectExplorerEvent event);

	/** A file or folder was renamed. */
	void itemRenamed(File oldFile, File newFile);

	/** An item is about to be deleted. */
	void itemDeleting(ProjectExplorerEvent event);

	/** An item was restored from its reference copy. */
	void itemRestored(ProjectExplorerEvent event);
}
