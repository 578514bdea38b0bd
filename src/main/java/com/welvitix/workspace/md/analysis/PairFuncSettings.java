/*
 * Holds the frame range, step interval, periodic flag, cutoff rMax and bin width deltaR for
 * pair-function analyses, and derives the bin count from the last two.
 */
package com.welvitix.workspace.md.analysis;

public class PairFuncSettings implements AnalysisSettings {

	private int startStep;
	private int endStep;
	private int stepInterval;
	private boolean periodic;
	private double rMax;
	private double deltaR;
	
	public PairFuncSettings(int startStep, int endStep, int stepInterval, boolean periodic, double rMax, double deltaR) {
		this.startStep = startStep;
		this.endStep = endStep;
		this.stepInterval = stepInterval;
		this.periodic = periodic;
		this.rMax = rMax;
		this.deltaR = deltaR;
	}

	public int getStartStep() {
		return startStep;
	}
	
	public int getEndStep() {
		return endStep;
	}
	
	public int getStepInterval() {
		return stepInterval;
	}

	public boolean isPeriodic() {
		return periodic;
	}
	
	public double getRMax() {
		return rMax;
	}
	
	public double getDeltaR() {
		return deltaR;
	}
	
	/**
	 * Floors rMax/deltaR, e.g. rMax 8 and deltaR 0.5 give 16 bins; any remainder shorter than one
	 * bin is dropped.
	 */
	public int getSampleNumber() {
		return (int)Math.floor(getRMax()/getDeltaR());
	}

	@Override
	public Double getDiffusionCoefficientFactor() {
		return null;
	}
	
}
