/*
 * Extends the per-sample spectrum arrays with NMR shift lists and one shift type per sample, and
 * makes each spectrum's key carry that type. Shift pairs a shift value with the atom it belongs to
 * and sorts by value.
 */
package com.welvitix.workspace.spectra;

import com.welvitix.chemicalsample.NMRChemicalShiftType;
import com.welvitix.chemicalsample.datadictionary.PartRef;

public class SpectraValuesNMR extends SpectraValues {
	
	Shift[][] validValues;
	NMRChemicalShiftType[] shiftType; 
	
	public SpectraValuesNMR(int chemicalSampleCount) {
		super(chemicalSampleCount);
		validValues = new Shift[chemicalSampleCount][];
		shiftType = new NMRChemicalShiftType[chemicalSampleCount];
	}

	@Override
	public SpectrumKeys getSpectrumKeys(int spectrum) {
		return new SpectrumKeys(chemicalSamplesInOrder[spectrum], shiftType[spectrum]);
	}

	public static class Shift implements Comparable<Shift> {
		public Double value;
		public PartRef atomRef;
	
		public Shift(Double value, PartRef atomRef) {
			super();
			this.value = value;
			this.atomRef = atomRef;
		}
	
		@Override
		public int compareTo(Shift o) {
			// Ordering compares the Double values, so comparing a Shift whose value is null
			// throws.
			return value.compareTo(o.value);
		}
		
		@Override
		public String toString() {
			return "" + value + " for " + atomRef.toString();
		}
	}

}
