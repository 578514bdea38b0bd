/*
 * Prompts for a name, creates that subdirectory under the selected node's directory, and adds a
 * folder node for it to the tree model. The tree and node are fixed when the action is built, so
 * each selection needs a new action.
 */
package com.welvitix.workspace.md.potential.editor;

import com.welvitix.workspace.md.PotentialLibraries;
import com.welvitix.workspace.md.dialog.PotentialTreeModel;
import com.welvitix.workspace.md.dialog.PotentialTreeNode;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JTree;

public class CreateFolderAction extends AbstractAction {
	
	private static final long serialVersionUID = 1L;
	
	private JTree tree;
	private PotentialTreeNode selectedNode;
	
	public CreateFolderAction(JTree tree, PotentialTreeNode selectedNode) {
		super("Create Folder");
		putValue(SHORT_DESCRIPTION, "Create a folder to group related potential libraries");
		this.tree = tree;
		this.selectedNode = selectedNode;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Cancel returns null. The check below also ignores an empty name.
		String newName = JOptionPane.showInputDialog(tree, "Provide folder name:", "");
		if (! (newName == null || newName.length() == 0) ) {
			
			if (!PotentialLibraries.PERSONAL_LIBRARIES_FOLDER.exists()) {
				PotentialLibraries.PERSONAL_LIBRARIES_FOLDER.mkdirs();
			}
			
			File folder = new File(selectedNode.getLocation(), newName);
			// mkdir runs only when the folder is absent. The check below reads the disk rather
			// than mkdir's result, so a folder that already existed also reaches addFolderNode.
			if (!folder.exists()) folder.mkdir();
			if (!folder.exists()) {
				JOptionPane.showMessageDialog(tree, "Cannot create folder: " + folder.getAbsolutePath(), 
						"Create Folder", JOptionPane.ERROR_MESSAGE);
			} else {
				((PotentialTreeModel) tree.getModel()).addFolderNode(selectedNode, folder);
			}
			
		}
	}

}
