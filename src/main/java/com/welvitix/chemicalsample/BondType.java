package com.welvitix.chemicalsample;

import com.welvitix.chemicalsample.datadictionary.NameID;

/** Bond types, as canonical {@link NameID}s. */
public final class BondType {

	/** Single bond. */
	public static final NameID Single = NameID.getNameID("single");
	/** Double bond. */
	public static final NameID Double = NameID.getNameID("double");
	/** Triple bond. */
	public static final NameID Triple = NameID.getNameID("triple");
	/** Quadruple bond. */
	public static final NameID Quadruple = NameID.getNameID("quadruple");
	/** Aromatic bond (order 1.5). */
	public static final NameID Aromatic = NameID.getNameID("aromatic");
	/** Partial (half) bond. */
	public static final NameID Partial = NameID.getNameID("partial");
	/** Coordinate (dative) bond. */
	public static final NameID Coord = NameID.getNameID("coordinate");
	/** Weak (hydrogen) bond. */
	public static final NameID Weak = NameID.getNameID("weak");

	private BondType() {
	}

	/**
	 * @param type a bond type
	 * @return its bond order (single 1, aromatic 1.5, partial/coordinate/weak 0.5, unknown 1)
	 */
	public static double btype_to_number(NameID type) {
		if (type == Double) {
			return 2;
		} else if (type == Triple) {
			return 3;
		} else if (type == Quadruple) {
			return 4;
		} else if (type == Aromatic) {
			return 1.5;
		} else if (type == Partial || type == Coord || type == Weak) {
			return 0.5;
		}
		return 1;
	}

	/**
	 * @param order a bond order
	 * @return the bond type of that order
	 */
	public static NameID number_to_btype(double order) {
		if (order >= 3.5) {
			return Quadruple;
		} else if (order >= 2.5) {
			return Triple;
		} else if (order >= 1.75) {
			return Double;
		} else if (order >= 1.25) {
			return Aromatic;
		} else if (order >= 0.75) {
			return Single;
		}
		return Partial;
	}
}
