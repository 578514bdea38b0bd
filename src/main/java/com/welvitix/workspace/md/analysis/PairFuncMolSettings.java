/*
 * Adds the two ends of the pair to the base pair-function settings: a molecule type ID, an MD atom
 * type ID and an MD atom ID for each of index 0 and 1. PairFuncMol matches the atom ID against a
 * 1-based atom position inside each molecule.
 */
package com.welvitix.workspace.md.analysis;

public class PairFuncMolSettings extends PairFuncSettings {

	private int molTypeID0;
	private int molTypeID1;
	private int mdAtomTypeID0;
	private int mdAtomTypeID1;
	private int mdAtomID0;
	private int mdAtomID1;
	
	/**
	 * Arguments are grouped by pair end (molecule type, atom type, atom ID for end 0, then the
	 * same for end 1), not in field order.
	 */
	public PairFuncMolSettings(int startStep, int endStep, int stepInterval, boolean periodic, double rMax, double deltaR,
			int molTypeID0, int mdAtomTypeID0, int mdAtomID0, int molTypeID1, int mdAtomTypeID1, int mdAtomID1) {
		super(startStep, endStep, stepInterval, periodic, rMax, deltaR);
		this.molTypeID0 = molTypeID0;
		this.molTypeID1 = molTypeID1;
		this.mdAtomID0 = mdAtomID0;
		this.mdAtomID1 = mdAtomID1;
		this.mdAtomTypeID0 = mdAtomTypeID0;
		this.mdAtomTypeID1 = mdAtomTypeID1;
	}

	public int getMDAtomTypeID0() {
		return mdAtomTypeID0;
	}
	
	public int getMDAtomTypeID1() {
		return mdAtomTypeID1;
	}
	
	public int getMDAtomID0() {
		return mdAtomID0;
	}
	
	public int getMDAtomID1() {
		return mdAtomID1;
	}
	
	/**
	 * Only 0 and 1 are valid; any other index throws IllegalArgumentException.
	 */
	public int getMoleculeTypeID(int index) {
		if (index == 0) {
			return molTypeID0;
		}
		else if (index == 1) {
			return molTypeID1;
		}
		else {
			throw new IllegalArgumentException(String.format("Just 2 values are available: %d", index));
		}
	}
	
}
