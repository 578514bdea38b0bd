package com.welvitix.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.welvitix.WELVITIXPreferences;

/**
 * ListPreference is a short list of texts (most recent first, without
 * duplicates, at most a given size) kept in the preferences under a key, one
 * entry a line.
 */
public class ListPreference {

	private final int m_scope;

	private final String m_key;

	private final int m_maxSize;

	private final List<String> m_elements = new ArrayList<>();

	/**
	 * Reads the list from the preferences.
	 * 
	 * @param scope the preference scope (see WELVITIXPreferences.SYSTEM / USER)
	 * @param key the preference key
	 * @param maxSize the largest number of entries
	 */
	public ListPreference(int scope, String key, int maxSize) {
		m_scope = scope;
		m_key = key;
		m_maxSize = Math.max(1, maxSize);
		String stored = WELVITIXPreferences.getPreference(key, scope);
		if (stored != null) {
			for (String line : stored.split("\n")) {
				if (!line.isEmpty() && !m_elements.contains(line) && m_elements.size() < m_maxSize) {
					m_elements.add(line);
				}
			}
		}
	}

	/**
	 * Puts an entry first (moving it when present); the oldest entries beyond the
	 * size are dropped.
	 * 
	 * @param element the entry
	 */
	public synchronized void addFirst(String element) {
		if (element == null || element.isEmpty() || element.indexOf('\n') >= 0) {
			return;
		}
		m_elements.remove(element);
		m_elements.add(0, element);
		while (m_elements.size() > m_maxSize) {
			m_elements.remove(m_elements.size() - 1);
		}
	}

	/**
	 * Puts an entry first, as {@link #addFirst(String)}, and stores the list.
	 * 
	 * @param element the entry
	 */
	public void addElement(String element) {
		addFirst(element);
		updatePreferences();
	}

	/**
	 * Removes an entry.
	 * 
	 * @param element the entry
	 */
	public synchronized void removeElement(String element) {
		m_elements.remove(element);
	}

	/**
	 * Removes every entry.
	 */
	public synchronized void removeAll() {
		m_elements.clear();
	}

	/** @return the number of entries */
	public synchronized int getSize() {
		return m_elements.size();
	}

	/** @return the entries, most recent first */
	public synchronized String[] toArray() {
		return m_elements.toArray(new String[0]);
	}

	/** @return an iterator over a copy of the entries, most recent first */
	public synchronized Iterator<String> getElementIterator() {
		return new ArrayList<>(m_elements).iterator();
	}

	/**
	 * Stores the list in the preferences.
	 */
	public synchronized void updatePreferences() {
		WELVITIXPreferences.setPreference(m_key, String.join("\n", m_elements), m_scope);
	}
}
