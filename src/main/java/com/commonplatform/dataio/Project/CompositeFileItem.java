package com.commonplatform.dataio.Project;

import java.io.File;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A folder of a project. Its items are the files and folders inside it on disk (hidden files,
 * the project index and spreadsheet internal folders are left out).
 */
public class CompositeFileItem extends ProjectItem {

	/** @param folder the folder */
	public CompositeFileItem(File folder) {
		super(folder);
	}

	/** True. */
	@Override
	public boolean isFolder() {
		return true;
	}

	/** The files and folders inside, read from disk. */
	@Override
	public SortedSet<ProjectObject> getItems() {
		SortedSet<ProjectObject> items = new TreeSet<ProjectObject>();
		File[] files = m_file.listFiles();
		if (files == null) {
			return items;
		}
		for (File f : files) {
			if (f.isHidden() || f.getName().startsWith(".") || f.getName().equals(Project.INDEX_FILE)
					|| ChemicalSpreadsheetItem.isInternalFolder(f)) {
				continue;
			}
			items.add(f.isDirectory() ? new CompositeFileItem(f) : new ProjectItem(f));
		}
		return items;
	}

	/**
	 * Adds a file to the folder: a file outside the folder is copied in.
	 *
	 * @return the item of the file in the folder
	 */
	@Override
	public ProjectItem addItem(File file) {
		File target = file.getAbsoluteFile();
		if (!m_file.equals(target.getParentFile())) {
			target = new File(m_file, file.getName());
			try {
				if (file.isDirectory()) {
					org.apache.commons.io.FileUtils.copyDirectory(file, target);
				} else {
					org.apache.commons.io.FileUtils.copyFile(file, target);
				}
			} catch (java.io.IOException ioe) {
				throw new com.welvitix.CACheException("Cannot add " + file + " to " + getName() + ": " + ioe.getMessage(), ioe);
			}
		}
		setModified(true);
		return target.isDirectory() ? new CompositeFileItem(target) : new ProjectItem(target);
	}
}
