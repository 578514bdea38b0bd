package com.welvitix.workspace.cheminfospreadsheet;

/*
 * Interface for all tabs shown in a ChemInformatics window.
 */
public interface ChemInformaticsTab {
  // This interface contains no methods
}
