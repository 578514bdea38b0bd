/*
 * Asks for a new name and copies the library, through PersonalLibraryUtil.duplicate, into the
 * directory that holds the original. It then adds the copy as a sibling node under the selected
 * node's parent.
 */
package com.welvitix.workspace.md.potential.editor;

import com.welvitix.workspace.md.Library;
import com.welvitix.workspace.md.PersonalLibraryUtil;
import com.welvitix.workspace.md.dialog.PotentialTreeModel;
import com.welvitix.workspace.md.dialog.PotentialTreeNode;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;

public class DuplicatePersonalLibraryAction extends AbstractAction {
	
	private static final long serialVersionUID = 1L;
	
	private Library library;
	private JTree tree;
	private TreeNode selectedNode;
	
	public DuplicatePersonalLibraryAction(JTree tree, TreeNode selectedNode, Library library) {
		super("Duplicate Library");
		putValue(SHORT_DESCRIPTION, "Make a copy of the selected library");
		this.library = library;
		this.tree = tree;
		this.selectedNode = selectedNode;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		
		// The current name is prefilled. Cancel returns null and ends the action.
		String newName = JOptionPane.showInputDialog(tree, "Provide new name:", library.toString());
		if (newName != null) {
			// Keeping the same name counts as no change, so nothing is copied and no message
			// appears.
			if (!newName.equals(library.toString())) {
				try {
					Library duplicate = PersonalLibraryUtil.duplicate(library, 
							library.getPath().getParentFile(), newName);
					// The selected node's parent must be a PotentialTreeNode. The copy is added
					// there, next to the original.
					PotentialTreeNode parentNode = (PotentialTreeNode) selectedNode.getParent();
					((PotentialTreeModel) tree.getModel()).addLibraryNode(parentNode, duplicate);
				} catch (IOException ioe) {
					JOptionPane.showMessageDialog(tree, "Error occured during duplicate:\n" + 
							ioe.getLocalizedMessage(), "Duplicate Library", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
		
	}
	
}
