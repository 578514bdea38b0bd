/*
 * A JTree that wraps repaint, expandPath and collapsePath between its ModelExplorer's
 * incrementIgnoreSelections and decrementIgnoreSelections calls, so each increment is paired with
 * one decrement.
 */
package com.welvitix.workspace.Explorers.ui;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

class ModelExplorerTree extends JTree {

	private static final long serialVersionUID = 1L;
	private final ModelExplorer modelExplorer;
	
	ModelExplorerTree(ModelExplorer modelExplorer) {
		this.modelExplorer = modelExplorer;
	}
	
	/**
	 * The null check covers a repaint that runs during the JTree constructor, before the final
	 * modelExplorer field has been assigned.
	 */
	@Override
	public void repaint(){
		if ( modelExplorer != null ){
			modelExplorer.incrementIgnoreSelections();
			super.repaint();
			modelExplorer.decrementIgnoreSelections();
		}
		else
			super.repaint();
	}

	@Override
	public void expandPath(TreePath path) {
		modelExplorer.incrementIgnoreSelections();
		super.expandPath(path);
		modelExplorer.decrementIgnoreSelections();
	}

	@Override
	public void collapsePath(TreePath path) {
		modelExplorer.incrementIgnoreSelections();
		super.collapsePath(path);
		modelExplorer.decrementIgnoreSelections();
	}
}
