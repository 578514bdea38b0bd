package com.welvitix.treemodel;

import com.commonplatform.dataio.Project.Project;

/**
 * The node of a project: the root of its tree, filled from the project folder.
 */
public class ProjectNode extends DefaultProjectTreeNode {

	private static final long serialVersionUID = 1L;

	/**
	 * Shows every file and folder of the project.
	 * @param project the project
	 */
	public ProjectNode(Project project) {
		this(project, null);
	}

	/**
	 * @param project the project
	 * @param filter the objects shown, or null for all
	 */
	public ProjectNode(Project project, IProjectObjectFilter filter) {
		super(project, true, filter);
		loadChildren();
	}

	@Override
	public Project getProject() {
		return (Project) getUserObject();
	}
}
