package com.welvitix.treemodel;

import com.commonplatform.dataio.Project.ProjectItem;

/**
 * A node of a file of a project.
 */
public class ProjectItemNode extends DefaultProjectTreeNode {

	private static final long serialVersionUID = 1L;

	/**
	 * @param item the file
	 */
	public ProjectItemNode(ProjectItem item) {
		super(item, false, null);
	}

	/**
	 * @param item the item
	 * @param allowsChildren true for folders
	 * @param filter the filter of the children, or null
	 */
	protected ProjectItemNode(ProjectItem item, boolean allowsChildren, IProjectObjectFilter filter) {
		super(item, allowsChildren, filter);
	}
}
