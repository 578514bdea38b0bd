package com.welvitix.chemicalsample;

import com.welvitix.chemicalsample.datadictionary.PartRef;

/** The label table of improper torsions (out-of-plane angles). */
public class ImproperTorsionLabel extends GeometryLabel {

	private static final long serialVersionUID = 1L;

	/**
	 * @param name table name ("improper_torsion")
	 * @param cs the sample
	 */
	public ImproperTorsionLabel(String name, ChemicalSample cs) {
		super(name == null ? "improper_torsion" : name, cs);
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
