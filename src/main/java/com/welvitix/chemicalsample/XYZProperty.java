package com.welvitix.chemicalsample;

import com.welvitix.chemicalsample.datadictionary.PartRef;

/** A column of Cartesian coordinates (three doubles per row). */
public class XYZProperty extends DoubleProperty {

	/**
	 * @param header the column definition (dims 3)
	 * @param part the owning part
	 */
	public XYZProperty(SamplePropertyHeader header, SamplePart part) {
		super(header, part);
	}

	/** @param ref a row @return its x, y, z (a copy) or null */
	public double[] getXYZ(PartRef ref) {
		return getAsDoubles(ref);
	}

	/** @param ref a row @param xyz its coordinates */
	public void setXYZ(PartRef ref, double[] xyz) {
		setDoubleValue(index(ref), xyz);
	}

	@Override
	public int getNumberOfColumns() {
		return 3;
	}
}
