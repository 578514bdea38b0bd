package com.welvitix.workspace.md.spreadsheet;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groupper;
import com.welvitix.chemicalsample.datadictionary.PartRef;

import java.util.Iterator;
import java.util.Map;

/**
 * Utilities used by the Spreadsheet.
 * 
 */
public class MDSpreadsheetUtil {

	/**
	 * This method determines if two samples are compatible for use in an MD
	 * spreadsheet. This is determined not only by the number of molecule types
	 * (supergroups) and the number of molecules but also the number of atoms in
	 * each molecule.
	 * 
	 * @param referenceSample
	 *            to be compared against.
	 * @param selectedSample
	 *            to be compared with the reference sample.
	 * @return true if the samples are compatible, false if not.
	 */
	public static boolean isCompatible(ChemicalSample referenceSample, ChemicalSample selectedSample) {
		boolean compatible = true;
		if (referenceSample.getMEMDConditions().get().getEnsemble() != selectedSample.getMEMDConditions().get().getEnsemble()) {
			// different ensembles
			compatible = false;
		} else { // compare the number of molecules and overall number of atoms
			Map<PartRef, Map<PartRef, PartRef[]>> refData = Groupper.getGroupedAtoms(referenceSample);
			Map<PartRef, Map<PartRef, PartRef[]>> thisData = Groupper.getGroupedAtoms(selectedSample);
			if (refData.size() == thisData.size()) { // right number of supergroups
				// Look at each supergroup to determine if the samples are compatible.
				Iterator<PartRef> refSGIter = refData.keySet().iterator();
				Iterator<PartRef> thisSGIter = thisData.keySet().iterator();
				// The sizes are equal here, so both iterators run out together.
				while (refSGIter.hasNext() && thisSGIter.hasNext()) {
					PartRef refSGRef = refSGIter.next();
					PartRef thisSGRef = thisSGIter.next();
					if (!referenceSample.getSupergroups().getName(refSGRef).equals(selectedSample.getSupergroups().getName(thisSGRef))) {
						// supergroup names must match
						compatible = false;
						break;
					}
					Map<PartRef, PartRef[]> refGroups = refData.get(refSGRef);
					Map<PartRef, PartRef[]> thisGroups = thisData.get(thisSGRef);
					if (refGroups.size() != thisGroups.size()) {
						// number of molecules does not match
						compatible = false;
						break;
					} else { // right number of molecules, now compare numbers of atoms
						Iterator<PartRef> refGroupIter = refGroups.keySet().iterator();
						Iterator<PartRef> thisGroupIter = thisGroups.keySet().iterator();
						while (refGroupIter.hasNext() && thisGroupIter.hasNext()) {
							PartRef[] refAtomRefs = refGroups.get(refGroupIter.next());
							PartRef[] thisAtomRefs = thisGroups.get(thisGroupIter.next());
							if (refAtomRefs.length != thisAtomRefs.length) {
								compatible = false;
								// This leaves only the inner loop. The outer loop goes on, but
								// compatible is never set back to true, so the result stays false.
								break;
							} // end of compatibility at one molecule level
						} // end of compatibility at the molecule level
					} // end of compatibility at the supergroup level
				} // end of supergroup loop
			} else { // different number of supergroups
				compatible = false;
			} // end of comparison of supergroups
		} // end of ensembles
		return compatible;
	}

}
