package com.welvitix.modelbuilders;

import java.io.File;
import java.util.EventObject;

import com.commonplatform.dataio.Project.ProjectObject;

/**
 * Announces an item made by a model builder: the project location (project or folder) it was
 * saved into and its file.
 */
public class ModelBuilderEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final ProjectObject m_projectObject;
	private final File m_newItem;
	private final Object m_builtObject;
	private final boolean m_open;

	/**
	 * Creates the event.
	 *
	 * @param projectObject the project or project folder the item was saved into (may be null)
	 * @param newItem the file of the new item
	 * @param builtObject the object that was built, if the builder still holds it (may be null)
	 * @param open true if the new item should be opened
	 */
	public ModelBuilderEvent(ProjectObject projectObject, File newItem, Object builtObject, boolean open) {
		super(newItem != null ? newItem : (projectObject != null ? projectObject : ModelBuilderEvent.class));
		m_projectObject = projectObject;
		m_newItem = newItem;
		m_builtObject = builtObject;
		m_open = open;
	}

	/** Returns the file of the new item. */
	public File getNewItem() {
		return m_newItem;
	}

	/** Returns the project or project folder that holds the new item, or null. */
	public ProjectObject getProjectObject() {
		return m_projectObject;
	}

	/** Returns the object that was built, or null. */
	public Object getBuiltObject() {
		return m_builtObject;
	}

	/** Returns true if the new item should be opened. */
	public boolean isOpen() {
		return m_open;
	}
}
