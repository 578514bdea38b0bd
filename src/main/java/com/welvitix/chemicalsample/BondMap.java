package com.welvitix.chemicalsample;

import java.util.ArrayList;
import java.util.List;

import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * The bonds of a sample (or of a displayed subset) with their two end atoms, cached for drawing
 * and neighbour searches.
 */
public class BondMap {

	private final List<PartRef> m_bonds = new ArrayList<>();
	private final List<PartRef[]> m_ends = new ArrayList<>();

	/** Makes an empty map. */
	public BondMap() {
	}

	/**
	 * Makes the map of every bond between two atoms of a sample.
	 * @param cs the sample
	 */
	public BondMap(ChemicalSample cs) {
		Bonds bonds = cs.getBondsTable();
		for (int i = 0; i < bonds.size(); i++) {
			PartRef b = bonds.getPartRef(i);
			PartRef[] ends = bonds.getBondEnds(b);
			if (ends.length == 2 && ends[0].isTable(cs.getAtomsTable().getID())
					&& ends[1].isTable(cs.getAtomsTable().getID())) {
				add(b, ends[0], ends[1]);
			}
		}
	}

	/**
	 * @param bond a bond
	 * @param a1 its first atom
	 * @param a2 its second atom
	 */
	public void add(PartRef bond, PartRef a1, PartRef a2) {
		m_bonds.add(bond);
		m_ends.add(new PartRef[] { a1, a2 });
	}

	/** @return number of bonds */
	public int size() {
		return m_bonds.size();
	}

	/** @param i index @return the bond */
	public PartRef getBond(int i) {
		return m_bonds.get(i);
	}

	/** @param i index @return the bond's two atoms */
	public PartRef[] getAtoms(int i) {
		return m_ends.get(i).clone();
	}
}
