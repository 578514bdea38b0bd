package com.welvitix.chemicalsample;

import com.welvitix.chemicalsample.datadictionary.PartRef;

/** The table of molecular orbitals (energy, occupancy). */
public class MolecularOrbitals extends SamplePart {

	private static final long serialVersionUID = 1L;

	/**
	 * @param name table name ("mol_orbital")
	 * @param cs the sample
	 */
	public MolecularOrbitals(String name, ChemicalSample cs) {
		super(name == null ? "mol_orbital" : name, cs);
	}

	/** @param orbital an orbital @return its energy, or null */
	public Double getEnergy(PartRef orbital) {
		return ((DoubleProperty) getOrMakeProperty("Energy")).getAsDouble(orbital);
	}

	@Override
	public String getPartRefLabel(PartRef ref) {
		return ref == null ? "" : "MO " + ref.getPartIDasInt();
	}

}
