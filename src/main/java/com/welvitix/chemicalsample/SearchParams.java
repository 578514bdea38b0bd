package com.welvitix.chemicalsample;

/** Parameters of a conformational search over one kind of bond: range (degrees) and number of steps. */
public class SearchParams {

	/** Whether bonds of this kind are searched. */
	public boolean active;
	/** Start value (degrees). */
	public double low;
	/** End value (degrees). */
	public double high;
	/** Number of steps. */
	public int step_size;

	/** Makes inactive parameters. */
	public SearchParams() {
	}

	/**
	 * @param active searched
	 * @param low start value
	 * @param high end value
	 * @param stepSize number of steps
	 */
	public SearchParams(boolean active, double low, double high, int stepSize) {
		this.active = active;
		this.low = low;
		this.high = high;
		this.step_size = stepSize;
	}
}
