package com.welvitix.treemodel;

import com.commonplatform.dataio.Project.ProjectItem;

/**
 * A node of a folder of a project; its children are the folder's files and folders.
 */
public class ProjectFolderItemNode extends ProjectItemNode {

	private static final long serialVersionUID = 1L;

	/**
	 * @param folder the folder (not filled yet: call {@link #loadChildren()})
	 * @param filter the filter of the children, or null
	 */
	public ProjectFolderItemNode(ProjectItem folder, IProjectObjectFilter filter) {
		super(folder, true, filter);
	}
}
