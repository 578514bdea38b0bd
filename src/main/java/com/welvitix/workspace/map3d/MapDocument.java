/*
 * A chemical sample document for map windows. It changes how views are counted, keeps the first
 * map's source file in step with the document name, and allows saving only when that first map is
 * not an MD map.
 */
package com.welvitix.workspace.map3d;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.IMap;
import com.welvitix.workspace.ChemicalSampleDocument;

import java.io.File;

public class MapDocument extends ChemicalSampleDocument {

	@Override
	public int getViewCount(boolean includingSilent) {		
		int viewCount = super.getViewCount(includingSilent);
		// Two views are reported as one, while every other count is passed through unchanged.
		if (viewCount == 2) {
			return 1;
		}
		return viewCount;
	}
	
	@Override
	public void setName(String name) {
		super.setName(name);
		// Renaming also points the first map's source file at the new name, when a first map
		// exists.
		IMap map = this.getChemicalSample().getMap(0);
		if (map != null) {
			map.updateSourceFile(new File(name));
		}
	}

	@Override
	public boolean canBeSaved() {
		// Stays false when there is no chemical sample or no first map, so such a document cannot
		// be saved.
		boolean canBeSaved = false;
		ChemicalSample chemSamp = getChemicalSample();
		if (chemSamp != null) {
			IMap map = chemSamp.getMap(0);
			if (map != null) {
				canBeSaved = !map.getSource().isMDMap();
			}
		}
		return canBeSaved;
	}

	@Override
	public boolean canBeSavedWithDifferentName() {
		// Save As follows the same rule as Save.
		return canBeSaved();
	}

	
}
