package com.welvitix.treemodel;

import com.commonplatform.database.HitList;
import com.commonplatform.idatabase.IDatabaseItem;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The node of one hit of a hit list.
 */
public class HitListItemNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	/**
	 * A hit: a database item and the hit list it was found in.
	 */
	public static class Entry {

		private final HitList m_hitList;

		private final IDatabaseItem m_item;

		/**
		 * @param hitList the hit list
		 * @param item the database item
		 */
		public Entry(HitList hitList, IDatabaseItem item) {
			m_hitList = hitList;
			m_item = item;
		}

		/**
		 * @return the database item
		 */
		public IDatabaseItem getItem() {
			return m_item;
		}

		/**
		 * @return the hit list
		 */
		public HitList getHitList() {
			return m_hitList;
		}

		@Override
		public String toString() {
			return m_item == null ? "" : String.valueOf(m_item.getLabel());
		}
	}

	/**
	 * @param hitList the hit list
	 * @param item the database item found
	 */
	public HitListItemNode(HitList hitList, IDatabaseItem item) {
		super(new Entry(hitList, item), false);
	}

	/**
	 * @return the hit
	 */
	public Entry getItem() {
		return (Entry) getUserObject();
	}
}
