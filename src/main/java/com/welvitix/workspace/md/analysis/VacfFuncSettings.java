/*
 * Holds the VACF analysis parameters, set only through the constructor, whose argument order
 * differs from the order writeSettings uses.
 */
package com.welvitix.workspace.md.analysis;

public class VacfFuncSettings implements AnalysisSettings {

	/**
	 * First frame to use, counted from 1.
	 */
	private int start;
	/**
	 * Frames advanced per sample.
	 */
	private int interval;
	/**
	 * Number of time origins.
	 */
	private int number;
	/**
	 * Samples between successive origins.
	 */
	private int shift;
	/**
	 * Lags per correlation curve.
	 */
	private int length;
	private double vecx;
	private double vecy;
	private double vecz;
	/**
	 * True for full 3D correlation, false for projection on the vector.
	 */
	private boolean vflag;
	/**
	 * Spectrum frequency step.
	 */
	private double ds;
	private double sMax;

	
	public VacfFuncSettings(int start, int interval, int number, int shift, int length, double vecx, double vecy,
			double vecz, boolean vflag, double ds, double sMax) {
		super();
		this.start = start;
		this.interval = interval;
		this.number = number;
		this.shift = shift;
		this.length = length;
		this.vecx = vecx;
		this.vecy = vecy;
		this.vecz = vecz;
		this.vflag = vflag;
		this.ds = ds;
		this.sMax = sMax;
	}
	
	
	@Override
	public Double getDiffusionCoefficientFactor() {
		// This analysis has no diffusion coefficient factor.
		return null;
	}


	public int getStart() {
		return start;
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


	public int getLength() {
		return length;
	}


	public double getVecX() {
		return vecx;
	}


	public double getVecY() {
		return vecy;
	}


	public double getVecZ() {
		return vecz;
	}


	public boolean isVflag() {
		return vflag;
	}


	public double getDeltaS() {
		return ds;
	}


	public double getSMax() {
		return sMax;
	}

}
