/*
 * Prompts for a new personal library name, prefilled with the library's current text, and passes
 * it to PersonalLibraryUtil.rename; on failure the returned error text is shown, otherwise the
 * tree redraws the selected node.
 */
package com.welvitix.workspace.md.potential.editor;

import com.welvitix.workspace.md.Library;
import com.welvitix.workspace.md.PersonalLibraryUtil;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Action that pops up dialog to rename personal library.
 */
public class RenamePersonalLibraryAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	private Library library;
	private JTree tree;
	private TreeNode selectedNode;

	/**
	 * Initialized action.
	 * @param tree Tree.
	 * @param selectedNode Selected node.
	 * @param library Personal library.
	 */
	public RenamePersonalLibraryAction(JTree tree, TreeNode selectedNode,
			Library library) {
		super("Rename Library");

		putValue(SHORT_DESCRIPTION, "Rename personal library");

		this.library = library;
		this.tree = tree;
		this.selectedNode = selectedNode;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String newName = JOptionPane.showInputDialog(tree,
				"Provide new name:", library.toString());

		// A null result means the prompt was cancelled or closed, so nothing is renamed.
		if (newName == null) 	
			return;

		String errorMessage = PersonalLibraryUtil.rename(library, newName);

		// rename returns null on success and an error text otherwise; the success branch requires
		// the tree's model to be a DefaultTreeModel for the cast.
		if (errorMessage != null) {
			JOptionPane.showMessageDialog(tree, "Error occured during rename:\n" + errorMessage,
					"Rename Library", JOptionPane.ERROR_MESSAGE);
		} else {
			// Updates tree.
			((DefaultTreeModel)tree.getModel()).nodeChanged(selectedNode);
		}
	}
}
