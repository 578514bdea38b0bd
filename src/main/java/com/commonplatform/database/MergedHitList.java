package com.commonplatform.database;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.commonplatform.idatabase.IDatabaseItem;

/**
 * Hit lists of one or several databases merged into one list (each item once), exportable as a
 * structure-data file.
 */
public class MergedHitList {

	private final String m_label;
	private final List<HitList> m_hitLists = new ArrayList<>();

	/**
	 * @param label the label shown
	 * @param hitLists the lists merged
	 */
	public MergedHitList(String label, List<HitList> hitLists) {
		m_label = label;
		m_hitLists.addAll(hitLists);
	}

	/** @return the label shown in the explorers */
	public String getDisplayLabel() {
		return m_label;
	}

	/** @return the items of all lists, each once, in list order */
	public List<IDatabaseItem> getItems() {
		Set<IDatabaseItem> items = new LinkedHashSet<>();
		for (HitList h : m_hitLists) {
			items.addAll(h.getList().getItems());
		}
		return new ArrayList<>(items);
	}

	/**
	 * Writes the merged items to a file.
	 * @param path the file
	 * @param format "SDF" (the only format)
	 * @return true when the file was written
	 */
	public boolean export(String path, String format) {
		return HitList.export(getItems(), path, format);
	}

	@Override
	public String toString() {
		return m_label;
	}
}
