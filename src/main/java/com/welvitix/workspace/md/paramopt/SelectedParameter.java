/*
 * Holds one parameter set chosen for optimization: its function ID, atoms and library, the
 * original values with a flag per parameter, and a working copy of the values that receives new
 * ones.
 */
package com.welvitix.workspace.md.paramopt;

public class SelectedParameter {

   private int functionID;
   private String[] atoms;
   private String libraryName;
   private double[] paramValues;
   private boolean[] selectedParams;
   private double[] newValues;

   public SelectedParameter( int functionID, double[] paramValues, boolean[] selectedParams, String[] atoms, String libraryName ) {
      this.functionID = functionID;
      this.paramValues = paramValues;
      this.selectedParams = selectedParams;
      // newValues starts as a copy of paramValues, so the parameters not varied keep their values.
      newValues = paramValues.clone();
      this.atoms = atoms;
      this.libraryName = libraryName;
   }

   public int getFunctionID() {
      return functionID;
   }

   /**
    * The getters return the arrays held here, not copies.
    */
   public double[] getParamValues() {
      return paramValues;
   }

   public boolean[] getSelectedParams() {
      return selectedParams;
   }

   public double[] getNewValues() {
      return newValues;
   }

   /**
    * Writes into the copy only, so getParamValues keeps returning the original values; index must
    * lie within the parameter count.
    */
   public void setNewValue( int index, double newValue ) {
      newValues[index] = newValue;
   }

   public String[] getAtoms() {
      return atoms;
   }

   public String getLibraryName() {
      return libraryName;
   }
}
