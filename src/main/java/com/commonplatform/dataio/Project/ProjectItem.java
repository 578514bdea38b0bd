package com.commonplatform.dataio.Project;

import java.io.File;
import java.util.SortedSet;

/**
 * A file of a project (a sample, a spreadsheet, a map, a log ...). Subclasses are folders.
 */
public class ProjectItem extends ProjectObject {

	private boolean m_open;

	/** @param path the file */
	public ProjectItem(String path) {
		this(new File(path));
	}

	/** @param file the file */
	public ProjectItem(File file) {
		super(file);
	}

	/** False: a plain file. */
	@Override
	public boolean isFolder() {
		return false;
	}

	/** Null: a plain file holds no items. */
	@Override
	public SortedSet<ProjectObject> getItems() {
		return null;
	}

	/** False for items; projects answer true. */
	public boolean isProject() {
		return false;
	}

	/** True for an item inside an archived (zip) project, and for the archived project itself. */
	public boolean isArchived() {
		for (File f = getFile().getParentFile(); f != null; f = f.getParentFile()) {
			if (f.isFile()) {
				return true;
			}
		}
		return false;
	}

	/** Marks the item as open in a window. */
	public void setOpen(boolean open) {
		m_open = open;
	}

	/** True when the item is open in a window. */
	public boolean isOpen() {
		return m_open;
	}

	/**
	 * Adds a file to this item's folder: for a plain item (a file), the folder holding it, so the
	 * new item lies beside it.
	 *
	 * @return the new item
	 */
	public ProjectItem addItem(File file) {
		return new CompositeFileItem(getFile().getAbsoluteFile().getParentFile()).addItem(file);
	}

	/**
	 * Adds an item, by its file, to this item's folder (see {@link #addItem(File)}).
	 *
	 * @return the new item
	 */
	public ProjectItem addItem(ProjectItem item) {
		return addItem(item.getFile());
	}
}
