package com.commonplatform.dataio.Project;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.CACheException;

/**
 * A project: a folder whose files and sub-folders are its items, with an index file
 * (project.xml, a properties file in XML form) that holds the project's settings. A project can
 * also be a zip archive of such a folder; archived projects are read-only. A locked project
 * refuses new items.
 */
public class Project extends CompositeFileItem {

	private static final Logger logger = LogManager.getLogger(Project.class);

	/** Name of the index file inside the project folder. */
	public static final String INDEX_FILE = "project.xml";

	/** Index key of the lock flag. */
	public static final String KEY_LOCKED = "locked";

	/** Index key of the project name. */
	public static final String KEY_NAME = "name";

	/** The project's settings. */
	protected final Properties m_index = new Properties();

	/** @param folder the project folder or archive */
	protected Project(File folder) {
		super(folder);
	}

	/**
	 * Opens a project folder or archive.
	 *
	 * @param path the folder (or the archive)
	 * @param parent the component that reports problems, may be null
	 * @return the project
	 * @throws CACheException when the path is not a project
	 */
	public static Project open(String path, Component parent) {
		if (!isValid(path)) {
			throw new CACheException("Not a project: " + path);
		}
		Project project = new Project(new File(path));
		project.readIndex();
		return project;
	}

	/**
	 * Makes a project of a folder, writing its index when it has none.
	 *
	 * @param path the folder (created when missing)
	 * @param readOnly true to leave the folder untouched (no index is written)
	 * @return the project
	 * @throws IOException when the folder cannot be created or the index written
	 */
	public static Project createFromPath(String path, boolean readOnly) throws IOException {
		File folder = new File(path);
		if (!folder.exists() && !folder.mkdirs()) {
			throw new IOException("Cannot create the project folder " + path);
		}
		if (!folder.isDirectory()) {
			throw new IOException("Not a folder: " + path);
		}
		Project project = new Project(folder);
		project.readIndex();
		if (!readOnly && !new File(folder, INDEX_FILE).exists()) {
			project.save();
		}
		return project;
	}

	/** True for an existing folder, or a zip archive of a project. */
	public static boolean isValid(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		return file.isDirectory() || (file.isFile() && file.getName().toLowerCase().endsWith(".zip"));
	}

	/** Reads the index when there is one. */
	protected void readIndex() {
		if (isArchived()) {
			try (ZipFile zip = new ZipFile(m_file)) {
				ZipEntry entry = zip.getEntry(INDEX_FILE);
				if (entry != null) {
					try (InputStream in = zip.getInputStream(entry)) {
						m_index.loadFromXML(in);
					}
				}
			} catch (IOException ioe) {
				logger.warn("Cannot read the index of {}", m_file, ioe);
			}
			return;
		}
		File index = new File(m_file, INDEX_FILE);
		if (index.exists()) {
			try (InputStream in = new FileInputStream(index)) {
				m_index.loadFromXML(in);
			} catch (IOException ioe) {
				logger.warn("Cannot read {}", index, ioe);
			}
		}
	}

	/**
	 * Writes the index.
	 *
	 * @throws IOException when the project is archived or the index cannot be written
	 */
	public void save() throws IOException {
		if (isArchived()) {
			throw new IOException("The archived project " + getName() + " is read-only");
		}
		m_file.mkdirs();
		if (m_index.getProperty(KEY_NAME) == null) {
			m_index.setProperty(KEY_NAME, getName());
		}
		try (OutputStream out = new FileOutputStream(new File(m_file, INDEX_FILE))) {
			m_index.storeToXML(out, "WELVITIX project");
		}
		setModified(false);
	}

	/** True: a project. */
	@Override
	public boolean isProject() {
		return true;
	}

	/** True when the project is a zip archive. */
	@Override
	public boolean isArchived() {
		return m_file.isFile() && m_file.getName().toLowerCase().endsWith(".zip");
	}

	/** True when the project refuses new items: locked in its index, or not writable. */
	public boolean isLocked() {
		return Boolean.parseBoolean(m_index.getProperty(KEY_LOCKED, "false")) || (!isArchived() && !m_file.canWrite());
	}

	/** Locks or unlocks the project (written by save). */
	public void setLocked(boolean locked) {
		m_index.setProperty(KEY_LOCKED, Boolean.toString(locked));
		setModified(true);
	}

	/** Items of a folder, or of the archive's entries for an archived project. */
	@Override
	public SortedSet<ProjectObject> getItems() {
		if (!isArchived()) {
			return super.getItems();
		}
		SortedSet<ProjectObject> items = new TreeSet<ProjectObject>();
		try (ZipFile zip = new ZipFile(m_file)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				String name = entries.nextElement().getName();
				if (name.endsWith("/") || name.equals(INDEX_FILE)) {
					continue;
				}
				items.add(new ProjectItem(new File(m_file, name)));
			}
		} catch (IOException ioe) {
			logger.warn("Cannot list {}", m_file, ioe);
		}
		return items;
	}

	/** Every item of the project, folders and their contents included. */
	public SortedSet<ProjectObject> getAllItems() {
		SortedSet<ProjectObject> all = new TreeSet<ProjectObject>();
		collect(this, all);
		return all;
	}

	private static void collect(ProjectObject object, SortedSet<ProjectObject> all) {
		SortedSet<ProjectObject> items = object.getItems();
		if (items == null) {
			return;
		}
		for (ProjectObject item : items) {
			all.add(item);
			if (item.isFolder() && item != object) {
				collect(item, all);
			}
		}
	}

	/** True when a file lies in the project (at any depth). */
	public boolean contains(String path) {
		return getItem(path) != null;
	}

	/** The item of a file (path absolute or relative to the project), or null. */
	public ProjectObject getItem(String path) {
		File file = new File(path);
		if (!file.isAbsolute()) {
			file = new File(m_file, path);
		}
		return getItem(file);
	}

	/** Adds a file; refused for archived and locked projects. */
	@Override
	public ProjectItem addItem(File file) {
		if (isArchived() || isLocked()) {
			throw new CACheException("The project " + getName() + " does not accept new items");
		}
		return super.addItem(file);
	}

	/** The project's folder (or archive) path. */
	@Override
	public String getPath() {
		return super.getPath();
	}
}
