package com.welvitix.chemicalsample;

/** Data type of a sample property column. */
public enum DataType {
	/** Floating point values. */
	FLOAT,
	/** Text values. */
	STRING,
	/** Integer values. */
	INTEGER,
	/** Integer values shown in hexadecimal (flags). */
	HEX,
	/** Canonical names ({@link com.welvitix.chemicalsample.datadictionary.NameID}). */
	NAME;

	/**
	 * @param text a type name as written in the data dictionary file
	 * @return the type
	 */
	public static DataType parse(String text) {
		return valueOf(text.trim().toUpperCase());
	}
}
