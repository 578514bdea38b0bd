/*
 * Holds the fixed parameters of an internal-coordinates analysis: the coordinate type, a
 * supergroup ID, atom IDs, a frame range, a time step and an output step interval. The constructor
 * sets every field once, and the class offers only getters, so nothing in it changes a setting
 * afterwards.
 */
package com.welvitix.workspace.md.analysis;

public class InternalCoordinatesSettings implements AnalysisSettings {
    
    private InternalCoordinates.Type type;
    private int supergroupID;
    private int[] mdAtomID;
    private int startFrame;
    private int endFrame;
    private double timeStep;
    private int stepIntervalForOutput;
    
    public InternalCoordinatesSettings(InternalCoordinates.Type type, int supergroupID, int[] mdAtomID, int startFrame, int endFrame, double timeStep, int stepIntervalForOutput) {
        this.type = type;
        this.supergroupID = supergroupID;        
        this.mdAtomID = mdAtomID;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.timeStep = timeStep;
        this.stepIntervalForOutput = stepIntervalForOutput;
    }
    
    public InternalCoordinates.Type getType() {
        return type;
    }
    
    public int getSupergroupID() {
        return supergroupID;
    }
    
    /**
     * Returns the same array the constructor received, not a copy, so changes made through either
     * reference are seen by both.
     */
    public int[] getMdAtomID() {
        return mdAtomID;
    }
    
    public int getStartFrame() {
        return startFrame;
    }
    
    public int getEndFrame() {
        return endFrame;
    }
    
    public double getTimeStep() {
        return timeStep;
    }
    
    public int getStepIntervalForOutput() {
        return stepIntervalForOutput;
    }

    @Override
    public Double getDiffusionCoefficientFactor() {
        return null;
    }

}
