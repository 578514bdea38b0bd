package com.welvitix.chemicalsample;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A reference from a spreadsheet project to a sample file, by absolute path (and, inside a
 * project, by path relative to the project folder). It tracks whether the sample is open for
 * editing and tells listeners, when editing ends, whether the sample's contents changed
 * (comparing digests).
 */
public class ChemicalSampleReference {

	private String m_absolutePath;
	private String m_relativePath;
	private boolean m_editing;
	private boolean m_locked;
	private String m_digest;
	private final List<CSReferenceListener> m_listeners = new CopyOnWriteArrayList<>();

	/** @param path path of the sample file */
	public ChemicalSampleReference(String path) {
		m_absolutePath = new File(path).getAbsolutePath();
	}

	/**
	 * @param projectDirectory the project folder
	 * @param relativePath path of the sample relative to it
	 */
	public ChemicalSampleReference(File projectDirectory, String relativePath) {
		m_relativePath = relativePath;
		m_absolutePath = new File(projectDirectory, relativePath).getAbsolutePath();
	}

	/** @return the absolute path */
	public String getAbsolutePath() {
		return m_absolutePath;
	}

	/** @param path the new absolute path */
	public void setAbsolutePath(String path) {
		m_absolutePath = new File(path).getAbsolutePath();
	}

	/** @return the absolute path (the key of the reference) */
	public String getPath() {
		return m_absolutePath;
	}

	/** @return the path relative to the project, or null */
	public String getRelativePath() {
		return m_relativePath;
	}

	/**
	 * @param projectDirectory the project folder
	 * @param relativePath path relative to it
	 * @param updateAbsolute recompute the absolute path from the two
	 */
	public void setRelativePath(File projectDirectory, String relativePath, boolean updateAbsolute) {
		m_relativePath = relativePath;
		if (updateAbsolute && projectDirectory != null) {
			m_absolutePath = new File(projectDirectory, relativePath).getAbsolutePath();
		}
	}

	/** @return the file name of the referenced sample, with its suffix */
	public String getName() {
		return new File(m_absolutePath).getName();
	}

	/** @return true when the referenced file exists */
	public boolean referencedFileExists() {
		return new File(m_absolutePath).exists();
	}

	/** @return true while the sample is open for editing */
	public boolean isEditing() {
		return m_editing;
	}

	/**
	 * Starts or ends editing. Ending compares the digest with the one at the start and tells the
	 * listeners.
	 * @param editing the new state
	 * @param digest digest of the sample now (may be null)
	 */
	public void setEditing(boolean editing, String digest) {
		boolean wasEditing = m_editing;
		m_editing = editing;
		if (editing) {
			m_digest = digest;
		} else {
			boolean changed = wasEditing && !Objects.equals(m_digest, digest);
			m_digest = digest;
			for (CSReferenceListener l : m_listeners) {
				l.statusChanged(this, changed);
			}
		}
	}

	/** @return true when the reference may not be changed */
	public boolean isLocked() {
		return m_locked;
	}

	/** @param locked lock the reference */
	public void setLocked(boolean locked) {
		m_locked = locked;
	}

	/** @param l a listener of status changes */
	public void addListener(CSReferenceListener l) {
		if (!m_listeners.contains(l)) {
			m_listeners.add(l);
		}
	}

	/** @param l a listener to remove */
	public void removeListener(CSReferenceListener l) {
		m_listeners.remove(l);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ChemicalSampleReference && ((ChemicalSampleReference) o).m_absolutePath.equals(m_absolutePath);
	}

	@Override
	public int hashCode() {
		return m_absolutePath.hashCode();
	}

	@Override
	public String toString() {
		return m_absolutePath;
	}
}
