/*
 * Deletes a library through PersonalLibraryUtil and, on success, removes its node from the tree
 * model. The library and node are fixed when the action is built.
 */
package com.welvitix.workspace.md.potential.editor;

import com.welvitix.workspace.md.Library;
import com.welvitix.workspace.md.PersonalLibraryUtil;
import com.welvitix.workspace.md.dialog.PotentialTreeModel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;

public class DeletePersonalLibraryAction extends AbstractAction {
	
	private static final long serialVersionUID = 1L;
	
	private Library library;
	private JTree tree;
	private TreeNode selectedNode;
	
	public DeletePersonalLibraryAction(JTree tree, TreeNode selectedNode, Library library) {
		super("Delete Library");
		putValue(SHORT_DESCRIPTION, "Delete the selected library");
		this.library = library;
		this.tree = tree;
		this.selectedNode = selectedNode;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// A null result means success. Any other string is the error text shown to the user, and
		// the node then stays in the tree.
		String errorMessage = PersonalLibraryUtil.delete(library);
		if (errorMessage != null) {
			JOptionPane.showMessageDialog(tree, "Error occured :\n" + errorMessage, 
					"Delete Library", JOptionPane.ERROR_MESSAGE);
		} else {
			((PotentialTreeModel) tree.getModel()).removeNode(selectedNode);
		}
	}
	
}
