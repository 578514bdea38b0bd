/*
 * Deletes the selected folder node's directory and everything under it, and removes the node from
 * the tree model once the directory is gone from disk. It asks for confirmation only when the
 * directory has entries.
 */
package com.welvitix.workspace.md.potential.editor;

import com.welvitix.Util;
import com.welvitix.workspace.md.dialog.PotentialTreeModel;
import com.welvitix.workspace.md.dialog.PotentialTreeNode;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JTree;

public class DeleteFolderAction extends AbstractAction {
	
	private static final long serialVersionUID = 1L;
	
	private JTree tree;
	private PotentialTreeNode selectedNode;
	
	public DeleteFolderAction(JTree tree, PotentialTreeNode selectedNode) {
		super("Delete Folder");
		putValue(SHORT_DESCRIPTION, "Delete a folder and its all content");
		this.tree = tree;
		this.selectedNode = selectedNode;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		
		File folder = selectedNode.getLocation();
		// An empty directory is deleted without a prompt. Any reply other than Yes, including
		// closing the dialog, cancels.
		if (folder.list().length > 0) {
			int reply = JOptionPane.showConfirmDialog(tree, "Selected folder is not empty, continue?", 
					"Delete Folder", JOptionPane.YES_NO_OPTION);
			if (reply != JOptionPane.YES_OPTION) return;
		}
		
		Util.deleteDirectory(folder);
		// Success is judged by whether the directory is still there afterwards, so the tree keeps
		// the node when deletion fails partway.
		if (folder.exists()) {
			JOptionPane.showMessageDialog(tree, "Could not delete directory: " + folder.getAbsolutePath(), 
					"Delete Folder", JOptionPane.ERROR_MESSAGE);
		} else {
			((PotentialTreeModel) tree.getModel()).removeNode(selectedNode);
		}
	}

}
