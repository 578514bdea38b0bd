package com.welvitix.chemicalsample;

/** The table of atomic orbital centres. */
public class Orbitals extends SamplePart {

	private static final long serialVersionUID = 1L;

	/**
	 * @param name table name ("orbital")
	 * @param cs the sample
	 */
	public Orbitals(String name, ChemicalSample cs) {
		super(name == null ? "orbital" : name, cs);
	}

	/** @return the orbital centres column */
	public XYZProperty getXYZProperty() {
		return (XYZProperty) getOrMakeProperty("xyz_coordinates");
	}

}
