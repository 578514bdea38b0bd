/*
 * Raman spectra view that handles a chosen transition by firing a data-changed event on all of the
 * sample's tables, then repainting the linked 3D view and revalidating its window; the
 * point-selection flags are not read.
 */
package com.welvitix.workspace.spectra;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace3DView;

public class SpectraViewRaman extends SpectraView {

	public SpectraViewRaman(ChemicalSampleDocument document,
			Workspace3DView assocView) {
		super(document, assocView);
	}

	@Override
	protected void activateSelectedTransition(
			boolean[] pointIsSelected,
			SpectrumKeys spectrumKeys) {
		ChemicalSample chemSamp =
			spectrumKeys.container.getChemicalSample();
		chemSamp.fireAllTablesDataChanged();
		m_workspace3DView.repaint();
		m_workspace3DView.getWindow().validate();
	}

}
