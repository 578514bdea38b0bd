/*
 * Computes the mass-weighted radius of gyration of one molecule type over a range of trajectory
 * frames, as an XY analysis of time against Rg. calc loads every interval-th frame, from the start
 * frame to the end frame, into the shared map. It fills the rg array with one value per frame and
 * closes the map when the loop ends or fails. getResults then pairs rg with the time axis from
 * getX, under the molecule type's name. writeSettings and parseSettings save and restore the four
 * settings in one fixed line order, and parseResult reads a saved result back with the same labels
 * and file suffix.
 */
package com.welvitix.workspace.md.analysis;

import com.welvitix.CACheFileType;
import com.welvitix.ProgressListener;
import com.welvitix.chemicalsample.Cmu;
import com.welvitix.chemicalsample.IMap;
import com.welvitix.jfreeproxy.AnalysisXYResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RadiusOfGyration implements IAnalyzerXY {

   private static final String ANALYSIS_NAME = "Radius of Gyration";
   
   public static final String VALUES_LABEL     = "Rg [nm]";
   
   private static final String TIME_LABEL    = "Time [ps]";
   
   public static final String HISTOGRAM_LABEL    = "Distribution [x100%]"; 
   public static final int HISTOGRAM_BIN_COUNT = 20; 


   
   private IMap map;
   private RadiusOfGyrationSettings settings;
   
   /**
    * One value per sampled frame, in nm; entries past a run stopped by the listener keep their
    * initial 0.
    */
   private double[] rg;
   
   public RadiusOfGyration(IMap map,  RadiusOfGyrationSettings settings) {
      this.map = map;
      this.settings = settings;
   }

   @Override
   public void calc(ProgressListener listener) throws IOException {
      try {
         calcImpl(listener);
      } finally {
         // Closing in finally releases the map whether the loop finishes, is stopped by the
         // listener or throws.
         map.close();
      }
   }
   
   private void calcImpl(ProgressListener listener) throws IOException {
      int frameIndex = 0;
      // Leaves frameIndex equal to the start frame, or 0 if the start frame is negative.
      for (int i=frameIndex;i<settings.getStartFrame();i++) {
         frameIndex++;
   }
      this.rg = new double[getDataLength()];
      
      
      int dataIndex = 0;
      while (frameIndex <= settings.getEndFrame()) {
         map.getFrame(frameIndex);
         rg[dataIndex++] = getCurrentFrameRadiusOfGyration();
         
         if (listener != null) {
            // A false return from the listener stops sampling, leaving the rest of rg at zero.
            if (!listener.calcProgressed(frameIndex - settings.getStartFrame(), settings.getEndFrame()-settings.getStartFrame(), null )) {
               break;
            }
         }
         frameIndex++;
         // Together with the increment above, this steps by interval frames; for example, start 2,
         // end 10 and interval 3 visit frames 2, 5 and 8.
         for (int i=0;i<settings.getInterval()-1;i++) {
            frameIndex++;
         }
      }
      
   }

      

   private double getCurrentFrameRadiusOfGyration() {
      
      //    Cartesian_Coordinate = Trans_Matrix * Fractional_Coordinate
   double hmat[][] = new double[3][3];
   // H turns fractional coordinates into Cartesian ones, so a local copy is made once per frame
   // rather than calling getH for every atom.
   for (int i=0;i<3;i++) {
for (int j=0;j<3;j++) {
   hmat[i][j] = map.getH()[i][j];
}
   }
   
   int startAtomIndex = 0;
   int molType = settings.getMoleculeType();
   // Atoms are stored type by type, then molecule by molecule; for example, 2 molecules of 3 atoms
   // of type 0 put the first atom of type 1 at index 6.
   for (int i=0;i<molType;i++) {
      startAtomIndex += map.getNumMol()[i]*map.getNumAtm()[i];
   }

//         c     Center of Mass Coordinates
   double molMassCenterCartesian[] = new double[3];
   double atomCoordsCartesian[] = new double[3];
   double rg2AllMol = 0.;
      for (int mol = 0 ; mol < map.getNumMol()[molType];mol++) {
         double wk_x, wk_y, wk_z;
         double moleculeMass = 0.;
         molMassCenterCartesian[0] = 0.;
         molMassCenterCartesian[1] = 0.;
         molMassCenterCartesian[2] = 0.;
         for (int k=0;k<map.getNumAtm()[molType];k++) {
            int atomIndex = startAtomIndex+ mol*map.getNumAtm()[molType] + k;
            
            wk_x = map.getX()[atomIndex];
            wk_y = map.getY()[atomIndex];
            wk_z = map.getZ()[atomIndex];
            double atomMass = map.getCMass()[molType][k];
            // Sums mass-weighted Cartesian positions; dividing by the molecule mass below turns
            // the sums into the centre of mass.
            molMassCenterCartesian[0] = molMassCenterCartesian[0]
                  + (hmat[0][0] * wk_x + hmat[0][1] * wk_y + hmat[0][2]
                  * wk_z)     * atomMass;
            molMassCenterCartesian[1] = molMassCenterCartesian[1]
                  + (hmat[1][0] * wk_x + hmat[1][1] * wk_y + hmat[1][2]
                  * wk_z)     * atomMass;
            molMassCenterCartesian[2] = molMassCenterCartesian[2]
                  + (hmat[2][0] * wk_x + hmat[2][1] * wk_y + hmat[2][2]
                  * wk_z)     * atomMass;

            moleculeMass           = moleculeMass + atomMass;
         }
         
               molMassCenterCartesian[0] = molMassCenterCartesian[0] / moleculeMass;
               molMassCenterCartesian[1] = molMassCenterCartesian[1] / moleculeMass;
               molMassCenterCartesian[2] = molMassCenterCartesian[2] / moleculeMass;

               double rg2ThisMolecule = 0;
               // The mass is summed again in this second pass, alongside the weighted squared
               // distances.
               moleculeMass= 0.;
         for (int k=0;k<map.getNumAtm()[molType];k++) {
            double atomMass = map.getCMass()[molType][k];
            int atomIndex = startAtomIndex+ mol*map.getNumAtm()[molType] + k;
            
            wk_x = map.getX()[atomIndex];
            wk_y = map.getY()[atomIndex];
            wk_z = map.getZ()[atomIndex];
            atomCoordsCartesian[0] =(hmat[0][0] * wk_x + hmat[0][1] * wk_y + hmat[0][2] * wk_z);
            atomCoordsCartesian[1] =(hmat[1][0] * wk_x + hmat[1][1] * wk_y + hmat[1][2] * wk_z);
            atomCoordsCartesian[2] =(hmat[2][0] * wk_x + hmat[2][1] * wk_y + hmat[2][2] * wk_z);
            
            double dist = Cmu.pDist(molMassCenterCartesian, atomCoordsCartesian);
            
            rg2ThisMolecule += dist*dist*atomMass;
            moleculeMass = moleculeMass + atomMass;
         }
         // Each molecule adds its own Rg squared, the sum of mass times squared distance over its
         // atoms divided by its mass.
         rg2AllMol = rg2AllMol + rg2ThisMolecule/ moleculeMass;
            
      }
      
      // Rg squared is averaged over the molecules before the square root, so the result is the
      // root-mean-square Rg, not the mean of the per-molecule values.
      double rg2 = rg2AllMol/(double)map.getNumMol()[molType];
      double rg = Math.sqrt(rg2);
      // Scales by one tenth to give the nm unit named in VALUES_LABEL.
      double rg_nm = rg/10.;

      return rg_nm;
   }
   
   
   
   @Override
   public String getDescription() {
      return ANALYSIS_NAME;
   }

   @Override
   public List<AnalysisXYResult> getResults() {
      
      Map<String,double[]> yResults = new LinkedHashMap<String,double[]>();
      // The single series is keyed by the molecule type's name taken from the map.
      String label = map.getChaMol()[settings.getMoleculeType()];
      yResults.put(label,                          rg);
      AnalysisXYResult result = new AnalysisXYResult(yResults,getX(),TIME_LABEL, VALUES_LABEL,CACheFileType.RG_NM.getSuffix(), getDescription());
      List<AnalysisXYResult> allResults = new ArrayList<AnalysisXYResult>();  
      allResults.add(result);
      return allResults;
   }
   
   public double[] getX() {
      double[] x = new double[getDataLength()];
      
      // Factor that turns time step times step count into the ps of TIME_LABEL.
      double unitConv = 1e12;
      double frameDeltaFirst = map.getTimeStep()*map.getStartStepForOutput()*unitConv;
      double frameDeltaNext = map.getTimeStep()*map.getStepIntervalForOutput()*unitConv; 
      
      // Frame 0 sits at time 0 and frame 1 at frameDeltaFirst; each later frame is frameDeltaNext
      // further on.
      double timeStart = settings.getStartFrame()==0?0.:frameDeltaFirst+(settings.getStartFrame()-1)*frameDeltaNext;
      double timeIntervalNext = settings.getInterval()*frameDeltaNext;
      
      // Trace: frameDeltaFirst 1 ps, frameDeltaNext 0.5 ps, start 0 and interval 2 give x = 0,
      // 1.5, 2.5, the times of frames 0, 2 and 4.
      double timeIntervalFirst = settings.getStartFrame()==0?frameDeltaFirst+(settings.getInterval()-1)*frameDeltaNext:timeIntervalNext;
      
      for (int i=0;i<x.length;i++) {
         x[i] = timeStart;
         
         if (i>0) {
            x[i]+=timeIntervalFirst;      
         }
         if (i>1) {
            x[i] += (i-1)*timeIntervalNext;
         }
         
         
      }
      return x;
   }


   private int getDataLength() {
      // Integer division counts the sampled frames inclusively; for example, start 2, end 10 and
      // interval 3 give 3, matching the frames calcImpl visits.
      return (settings.getEndFrame()-settings.getStartFrame())/settings.getInterval()+1;
   }
   
   @Override
   public void writeSettings(PrintWriter pw) {
      // This line order must match the reads in parseSettings.
      pw.println(settings.getMoleculeType());
      pw.println(settings.getStartFrame());
      pw.println(settings.getEndFrame());
      pw.println(settings.getInterval());
      
   }
   
   public static RadiusOfGyrationSettings parseSettings(BufferedReader br) throws IOException,NumberFormatException {
      int moleculeType =  Integer.parseInt(br.readLine().trim());
      int startFrame =  Integer.parseInt(br.readLine().trim());
      int endFrame = Integer.parseInt(br.readLine().trim());
      int interval = Integer.parseInt(br.readLine().trim());
      return new RadiusOfGyrationSettings(moleculeType, startFrame,endFrame, interval);      
   }
   
   public static AnalysisXYResult parseResult(BufferedReader br) throws IOException,NumberFormatException {
      // Uses the same labels, suffix and name as getResults, so a reloaded result matches a
      // computed one.
      return AnalysisXYResult.parseResult(br, TIME_LABEL, VALUES_LABEL,CACheFileType.RG_NM.getSuffix(),ANALYSIS_NAME);
   }
}
