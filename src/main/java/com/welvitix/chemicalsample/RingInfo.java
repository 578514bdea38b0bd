package com.welvitix.chemicalsample;

import com.welvitix.chemicalsample.datadictionary.PartRef;

/** A ring of a sample: its atoms in ring order and whether it is aromatic. */
public class RingInfo {

	private final PartRef[] m_atoms;
	private final boolean m_aromatic;

	/**
	 * @param atoms ring atoms in order
	 * @param aromatic true for an aromatic ring
	 */
	public RingInfo(PartRef[] atoms, boolean aromatic) {
		m_atoms = atoms.clone();
		m_aromatic = aromatic;
	}

	/** @return the ring atoms in order */
	public PartRef[] getAtoms() {
		return m_atoms.clone();
	}

	/** @return ring size */
	public int size() {
		return m_atoms.length;
	}

	/** @return true for an aromatic ring */
	public boolean isAromatic() {
		return m_aromatic;
	}
}
