package com.welvitix.workspace.spectra;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.DFlagProperty;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace3DView;

/**
 * NMR spectra view; selected transitions become atom selections in the workspace.
 */
public class SpectraViewNMR extends SpectraView {
	
	private InitialSelection initialSelection;
	
	
	public SpectraViewNMR(ChemicalSampleDocument document, Workspace3DView assocView) { super(document,assocView); }
	
	
	@Override
	protected void activateSelectedTransition(boolean[] pointIsSelected, SpectrumKeys spectrumKeys) {
		
		// localize the chemical sample
		final ChemicalSample chemSamp=spectrumKeys.container.getChemicalSample();
		
		// get the initial selection, if we haven't yet done this
		if (initialSelection==null) {
			// Captured only once, from the first sample handled here, so restoreInitialSelection
			// can return to it later.
			initialSelection=new InitialSelection(chemSamp);
			initialSelection.retrieve();
		}
		
		// get the current values
		final SpectraViewNMRWindow nmrWindow=(SpectraViewNMRWindow)getWindow();
		final SpectraValuesNMR nmrTable=(SpectraValuesNMR)nmrWindow.getValues();
		
		// go through the chemical samples
		for (int cs=0;cs<nmrTable.chemicalSamplesInOrder.length;cs++) {
			// check if this is the desired chemical sample and chemical shift type
			if (nmrTable.chemicalSamplesInOrder[cs]==spectrumKeys.container && nmrTable.shiftType[cs]==spectrumKeys.shiftType) {
				
				// get the dflag property of the atom table,
				final DFlagProperty atomDFlag=chemSamp.getAtomsTable().getDFlagProperty();
				// and clear all the selections
				atomDFlag.clearAllSelectionFlag(SelFlag.USELECT);
				// do the same for bonds
				chemSamp.getBondsTable().getDFlagProperty().clearAllSelectionFlag(SelFlag.USELECT);
				
				// and now, set the DFlag atomic selections in this chemical sample
				for (int v=0;v<nmrTable.transitionSelected[cs].length;v++) {
					if (nmrTable.transitionSelected[cs][v]) {
						atomDFlag.setSelectionFlag(nmrTable.validValues[cs][v].atomRef, SelFlag.USELECT);
					}
				}
				// Fired once after all flags are set.
				chemSamp.fireSelectionChanged();
			} // check for correct chemical shift / chemical sample
		} // loop over chemical samples
	}


	/**
	 * Restores the initial selection and returns the workspace to that state.
	 */
	public void restoreInitialSelection() {
		// Does nothing if no transition was ever activated.
		if (initialSelection!=null) initialSelection.restore();
	}
}
