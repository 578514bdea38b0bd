/*
 * Holds the molecule type index, the inclusive start and end frames and the frame stride used by
 * RadiusOfGyration, all fixed at construction. It reports a null diffusion coefficient factor and
 * does not check the values it is given.
 */
package com.welvitix.workspace.md.analysis;

public class RadiusOfGyrationSettings implements AnalysisSettings {

   private int moleculeType;
   private int startFrame;
   private int endFrame;
   private int interval;

   public RadiusOfGyrationSettings(int moleculeType, int startFrame,
         int endFrame, int interval) {
      this.moleculeType = moleculeType;
      this.startFrame = startFrame;
      this.endFrame = endFrame;
      this.interval = interval;
   }

   public int getMoleculeType() {
      return moleculeType;
   }

   public int getStartFrame() {
      return startFrame;
   }

   public int getEndFrame() {
      return endFrame;
   }

   public int getInterval() {
      return interval;
   }

   @Override
   public Double getDiffusionCoefficientFactor() {
      return null;
   }


}
