/*
 * Holds the inclusive frame range, binning axis and bin width that the density distribution
 * analyzer reads; values are set once in the constructor and only read back.
 */
package com.welvitix.workspace.md.analysis;

/**
 * A collection of settings for the density distribution function analyzer.
 */
public class DensityDistributionSettings implements AnalysisSettings {
	
	/**
	 * Picks which box edge length and fractional coordinate are binned.
	 */
	public enum Axis {
		X, Y, Z
	};

	public static final Axis DEFAULT_AXIS = Axis.Y;
	public static final double DEFAULT_DIVISION = .2;

	private int start;
	/**
	 * Inclusive, so start equal to end covers one frame.
	 */
	private int end;
	private Axis axis;
	/**
	 * Bin width in angstroms; the last bin may be narrower.
	 */
	private double divisionLength;
	
	public DensityDistributionSettings(int start, int end, Axis axis, double divisionLength) {
		this.start = start;
		this.end = end;
		this.axis = axis;
		this.divisionLength = divisionLength;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public Axis getAxis() {
		return axis;
	}

	public double getDivisionLength() {
		return divisionLength;
	}
	
	/**
	 * This analysis supplies no factor, so callers get null.
	 */
	public Double getDiffusionCoefficientFactor() {
		return null;
	}
	
}
