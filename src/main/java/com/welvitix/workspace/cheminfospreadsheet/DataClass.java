/*
 * Lists the three classes a classified value can take, each with a numeric code and a display
 * name.
 */
package com.welvitix.workspace.cheminfospreadsheet;

public enum DataClass {
	/**
	 * The numeric codes do not follow declaration order: GREYZONE is -1 although it sits between 0
	 * and 1.
	 */
	NEGATIVE(0, "negative"),
	GREYZONE(-1, "grey zone"),
	POSITIVE(1, "positive");
	
	private int numericValue;
	private String prettyName;
	
	private DataClass(int numericValue, String prettyName) {
		this.numericValue = numericValue;
		this.prettyName = prettyName;
	}
	
	/**
	 * Gives the numeric code as text, for example "-1" for GREYZONE.
	 */
	public String getNumericString() {
		return String.valueOf(numericValue);
	}
	
	public String getPrettyName() {
		return prettyName;
	}
}
