package com.welvitix.chemicalsample;

import java.util.Objects;

/**
 * An entry of the element chooser and the editing settings of the builder: an element (by
 * atomic number and symbol) with charge, hybridization and bond order. The atomic number
 * {@link #PERIODIC_TABLE} stands for the "periodic table..." entry, {@link #USER_DEFINED} for
 * the "user defined atom..." entry.
 */
public class ElementChoice {

	/** Atomic number of the periodic table entry. */
	public static final int PERIODIC_TABLE = -1;
	/** Atomic number of the user defined atom entry. */
	public static final int USER_DEFINED = -2;

	private int m_atomicNumber;
	private String m_symbol;
	private int m_charge;
	private LocalizedName m_hybridization;
	private LocalizedName m_bondOrder;

	/** @param atomicNumber the element (or PERIODIC_TABLE / USER_DEFINED) */
	public ElementChoice(int atomicNumber) {
		this(atomicNumber, null);
	}

	/**
	 * @param atomicNumber the element
	 * @param symbol its symbol (for user defined atoms; null: the element's)
	 */
	public ElementChoice(int atomicNumber, String symbol) {
		setAtomicNumber(atomicNumber, symbol);
	}

	/** @return the atomic number */
	public int getAtomicNumber() {
		return m_atomicNumber;
	}

	/** @param atomicNumber the element @param symbol its symbol (null: the element's) */
	public void setAtomicNumber(int atomicNumber, String symbol) {
		m_atomicNumber = atomicNumber;
		m_symbol = symbol != null ? symbol : atomicNumber >= 0 ? PeriodicTable.getElementSymbol(atomicNumber) : null;
	}

	/** @return the symbol */
	public String getSymbol() {
		return m_symbol;
	}

	/** @return the formal charge */
	public int getCharge() {
		return m_charge;
	}

	/** @param charge the formal charge */
	public void setCharge(int charge) {
		m_charge = charge;
	}

	/** @return the hybridization (may be null) */
	public LocalizedName getHybridization() {
		return m_hybridization;
	}

	/** @param h the hybridization */
	public void setHybridization(LocalizedName h) {
		m_hybridization = h;
	}

	/** @return the bond order (may be null) */
	public LocalizedName getBondOrder() {
		return m_bondOrder;
	}

	/** @param b the bond order */
	public void setBondOrder(LocalizedName b) {
		m_bondOrder = b;
	}

	/** @return true for the periodic table entry */
	public boolean isPeriodicTable() {
		return m_atomicNumber == PERIODIC_TABLE;
	}

	/** @return true for the user defined atom entry */
	public boolean isUserDefinedAtom() {
		return m_atomicNumber == USER_DEFINED;
	}

	/** @param other another choice @return true for the same element and symbol */
	public boolean equals(ElementChoice other) {
		return other != null && other.m_atomicNumber == m_atomicNumber && Objects.equals(other.m_symbol, m_symbol);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ElementChoice && equals((ElementChoice) o);
	}

	@Override
	public int hashCode() {
		return Objects.hash(m_atomicNumber, m_symbol);
	}

	@Override
	public String toString() {
		if (isPeriodicTable()) {
			return "Periodic Table...";
		}
		if (isUserDefinedAtom()) {
			return "User Defined...";
		}
		return m_symbol == null ? Integer.toString(m_atomicNumber) : m_symbol;
	}
}
