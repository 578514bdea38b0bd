/*
 * Builds a popup for the clicked tree node. Leaf nodes get rename, duplicate and delete actions
 * for their library; other nodes get create-folder and delete-folder actions.
 */
package com.welvitix.workspace.md.potential.editor;

import com.welvitix.workspace.md.Library;
import com.welvitix.workspace.md.dialog.PotentialTreeNode;

import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class PersonalLibraryContextMenu extends JPopupMenu {
	
	private static final long serialVersionUID = 1L;
	
	public PersonalLibraryContextMenu(JTree parent, TreePath selPath) {
		super();
		// Uses a heavyweight popup window instead of a lightweight component.
		setLightWeightPopupEnabled(false);
		
		PotentialTreeNode currentNode = (PotentialTreeNode) selPath.getLastPathComponent();
		
		if (currentNode.isLeaf()) {
			Library library = (Library) currentNode.getUserObject();
			// A leaf without a library leaves the menu empty.
			if (library == null) return;
			add(new RenamePersonalLibraryAction(parent, currentNode, library));
			add(new DuplicatePersonalLibraryAction(parent, currentNode, library));
			add(new DeletePersonalLibraryAction(parent, currentNode, library));
		} else {
			add(new CreateFolderAction(parent, currentNode));
			add(new DeleteFolderAction(parent, currentNode));
		}
		
	}

}
