package com.welvitix.ui;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * A tree whose nodes can be dragged and dropped within it; the drag and drop itself is done by
 * an {@link AbstractTreeTransferHandler} built on the tree.
 */
public class DNDTree extends JTree {

	private static final long serialVersionUID = 1L;

	/**
	 * @param root the root node of the tree
	 */
	public DNDTree(DefaultMutableTreeNode root) {
		super(new DefaultTreeModel(root));
		setAutoscrolls(true);
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	}
}
