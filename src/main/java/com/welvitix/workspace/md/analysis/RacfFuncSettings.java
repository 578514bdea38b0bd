/*
 * Holds, without change after construction, the nine values that drive the analysis: the frame
 * window and spacing, how many origins and how far apart, the spectrum range and step, which
 * principal axis to follow and which correlation form to use.
 */
package com.welvitix.workspace.md.analysis;

public class RacfFuncSettings implements AnalysisSettings {

    private int start;

    private int length;

    private int interval;

    private int number;

    private int shift;

    private double deltaS;

    private double sMax;

    /**
     * 0 picks the largest-moment axis, 1 the middle one, and other values the smallest.
     */
    private int ev;

    private boolean vflag;

    public RacfFuncSettings(int start, int length, int interval, int number, int shift, double deltaS, double sMax, int ev, boolean vflag) {
        this.start = start;
        this.length = length;
        this.interval = interval;
        this.number = number;
        this.shift = shift;
        this.deltaS = deltaS;
        this.sMax = sMax;
        this.ev = ev;
        this.vflag = vflag;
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

    public double getDeltaS() {
        return deltaS;
    }

    public double getSMax() {
        return sMax;
    }

    public int getEv() {
        return ev;
    }

    public boolean isVflag() {
        return vflag;
    }

    /**
     * Returns null, so this analysis supplies no diffusion coefficient factor.
     */
    @Override
    public Double getDiffusionCoefficientFactor() {
        return null;
    }
}
