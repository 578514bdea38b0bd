package com.welvitix.chemicalsample.datadictionary;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Canonical identifier of a table (sample part) of the data dictionary. TableIDs are interned by
 * name so that callers may compare them with ==.
 */
public final class TableID {

	private static final ConcurrentHashMap<String, TableID> s_ids = new ConcurrentHashMap<>();
	private static int s_next = 1;

	private final String m_name;
	private final int m_number;

	private TableID(String name, int number) {
		m_name = name;
		m_number = number;
	}

	/**
	 * Returns the canonical TableID of a table name, making it on first use.
	 * @param name the table name
	 * @return the TableID
	 */
	static synchronized TableID getOrMake(String name) {
		TableID id = s_ids.get(name);
		if (id == null) {
			id = new TableID(name.intern(), s_next++);
			s_ids.put(name, id);
		}
		return id;
	}

	/** @param name a table name @return its TableID or null when none is known */
	static TableID find(String name) {
		return name == null ? null : s_ids.get(name);
	}

	/** @param number a table number @return the TableID with that number, or null */
	static TableID find(int number) {
		for (TableID id : s_ids.values()) {
			if (id.m_number == number) {
				return id;
			}
		}
		return null;
	}

	/** @return the table name (interned) */
	public String getName() {
		return m_name;
	}

	/** @return a small number unique for this table */
	public int getNumber() {
		return m_number;
	}

	@Override
	public int hashCode() {
		return m_number;
	}

	@Override
	public String toString() {
		return m_name;
	}
}
