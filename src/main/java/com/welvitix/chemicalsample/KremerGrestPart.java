package com.welvitix.chemicalsample;

import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * The Kremer-Grest (bead-spring) parameters of a coarse-grained sample: at most one row with
 * the bead mass (amu), the energy unit epsilon (atomic units) and the length unit sigma
 * (angstrom) that map the potential's Lennard-Jones units to the model's.
 */
public class KremerGrestPart extends SamplePart {

	private static final String BEAD_MASS = "BeadMass";
	private static final String EPSILON = "EnergyEpsilon";
	private static final String SIGMA = "LengthSigma";

	/**
	 * @param name the table name
	 * @param cs the sample
	 */
	public KremerGrestPart(String name, ChemicalSample cs) {
		super(name, cs);
	}

	/** @return the bead mass (amu), or null when it was never set */
	public Double getBeadMass() {
		return read(BEAD_MASS);
	}

	/** @param mass the bead mass (amu); null clears it */
	public void setBeadMass(Double mass) {
		write(BEAD_MASS, mass);
	}

	/** @return the energy unit epsilon (atomic units; 0 when unset) */
	public double getEnergyEpsilon() {
		Double v = read(EPSILON);
		return v == null ? 0.0 : v;
	}

	/** @param epsilon the energy unit epsilon (atomic units) */
	public void setEnergyEpsilon(double epsilon) {
		write(EPSILON, epsilon);
	}

	/** @return the length unit sigma (angstrom; 0 when unset) */
	public double getLengthSigma() {
		Double v = read(SIGMA);
		return v == null ? 0.0 : v;
	}

	/** @param sigma the length unit sigma (angstrom) */
	public void setLengthSigma(double sigma) {
		write(SIGMA, sigma);
	}

	private Double read(String column) {
		SampleProperty p = getProperty(column);
		if (size() == 0 || p == null) {
			return null;
		}
		String s = p.getAsString(0);
		try {
			return s == null || s.isBlank() ? null : Double.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private void write(String column, Double value) {
		if (value == null && size() == 0) {
			return;
		}
		PartRef ref = size() > 0 ? getPartRef(0) : addNewPart();
		getOrMakeProperty(column).put(ref, value == null ? "" : Double.toString(value));
		fireTableDataChanged();
	}
}
