package com.welvitix.treemodel;

import com.commonplatform.database.MergedHitList;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The node of a hit list merged from several hit lists.
 */
public class MergedHitListNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	/**
	 * @param hitList the merged hit list
	 */
	public MergedHitListNode(MergedHitList hitList) {
		super(hitList, true);
	}

	/**
	 * @return the merged hit list
	 */
	public MergedHitList getHitList() {
		return (MergedHitList) getUserObject();
	}

	@Override
	public String toString() {
		return getHitList() == null ? "" : String.valueOf(getHitList().getDisplayLabel());
	}
}
