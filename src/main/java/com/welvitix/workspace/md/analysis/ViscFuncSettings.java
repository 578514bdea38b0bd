/*
 * Holds the parameters for the viscosity analysis: the first frame, correlation length, frame
 * interval, origin spacing, origin count and beta step. All are fixed at construction and then
 * only read.
 */
package com.welvitix.workspace.md.analysis;

public class ViscFuncSettings implements AnalysisSettings {

	private int start;
	private int length;
	private int interval;
	private int number;
	private int shift;
	private double beta;
	
	public ViscFuncSettings(int start, int length, int interval, int number,
			int shift, double beta) {
		super();
		this.start = start;
		this.length = length;
		this.interval = interval;
		this.number = number;
		this.shift = shift;
		this.beta = beta;
	}
	
	public int getStart() {
		return start;
	}
	public int getLength() {
		return length;
	}
	public int getInterval() {
		return interval;
	}
	public int getNumber() {
		return number;
	}
	public int getShift() {
		return shift;
	}
	public double getBeta() {
		return beta;
	}
	@Override
	public Double getDiffusionCoefficientFactor() {
		// Returns null, so no diffusion coefficient factor is supplied for this analysis.
		return null;
	}
	
	
}
