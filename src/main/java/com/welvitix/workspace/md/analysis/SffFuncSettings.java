/*
 * Holds five integers that are given at construction and returned unchanged by the getters, with
 * no check on their values or on how they relate to each other. Like RadiusOfGyrationSettings, it
 * returns null for the diffusion coefficient factor.
 */
package com.welvitix.workspace.md.analysis;

public class SffFuncSettings implements AnalysisSettings {

   private int start;
   private int end;
   private int outputStart;
   private int outputInterval;
   private int crystal;
   
   public SffFuncSettings(int start, int end, int outputStart,
         int outputInterval, int crystal) {
      this.start = start;
      this.end = end;
      this.outputStart = outputStart;
      this.outputInterval = outputInterval;
      this.crystal = crystal;
      
   }

   public int getStart() {
      return start;
   }

   public int getEnd() {
      return end;
   }

   public int getOutputStart() {
      return outputStart;
   }

   public int getOutputInterval() {
      return outputInterval;
   }

   public int getCrystal() {
      return crystal;
   }

   @Override
   public Double getDiffusionCoefficientFactor() {
      return null;
   }

}
