package com.welvitix.chemicalsample;

/** A flag value (shown in hexadecimal) with name and units. */
public class HexDataWithUnits extends IntegerDataWithUnits {

	/**
	 * @param name property name
	 * @param units units name
	 * @param digits display digits
	 * @param value the flag bits
	 * @param dims number of values
	 */
	public HexDataWithUnits(String name, String units, int digits, int value, int dims) {
		super(name, units, digits, value, dims);
	}

	@Override
	public String toString() {
		return "0x" + Integer.toHexString(getAsInt());
	}
}
