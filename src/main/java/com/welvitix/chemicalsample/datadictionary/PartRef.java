package com.welvitix.chemicalsample.datadictionary;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Canonical handle of one row (part) of a table: the table's {@link TableID} and the row's
 * persistent id. PartRefs are interned, so the same (table, id) pair always gives the same
 * object; they are usable with ==, as HashMap keys and as IdentityHashMap keys.
 */
public final class PartRef implements Comparable<PartRef> {

	private static final ConcurrentHashMap<Long, PartRef> s_refs = new ConcurrentHashMap<>();

	private final TableID m_tableID;
	private final int m_id;

	private PartRef(TableID tableID, int id) {
		m_tableID = tableID;
		m_id = id;
	}

	/**
	 * Returns the canonical reference of a row.
	 * @param tableID the table
	 * @param id the persistent row id
	 * @return the PartRef, or null when tableID or id is null
	 */
	public static PartRef getPartRef(TableID tableID, Integer id) {
		if (tableID == null || id == null) {
			return null;
		}
		long key = ((long) tableID.getNumber() << 32) | (id.intValue() & 0xffffffffL);
		return s_refs.computeIfAbsent(key, k -> new PartRef(tableID, id.intValue()));
	}

	/** @return the persistent id of the row */
	public int getPartIDasInt() {
		return m_id;
	}

	/** @return the table of the row */
	public TableID getTableID() {
		return m_tableID;
	}

	/** @param tableID a table @return true when this reference is in that table */
	public boolean isTable(TableID tableID) {
		return m_tableID == tableID;
	}

	/** @param other another reference @return true when both name the same row */
	public boolean equals(PartRef other) {
		return other != null && other.m_tableID == m_tableID && other.m_id == m_id;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof PartRef && equals((PartRef) other);
	}

	/** @return a hash of table and id */
	public int hash() {
		return m_tableID.getNumber() * 1000003 + m_id;
	}

	@Override
	public int hashCode() {
		return hash();
	}

	@Override
	public int compareTo(PartRef o) {
		if (m_tableID != o.m_tableID) {
			return Integer.compare(m_tableID.getNumber(), o.m_tableID.getNumber());
		}
		return Integer.compare(m_id, o.m_id);
	}

	@Override
	public String toString() {
		return m_tableID.getName() + ":" + m_id;
	}
}
