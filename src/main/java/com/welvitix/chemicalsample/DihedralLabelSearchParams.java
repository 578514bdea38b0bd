package com.welvitix.chemicalsample;

import java.util.EnumMap;
import java.util.Map;

/** Search parameters for generated dihedral search labels, per kind of bond. */
public class DihedralLabelSearchParams {

	/** Kinds of bonds searched. */
	public enum BondType {
		/** Single bonds. */
		SINGLE,
		/** Double bonds. */
		DOUBLE,
		/** Weak (partial, hydrogen) bonds. */
		WEAK
	}

	private final Map<BondType, SearchParams> m_params = new EnumMap<>(BondType.class);
	private boolean m_includeTerminalGroups;

	/** Makes the default parameters. */
	public DihedralLabelSearchParams() {
		makeDefault();
	}

	/** Resets to the defaults: single bonds 0..330 in 12 steps; the others off. */
	public void makeDefault() {
		m_params.put(BondType.SINGLE, new SearchParams(true, 0, 330, 12));
		m_params.put(BondType.DOUBLE, new SearchParams(false, 0, 180, 2));
		m_params.put(BondType.WEAK, new SearchParams(false, 0, 300, 6));
		m_includeTerminalGroups = false;
	}

	/** @param type a bond kind @return its parameters (live object) */
	public SearchParams getParams(BondType type) {
		return m_params.get(type);
	}

	/** @return the parameters of every bond kind, in BondType order */
	public SearchParams[] getParams() {
		SearchParams[] out = new SearchParams[BondType.values().length];
		for (BondType t : BondType.values()) {
			out[t.ordinal()] = m_params.get(t);
		}
		return out;
	}

	/** @return true when bonds to terminal groups are searched */
	public boolean isIncludeTerminalGroups() {
		return m_includeTerminalGroups;
	}

	/** @param include search bonds to terminal groups */
	public void setIncludeTerminalGroups(boolean include) {
		m_includeTerminalGroups = include;
	}
}
