/*
 * An immutable holder for the four clean-up choices, created by classes in this package and read
 * through its getters.
 */
package com.welvitix.workspace.dialog;

public class CleaningParameters {

	private boolean m_addingResidues;
	private boolean m_addingAtoms;
	private boolean m_addingCharges;
	private boolean m_addingHydrogens;

	/**
	 * Package-private, so only classes in this package can create instances.
	 */
	CleaningParameters(boolean addResidues, boolean addAtoms, boolean addCharges, boolean addHydrogens) {
		m_addingResidues = addResidues;
		m_addingAtoms = addAtoms;
		m_addingCharges = addCharges;
		m_addingHydrogens = addHydrogens;
	}

	public boolean getAddingResidues() {
		return m_addingResidues;
	}

	public boolean getAddingAtoms() {
		return m_addingAtoms;
	}

	public boolean getAddingCharges() {
		return m_addingCharges;
	}

	public boolean getAddingHydrogens() {
		return m_addingHydrogens;
	}

}
