package com.welvitix.ui;

import com.welvitix.ResourceManager;

import javax.swing.JComboBox;

/**
 * A combo box of Strings filled from a resource list: the value of the key holds the items
 * separated by '|' (or ','). When the argument is not a key but the list text itself, that text
 * is split the same way.
 */
public class CACheComboBox extends JComboBox<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * @param resourceKey key of a resource list, or the list text itself
	 */
	public CACheComboBox(String resourceKey) {
		super(itemsOf(resourceKey));
	}

	/**
	 * @return the items of a resource list, or of the list text itself
	 */
	static String[] itemsOf(String resourceKey) {
		if (resourceKey == null) {
			return new String[0];
		}
		String[] items = ResourceManager.getResourceList(resourceKey, false);
		if (items.length > 0) {
			return items;
		}
		String sep = resourceKey.contains("|") ? "\\|" : ",";
		String[] parts = resourceKey.split(sep);
		for (int i = 0; i < parts.length; i++) {
			parts[i] = parts[i].trim();
		}
		return parts;
	}
}
