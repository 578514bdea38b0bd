package com.welvitix.workspace.md.dialog;

import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.PeriodicTable;
import com.welvitix.chemicalsample.atomtype.MDAtomType;
import com.welvitix.chemicalsample.atomtype.OPLSUAAtomType;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * Wrapper of single atom for the preview tree panel.
 * It contains the full atom partRef and can provide a "pretty" atom description
 */
public class PreviewAtom implements Comparable<PreviewAtom>{
	private ChemicalSample previewSample;
	private PartRef atomRef;
	private int anum;
	private int mdAtomTypeID;
	private int mdAtomID;
	private String description;
	
	public PreviewAtom(ChemicalSample previewSample, PartRef atomRef) {
		super();
		this.previewSample = previewSample;
		this.atomRef = atomRef;
		updateDescription();
	}

	public PartRef getAtomRef() {
		return atomRef;
	}
	
	public int getMDAtomID() {
		return mdAtomID;
	}

	public int getMDAtomTypeID() {
		return mdAtomTypeID;
	}

	/**
	 * Caches the atomic number and IDs that compareTo uses. Call it again after the sample
	 * changes, or the ordering goes stale.
	 */
	public void updateDescription() {
		Atoms atomTable = previewSample.getAtomsTable();
		
		anum = atomTable.getAtomicNumber(atomRef);
		String symbol = atomTable.getAtomSymbol(atomRef);
		if(symbol == null)
			symbol = PeriodicTable.getElementSymbol(anum);
		
		mdAtomID = atomTable.getMDAtomID(atomRef);
		mdAtomTypeID = atomTable.getMDAtomTypeID(atomRef);
		MDAtomType mdAtomType = atomTable.getMEMDAtomType(atomRef);
		// EMPTY stands in for a missing type so that getCode is never called on null.
		if(mdAtomType == null)
			mdAtomType = MDAtomType.EMPTY;
		OPLSUAAtomType oplsAtomType = OPLSUAAtomType.forName(mdAtomType.getCode());
		// The OPLS description is preferred; otherwise the raw type code is shown.
		String atomTypeText = oplsAtomType != null ? oplsAtomType.getDescription() : mdAtomType.getCode();
		
		// %-2s pads the symbol to two characters so lines align, e.g. "C  (ID: 3, type ID: 2) -
		// ...".
		description = String.format("%-2s (ID: %d, type ID: %d) - %s", symbol, mdAtomID, mdAtomTypeID, atomTypeText);
	}
	
	@Override
	public String toString() {
		return description;
	}

	/**
	 * Method to order atoms
	 * If atoms have same atomic number, place according to atom ID
	 * Else: place C at first place; generally other atoms are placed according to increasing atomic number, except for H which is placed after all other atoms
	 */
	@Override
	public int compareTo(PreviewAtom o) {
		int result = 0;
		// Same element: order by MD atom ID. Otherwise carbon comes first, hydrogen last, and the
		// rest by atomic number, e.g. {H, O, C, N} gives C, N, O, H.
		if(anum == o.anum) {
			// order by MD atom ID
			result = Integer.compare(mdAtomID, o.mdAtomID);			 
		}  else {
			if(anum == 6 && o.anum != 6) // first C
				result = -1;
			else if(anum != 6 && o.anum == 6)
				result = 1;
			else if(anum == 1 && o.anum != 1) // then H
				result = 1;
			else if(anum != 1 && o.anum == 1)
				result = -1;
			// order other atoms by increasing atomic number (heavier atoms after)
			else
				result = Integer.compare(anum, o.anum);
		}
		
		return result;
	}
}
