package com.welvitix;

import java.util.ArrayList;
import java.util.List;

/**
 * NewProjectItems collects the files that a job adds to a project, in order.
 */
public class NewProjectItems {

	private final List<NewProjectItem> m_items = new ArrayList<>();

	/**
	 * Adds an item.
	 * 
	 * @param item the item
	 * @param checkDuplicates true to skip an item whose file is already listed
	 *            (bulk imports pass false)
	 * @return true when the item was added
	 */
	public synchronized boolean add(NewProjectItem item, boolean checkDuplicates) {
		if (item == null) {
			return false;
		}
		if (checkDuplicates) {
			for (NewProjectItem existing : m_items) {
				if (existing.getItemFile() != null && existing.getItemFile().equals(item.getItemFile())) {
					return false;
				}
			}
		}
		m_items.add(item);
		return true;
	}

	/** @return the number of items */
	public synchronized int size() {
		return m_items.size();
	}

	/** @return the first item, or null */
	public synchronized NewProjectItem getFirstItem() {
		return m_items.isEmpty() ? null : m_items.get(0);
	}

	/** @return a copy of the items */
	public synchronized List<NewProjectItem> getItems() {
		return new ArrayList<>(m_items);
	}
}
