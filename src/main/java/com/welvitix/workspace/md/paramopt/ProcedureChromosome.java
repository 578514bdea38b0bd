/*
 * Genetic-algorithm chromosome that also carries a working directory for input and output files; a
 * clone receives its own File built from the original's absolute path.
 */
package com.welvitix.workspace.md.paramopt;

import com.welvitix.evolution.AbstractGene;
import com.welvitix.evolution.Chromosome;

import java.io.File;

public class ProcedureChromosome extends Chromosome {

   private static final long serialVersionUID = -5021682185202494549L;


   private File ioDir;

   public ProcedureChromosome( AbstractGene[] genes ) {
      super( genes );
   }

   public ProcedureChromosome( AbstractGene[] genes, double pC, double pM ) {
      super( genes, pC, pM );
   }

   public File getIODir() {
      return ioDir;
   }

   public void setIODir( File workDir ) {
      this.ioDir = workDir;
   }

   @Override
   public ProcedureChromosome clone(){
      ProcedureChromosome chr = null;
      
      chr = (ProcedureChromosome)super.clone();
      // A null directory stays null in the clone.
      if(this.ioDir != null){
         chr.ioDir = new File(ioDir.getAbsolutePath());
      }
      
      return chr;
   }
}
