package com.welvitix.chemicalsample;

import com.welvitix.chemicalsample.datadictionary.PartRef;

/** The label table of dihedral angles a-b-c-d. */
public class DihedralLabel extends GeometryLabel {

	private static final long serialVersionUID = 1L;

	/**
	 * @param name table name ("dihedral")
	 * @param cs the sample
	 */
	public DihedralLabel(String name, ChemicalSample cs) {
		super(name == null ? "dihedral" : name, cs);
	}

	@Override
	protected int atomCount() {
		return 4;
	}

	@Override
	protected String valueName() {
		return "angle";
	}

	@Override
	protected String rangeName() {
		return "AngleRange";
	}

	/**
	 * Stores the value measured over atoms into a label.
	 * @param label the label
	 * @param atoms the atoms
	 */
	public void setAngleValue(PartRef label, PartRef[] atoms) {
		storeValue(label, atoms);
	}
}
