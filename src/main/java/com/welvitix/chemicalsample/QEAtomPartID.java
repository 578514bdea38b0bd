package com.welvitix.chemicalsample;

import java.io.Serializable;

import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * Identifies an atom of the sample in Quantum ESPRESSO atomic data: the persistent ID of the
 * atom's row (PartRefs themselves are not stored with the data).
 */
public final class QEAtomPartID implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int m_atomID;

	/** @param atom the atom */
	public QEAtomPartID(PartRef atom) {
		m_atomID = atom.getPartIDasInt();
	}

	/** @return the persistent ID of the atom */
	public int getAtomID() {
		return m_atomID;
	}

	/**
	 * @param other another atom ID
	 * @return true when both name the same atom
	 */
	public boolean equals(QEAtomPartID other) {
		return other != null && other.m_atomID == m_atomID;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof QEAtomPartID && equals((QEAtomPartID) o);
	}

	@Override
	public int hashCode() {
		return Integer.hashCode(m_atomID);
	}

	@Override
	public String toString() {
		return "atom " + m_atomID;
	}
}
