package com.welvitix.chemicalsample;

import com.welvitix.chemicalsample.datadictionary.PartRef;

/** The label table of bond angles a-b-c. */
public class AngleLabel extends GeometryLabel {

	private static final long serialVersionUID = 1L;

	/**
	 * @param name table name ("bond_angle")
	 * @param cs the sample
	 */
	public AngleLabel(String name, ChemicalSample cs) {
		super(name == null ? "bond_angle" : name, cs);
	}

	@Override
	protected int atomCount() {
		return 3;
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
