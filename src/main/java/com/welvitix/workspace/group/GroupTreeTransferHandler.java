package com.welvitix.workspace.group;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.ui.AbstractTreeTransferHandler;
import com.welvitix.ui.DNDTree;

import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class GroupTreeTransferHandler extends AbstractTreeTransferHandler {
	public GroupTreeTransferHandler(DNDTree tree, int action) {
		super(tree, action, true);
	}

	/**
	 * Only a move of a node onto a sibling or onto its own parent is allowed.
	 */
	public boolean canPerformAction(DNDTree target, DefaultMutableTreeNode draggedNode, int action, Point location) {
		// The drop target is selected to highlight it, and the selection is cleared when the
		// pointer is over no row. Only moves are accepted.
		TreePath pathTarget = target.getPathForLocation(location.x, location.y);
		if (pathTarget == null) {
			target.setSelectionPath(null);
			return false;
		}
		else if (action == DnDConstants.ACTION_MOVE) {
			DefaultMutableTreeNode targetNode = (DefaultMutableTreeNode) pathTarget.getLastPathComponent();
			// The root cannot move, and a node cannot be dropped into its own subtree.
			if (draggedNode.isRoot() || draggedNode.isNodeDescendant(targetNode)) {
				return false;
			}

			if (!draggedNode.getParent().equals(targetNode.getParent())) {
				if (targetNode.equals(draggedNode.getParent())) {
					target.setSelectionPath(pathTarget);
					return true;
				}
				else {
					return false;
				}
			}
			else {
				target.setSelectionPath(pathTarget);
				return true;
			}
		}
		else {
			return false;
		}
	}

	/**
	 * Reorders the dragged atom within its group and stores the new atom order in the groups table.
	 */
	public boolean executeDrop(DNDTree target, DefaultMutableTreeNode draggedNode, DefaultMutableTreeNode newParentNode,
			int action) {
		// draggedNode must be an atom whose parent holds a GroupForTreeModel and whose siblings
		// all hold AtomNames.
		if (action == DnDConstants.ACTION_MOVE) {
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode) draggedNode.getParent();
			// A drop on the parent gives getIndex -1, so index 0. A drop on a sibling gives the
			// slot after it. insert first detaches draggedNode, which shortens the list by one, so
			// the index is lowered by one when draggedNode sits before the target. With a, b, c,
			// dropping a on c gives 3, lowered to 2, and a ends up last.
			int newIndex = parent.getIndex(newParentNode) + 1;
			if (parent.getIndex(draggedNode) < newIndex) {
				newIndex--;
			}
			parent.insert(draggedNode, newIndex);
			GroupForTreeModel group = (GroupForTreeModel) parent.getUserObject();

			Enumeration newList = parent.children();
			PartRefList orderedAtoms = new PartRefList();
			ArrayList<AtomName> newMembers = new ArrayList<AtomName>();
			DefaultMutableTreeNode tmpNode = null;
			AtomName tmpName = null;
			while (newList.hasMoreElements()) {
				tmpNode = (DefaultMutableTreeNode) newList.nextElement();
				tmpName = (AtomName) tmpNode.getUserObject();
				newMembers.add(tmpName);
				orderedAtoms.add(tmpName.getPartRef());
			}
			group.setMembers(newMembers);
			ChemicalSample cs = group.getChemicalSample();
			Groups groupsTable = cs.getGroups();
			// The stored atom list is cleared and then refilled in the tree's new order.
			groupsTable.removeAtomsFromGroup(group.getPartRef());
			groupsTable.putPartRefsInGroup(group.getPartRef(), orderedAtoms);
			return true;

		}
		else {
			return false;
		}
	}

}
