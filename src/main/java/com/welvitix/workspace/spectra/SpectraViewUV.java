/*
 * A UV spectra view that, when transitions are selected, stores them on the chemical sample, fires
 * the sample's selection event and repaints the associated 3D view.
 */
package com.welvitix.workspace.spectra;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace3DView;

public class SpectraViewUV extends SpectraView {

	public SpectraViewUV(ChemicalSampleDocument document, Workspace3DView assocView) {
		super(document, assocView);
	}

	@Override
	protected void activateSelectedTransition(boolean[] pointIsSelected, SpectrumKeys spectrumKeys) {
		ChemicalSample chemSamp = spectrumKeys.container.getChemicalSample();
		chemSamp.setSelectedUVTransitions (pointIsSelected);
		chemSamp.fireSelectionChanged();
		m_workspace3DView.repaint();
	}

}
