package com.welvitix.chemicalsample.atomtype;

import java.util.Objects;

/**
 * The MD atom type of an atom: a type code and whether the type was fixed by the user (fixed
 * types are kept when types are assigned automatically).
 */
public final class MDAtomType {

	/** No type. */
	public static final MDAtomType EMPTY = new MDAtomType("", false);
	/** No type, fixed by the user. */
	public static final MDAtomType FIXED_EMPTY = new MDAtomType("", true);

	private static final String FIXED_PREFIX = "!";

	private final String m_code;
	private final boolean m_fixed;

	private MDAtomType(String code, boolean fixed) {
		m_code = code == null ? "" : code;
		m_fixed = fixed;
	}

	/** @param code a type code @return the fixed type of that code */
	public static MDAtomType fixedForCode(String code) {
		return code == null || code.isEmpty() ? FIXED_EMPTY : new MDAtomType(code, true);
	}

	/** @param code a type code @return the (not fixed) type of that code */
	public static MDAtomType forCode(String code) {
		return code == null || code.isEmpty() ? EMPTY : new MDAtomType(code, false);
	}

	/** @param stored the text written by {@link #toStorageString()} @return the type */
	public static MDAtomType parse(String stored) {
		if (stored == null) {
			return EMPTY;
		}
		if (stored.startsWith(FIXED_PREFIX)) {
			return fixedForCode(stored.substring(FIXED_PREFIX.length()));
		}
		return forCode(stored);
	}

	/** @return the text stored in the atom table */
	public String toStorageString() {
		return m_fixed ? FIXED_PREFIX + m_code : m_code;
	}

	/** @return the type code ("" for none) */
	public String getCode() {
		return m_code;
	}

	/** @return true when fixed by the user */
	public boolean isFixed() {
		return m_fixed;
	}

	/** @return true when there is no type code */
	public boolean isEmpty() {
		return m_code.isEmpty();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MDAtomType && ((MDAtomType) o).m_code.equals(m_code) && ((MDAtomType) o).m_fixed == m_fixed;
	}

	@Override
	public int hashCode() {
		return Objects.hash(m_code, m_fixed);
	}

	@Override
	public String toString() {
		return m_code;
	}
}
