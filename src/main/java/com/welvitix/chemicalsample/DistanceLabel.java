package com.welvitix.chemicalsample;

import com.welvitix.chemicalsample.datadictionary.PartRef;

/** The label table of distances between two atoms. */
public class DistanceLabel extends GeometryLabel {

	private static final long serialVersionUID = 1L;

	/**
	 * @param name table name ("atom_dist")
	 * @param cs the sample
	 */
	public DistanceLabel(String name, ChemicalSample cs) {
		super(name == null ? "atom_dist" : name, cs);
	}

	@Override
	protected int atomCount() {
		return 2;
	}

	@Override
	protected String valueName() {
		return "distance";
	}

	@Override
	protected String rangeName() {
		return "DistanceRange";
	}

	/**
	 * Stores the value measured over atoms into a label.
	 * @param label the label
	 * @param atoms the atoms
	 */
	public void setDistanceValue(PartRef label, PartRef[] atoms) {
		storeValue(label, atoms);
	}

	/** @param label a label @return its kind ({@link LabelType}) */
	public int getType(PartRef label) {
		return ((IntProperty) getOrMakeProperty("label_type")).getAsInt(label);
	}

	/** @param label a label @param type its kind ({@link LabelType}) */
	public void setType(PartRef label, int type) {
		((IntProperty) getOrMakeProperty("label_type")).set(label, type);
	}
}
