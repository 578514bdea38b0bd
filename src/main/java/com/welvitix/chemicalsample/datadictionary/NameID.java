package com.welvitix.chemicalsample.datadictionary;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A canonical (interned) name used for types and units of the model (group types, bond types,
 * hybridizations, units). Instances are made only through {@link #getNameID(String)} or
 * {@link DataDictionary#getOrMakeNameID(String)}, so two NameIDs of the same text are the same
 * object and may be compared with ==.
 */
public final class NameID implements Comparable<NameID> {

	private static final ConcurrentHashMap<String, NameID> s_names = new ConcurrentHashMap<>();

	private final String m_name;

	/** Number of characters of the name. */
	public final int length;

	private NameID(String name) {
		m_name = name;
		length = name.length();
	}

	/**
	 * Returns the canonical NameID of a text.
	 * @param name the text; null gives null
	 * @return the one NameID of that text
	 */
	public static NameID getNameID(String name) {
		if (name == null) {
			return null;
		}
		return s_names.computeIfAbsent(name, NameID::new);
	}

	/**
	 * Compares with another NameID by identity (they are canonical).
	 * @param other the other NameID
	 * @return true when both are the same name
	 */
	public boolean equals(NameID other) {
		return other == this;
	}

	@Override
	public boolean equals(Object other) {
		return other == this;
	}

	@Override
	public int hashCode() {
		return m_name.hashCode();
	}

	@Override
	public int compareTo(NameID o) {
		return m_name.compareTo(o.m_name);
	}

	/** @return the name text */
	@Override
	public String toString() {
		return m_name;
	}
}
