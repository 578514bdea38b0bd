package com.welvitix.chemicalsample;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The MD-ME conditions templates offered by the conditions dialog: groups and templates in the
 * order they were added.
 */
public class MEMDConditionsTemplate {

	private final List<MEMDConditionsTemplItem> m_items = new ArrayList<>();

	/** Makes an empty template list. */
	public MEMDConditionsTemplate() {
	}

	/** @param item an entry to append */
	public void addItem(MEMDConditionsTemplItem item) {
		if (item != null) {
			m_items.add(item);
		}
	}

	/** @return the entries in order (read only) */
	public List<MEMDConditionsTemplItem> getItems() {
		return Collections.unmodifiableList(m_items);
	}
}
