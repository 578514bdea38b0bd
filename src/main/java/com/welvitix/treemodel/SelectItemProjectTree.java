package com.welvitix.treemodel;

import com.commonplatform.dataio.Project.Project;
import com.welvitix.Explorers.ui.ProjectTree;

import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A read-only tree of a project from which one item is picked (dialogs that take a sample or a
 * model from the project).
 */
public class SelectItemProjectTree extends ProjectTree {

	private static final long serialVersionUID = 1L;

	/**
	 * @param project the project shown
	 */
	public SelectItemProjectTree(Project project) {
		super(true);
		setModel(new ProjectTreeModel(new ProjectNode(project)));
		setEditable(false);
		setDragEnabled(false);
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		expandPath(new TreePath(getModel().getRoot()));
	}
}
