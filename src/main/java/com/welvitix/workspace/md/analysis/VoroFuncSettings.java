/*
 * Holds the parameters of a Voronoi analysis: 1-based start and end steps, the sampling interval,
 * rMax, the resolution and the upper bounds on face and vertex counts. VoroFunc reads them, and
 * VoroFunc.extractSettings rebuilds them from a written header.
 */
package com.welvitix.workspace.md.analysis;

public class VoroFuncSettings implements AnalysisSettings {
	private int start;
	private int end;
	private int interval;
	private double rMax;
	private double resol;
	private int maxNumFace;
	private int maxNumVertex;
	
	public VoroFuncSettings(int start,int end, int interval, double rMax,
			double resol, int maxNumFace, int maxNumVertex) {
		this.start = start;
		this.end = end;
		this.interval = interval;
		this.rMax = rMax;
		this.resol = resol;
		this.maxNumFace = maxNumFace;
		this.maxNumVertex = maxNumVertex;
	}
	
	public int getStart() {
		return start;
	}
	
	public int getEnd() {
		return end;
	}

	public int getInterval() {
		return interval;
	}

	public double getRMax() {
		return rMax;
	}

	public double getResol() {
		return resol;
	}
	
	public int getMaxNumFace() {
		return maxNumFace;
	}
	
	public int getMaxNumVertex() {
		return maxNumVertex;
	}

	@Override
	public Double getDiffusionCoefficientFactor() {
		return null;
	}
}
