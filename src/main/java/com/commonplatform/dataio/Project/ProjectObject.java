package com.commonplatform.dataio.Project;

import java.io.File;
import java.util.Locale;
import java.util.SortedSet;

import com.welvitix.CACheFileType;
import com.welvitix.DocumentType;

/**
 * Base of everything a project holds: a file or a folder on disk. Objects sort folders first,
 * then by name (ignoring case).
 */
public abstract class ProjectObject implements Comparable<ProjectObject> {

	/** The file or folder. */
	protected File m_file;

	/** True when the object changed since it was last saved. */
	protected boolean m_modified;

	/** @param file the file or folder */
	protected ProjectObject(File file) {
		m_file = file.getAbsoluteFile();
	}

	/** The file or folder. */
	public File getFile() {
		return m_file;
	}

	/** The file name. */
	public String getName() {
		return m_file.getName();
	}

	/** The absolute path. */
	public String getPath() {
		return m_file.getAbsolutePath();
	}

	/** True for folders (and projects). */
	public abstract boolean isFolder();

	/** The objects inside this one, sorted; null for a plain file. */
	public abstract SortedSet<ProjectObject> getItems();

	/**
	 * The object of a file in this one or below, or null.
	 */
	public ProjectItem getItem(File file) {
		SortedSet<ProjectObject> items = getItems();
		if (items == null) {
			return null;
		}
		File target = file.getAbsoluteFile();
		for (ProjectObject item : items) {
			if (item.getFile().equals(target) && item instanceof ProjectItem) {
				return (ProjectItem) item;
			}
			if (item.isFolder() && target.getPath().startsWith(item.getPath() + File.separator)) {
				ProjectItem found = item.getItem(target);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The document type of the file, from its extension, or null. */
	public DocumentType getItemType() {
		if (isFolder()) {
			return null;
		}
		String name = getName().toLowerCase(Locale.ROOT);
		if (CACheFileType.CSF.matches(name)) {
			return DocumentType.MOLECULE;
		}
		if (CACheFileType.CSS.matches(name)) {
			return DocumentType.SPREADSHEET;
		}
		if (CACheFileType.SIM.matches(name)) {
			return DocumentType.MD_MAP;
		}
		if (CACheFileType.MAP.matches(name)) {
			return DocumentType.MAP;
		}
		return null;
	}

	/** Marks the object changed or saved. */
	public void setModified(boolean modified) {
		m_modified = modified;
	}

	/** True when the object changed since it was last saved. */
	public boolean isModified() {
		return m_modified;
	}

	/** Folders first, then by name ignoring case, then by path. */
	@Override
	public int compareTo(ProjectObject other) {
		if (isFolder() != other.isFolder()) {
			return isFolder() ? -1 : 1;
		}
		int c = getName().compareToIgnoreCase(other.getName());
		return c != 0 ? c : getPath().compareTo(other.getPath());
	}

	/** Equal when the files are. */
	@Override
	public boolean equals(Object o) {
		return o instanceof ProjectObject && ((ProjectObject) o).getFile().equals(m_file);
	}

	@Override
	public int hashCode() {
		return m_file.hashCode();
	}

	/** The name. */
	@Override
	public String toString() {
		return getName();
	}
}
