/*
 * Holds the settings of an interference-function calculation: a frame range and interval, radial
 * and scattering grids, a calculation mode, two coordinate selectors and a periodic flag. Values
 * are set at construction and only read afterwards.
 */
package com.welvitix.workspace.md.analysis;

public class InterferenceFunctionSettings implements AnalysisSettings
{
	private int startTime;
	private int endTime;
	private int timeInterval;
	private int sampleNum;
	private double deltaR;
	private double rMax;
	private double deltaS;
	private double sMax;
	private int calcMode;
	private int xcoord;
	private int ycoord;
	private boolean periodic;
	
	public InterferenceFunctionSettings(int start, int end, int interval, 
		double deltaR, double rMax, double deltaS, double sMax, 
		int calcMode, int xcoord, int ycoord, boolean periodic)
	{
		this.startTime = start;
		this.endTime = end;
		this.timeInterval = interval;	
		// The radial sample count is truncated: rMax 10 with deltaR 0.3 gives 33 samples.
		this.sampleNum = (int) Math.floor(rMax / deltaR);
		this.deltaR = deltaR;
		this.rMax = rMax;
		this.deltaS = deltaS;
		this.sMax = sMax;
		this.calcMode = calcMode;
		this.xcoord = xcoord;
		this.ycoord = ycoord;
		this.periodic = periodic;
	}
	
	public int getStart()
	{
		return startTime;
	}
	
	public int getEnd()
	{
		return endTime;
	}
	
	public int getInterval()
	{
		return timeInterval;
	}
	
	public int getSampleNum()
	{
		return sampleNum;
	}

	public double getDeltaR() {
		return deltaR;
	}

	public double getRMax() {
		return rMax;
	}

	public double getDeltaS() {
		return deltaS;
	}

	public double getSMax() {
		return sMax;
	}

	public int getCalcMode() {
		return calcMode;
	}

	public int getXcoord() {
		return xcoord;
	}

	public int getYcoord() {
		return ycoord;
	}

	public boolean isPeriodic() {
		return periodic;
	}

	@Override
	public Double getDiffusionCoefficientFactor() {
	    
	    // No diffusion-coefficient factor applies to these settings, so null is returned.
	    return null;
	}
    
}
