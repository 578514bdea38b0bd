/*
 * Holds a numeric value together with the axis index array it belongs to, and renders the value as
 * fixed-width text for a spinner.
 */
package com.welvitix.workspace;

import com.welvitix.PrintfFormat;

public class CACheMapVariableSpinnerValue {
	
	private int[] independentVariableValues;
	private Double value;
	private int independentOrDependentIndex;
	
	public CACheMapVariableSpinnerValue(int[] axisValues, int whichIndependentOrDependent, Double value){
		this.independentVariableValues = axisValues;
		this.value = value;
		this.independentOrDependentIndex = whichIndependentOrDependent;
		
	}
	
	
	int[] getIndependentVariableValues(){
		return independentVariableValues;
	}

	static int digitsAfter=4;
	/**
	 * Built once at class initialization, so changing digitsAfter later leaves the format at width
	 * 10 with 4 decimals.
	 */
	static PrintfFormat spinnerFormat = new PrintfFormat("%10." + digitsAfter + "lf");

	public Double getValue() {
		return value;
	}
	
	/**
	 * An index outside the stored array throws ArrayIndexOutOfBoundsException.
	 */
	public int getAxisValue(){
		return independentVariableValues[independentOrDependentIndex];
	}
	
	public String toString() {
		return spinnerFormat.sprintf(value);
		
	}


	public int getIndependentOrDependentIndex() {
		return independentOrDependentIndex;
	}

}
