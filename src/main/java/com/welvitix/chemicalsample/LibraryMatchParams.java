package com.welvitix.chemicalsample;

import java.io.Serializable;

/**
 * How a potential library is applied to a molecule: the constraint condition of its
 * intramolecular part, the 1-4 scaling factors of the van der Waals and Coulomb terms, and
 * whether non-bonding potentials are applied within the molecule.
 */
public class LibraryMatchParams implements Serializable {

	private static final long serialVersionUID = 1L;

	/** How the internal degrees of freedom of a molecule are treated. */
	public enum ConstraintCondition {
		/** Bonds, angles and torsions follow the library potential. */
		POTENTIAL,
		/** Bond lengths are constrained, the other terms follow the potential. */
		BONDCONSTRAINT,
		/** The molecule moves as a rigid body. */
		RIGIDBODY
	}

	private ConstraintCondition m_constraintCondition = ConstraintCondition.POTENTIAL;
	private double m_vanDerWaalsScalingFactor = 0.5;
	private double m_coulombScalingFactor = 0.5;
	private boolean m_nonBondingPotential = true;

	/** Makes the default parameters (potential, 1-4 factors 0.5, non-bonding on). */
	public LibraryMatchParams() {
	}

	/**
	 * @param constraintCondition the constraint condition
	 * @param vanDerWaalsScalingFactor the 1-4 van der Waals scaling factor
	 * @param coulombScalingFactor the 1-4 Coulomb scaling factor
	 * @param nonBondingPotential true when non-bonding potentials apply within the molecule
	 */
	public LibraryMatchParams(ConstraintCondition constraintCondition, double vanDerWaalsScalingFactor, double coulombScalingFactor,
			boolean nonBondingPotential) {
		m_constraintCondition = constraintCondition;
		m_vanDerWaalsScalingFactor = vanDerWaalsScalingFactor;
		m_coulombScalingFactor = coulombScalingFactor;
		m_nonBondingPotential = nonBondingPotential;
	}

	/** @return the constraint condition */
	public ConstraintCondition getConstraintCondition() {
		return m_constraintCondition;
	}

	/** @param c the constraint condition */
	public void setConstraintCondition(ConstraintCondition c) {
		m_constraintCondition = c;
	}

	/** @return the 1-4 van der Waals scaling factor */
	public double getVanDerWaalsScalingFactor() {
		return m_vanDerWaalsScalingFactor;
	}

	/** @return the 1-4 Coulomb scaling factor */
	public double getCoulombScalingFactor() {
		return m_coulombScalingFactor;
	}

	/** @return true when non-bonding potentials apply within the molecule */
	public boolean isNonBondingPotential() {
		return m_nonBondingPotential;
	}

	@Override
	public String toString() {
		return m_constraintCondition + " vdw14=" + m_vanDerWaalsScalingFactor + " coul14=" + m_coulombScalingFactor
				+ (m_nonBondingPotential ? " nonbonding" : "");
	}
}
