package com.welvitix.treemodel;

import com.commonplatform.database.HitList;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The node of a hit list (the result of a query); its children are the hits.
 */
public class HitListNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	/**
	 * @param hitList the hit list
	 */
	public HitListNode(HitList hitList) {
		super(hitList, true);
	}

	/**
	 * @return the hit list
	 */
	public HitList getHitList() {
		return (HitList) getUserObject();
	}

	@Override
	public String toString() {
		return getHitList() == null ? "" : String.valueOf(getHitList().getDisplayLabel());
	}
}
