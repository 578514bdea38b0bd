package com.welvitix.chemicalsample;

/** The table of vibrational levels (frequency, IR and Raman activity, normal mode). */
public class VibrationalLevelPart extends SamplePart {

	private static final long serialVersionUID = 1L;

	/**
	 * @param name table name ("vibrational_level")
	 * @param cs the sample
	 */
	public VibrationalLevelPart(String name, ChemicalSample cs) {
		super(name == null ? "vibrational_level" : name, cs);
	}

	@Override
	public DoubleProperty getProperty(String name) {
		SampleProperty p = super.getProperty(name);
		return p instanceof DoubleProperty ? (DoubleProperty) p : null;
	}

}
