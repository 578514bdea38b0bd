package com.welvitix.chemicalsample;

import java.util.concurrent.ConcurrentHashMap;

import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.datadictionary.NameID;

/**
 * A model name (group type, bond type, hybridization...) paired with its display text in the
 * current language. One instance exists per NameID, so combo boxes can match entries by
 * equality.
 */
public final class LocalizedName implements Comparable<LocalizedName> {

	private static final ConcurrentHashMap<NameID, LocalizedName> s_names = new ConcurrentHashMap<>();

	private final NameID m_nameID;
	private final String m_displayName;

	private LocalizedName(NameID nameID) {
		m_nameID = nameID;
		m_displayName = ResourceManager.getResource(nameID.toString());
	}

	/**
	 * @param nameID a model name; null gives null
	 * @return the one LocalizedName of that name
	 */
	public static LocalizedName getLocalizedName(NameID nameID) {
		if (nameID == null) {
			return null;
		}
		return s_names.computeIfAbsent(nameID, LocalizedName::new);
	}

	/** @return the model name */
	public NameID getNameID() {
		return m_nameID;
	}

	/** @return the display text */
	public String getDisplayName() {
		return m_displayName;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof LocalizedName && ((LocalizedName) o).m_nameID == m_nameID;
	}

	@Override
	public int hashCode() {
		return m_nameID.hashCode();
	}

	@Override
	public int compareTo(LocalizedName o) {
		return m_displayName.compareToIgnoreCase(o.m_displayName);
	}

	@Override
	public String toString() {
		return m_displayName;
	}
}
