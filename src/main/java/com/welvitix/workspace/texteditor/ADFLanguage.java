package com.welvitix.workspace.texteditor;

import java.util.HashMap;

/**
 * Defines the ADF language.
 * 
 */
public class ADFLanguage {
   
   /**
    * Keep these upper-case, since callers compare them against upper-cased input.
    */
   private static final String[] adfKeywords = {
      "ATOMS", "BASIS", "COMMENT", "CONSTRAINTS", 
      "DEFINE", "FILE", "GEOMETRY", "RESTART", "SCF"
   };
    
   private static final String[] ATOMSsubkeys = {
      "Zmatrix", "ZCart", "MOPAC"
   };
   
   private static final String[] BASISsubkeys = {
      "Type", "Core", "Path", "Atom", "FitType", "CreateOutput"
   };

   private static final String[] CONSTRAINTSsubkeys = {
      "ATOM", "COORD", "DIST", "ANGLE", "DIHED", "BLOCK"
   };
   
   private static final String[] GEOMETRYsubkeys = {
      "Converge", "Iterations", "Inithess", "Hessupd", "Optim", 
      "Branch", "Step", "DIIS", "Externprogram"
   };
   
   private static final String[] SCFsubkeys = {
      "Iterations", "Converge", "ADIIS", "NoADIIS", "Diis", 
      "LISTi", "Mixing", "OldSCF"
   };
   
    // map of keywords and their corresponding sub-keywords
   private static HashMap<String, String[]> adfSubkeywords = new HashMap<String, String[]>();
   
   static { // initialise map
      // Keys must equal the keyword text exactly. COMMENT, DEFINE, FILE and RESTART have no entry,
      // so getSubkeys returns null for them.
      adfSubkeywords.put("ATOMS", ATOMSsubkeys);
      adfSubkeywords.put("BASIS", BASISsubkeys);
      adfSubkeywords.put("CONSTRAINTS", CONSTRAINTSsubkeys);
      adfSubkeywords.put("GEOMETRY", GEOMETRYsubkeys);
      adfSubkeywords.put("SCF", SCFsubkeys);
   }
   
   /**
    * Returns a list of keywords.
    * 
    * @return the list of keywords.
    */
   public static String[] getKeywords() {
      // This returns the shared static array, so callers must not modify it.
      return adfKeywords;
   }
   
   /**
    * Returns a list of sub-keywords for a given keyword.
    * 
    * @param keyword the given keyword.
    * @return the list of corresponding sub-keywords.
    */
   public static String[] getSubkeys(String keyword) {
      return adfSubkeywords.get(keyword);
   }
   
}
