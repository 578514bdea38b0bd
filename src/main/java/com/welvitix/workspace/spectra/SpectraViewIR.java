/*
 * IR spectra view that, when points are picked, stores them as the sample's selected IR
 * transitions, notifies its tables and redraws the associated 3D view.
 */
package com.welvitix.workspace.spectra;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace3DView;

public class SpectraViewIR extends SpectraView {

	public SpectraViewIR(ChemicalSampleDocument document, Workspace3DView assocView) {
		super(document, assocView);
	}

	protected void activateSelectedTransition(boolean [] pointIsSelected,SpectrumKeys spectrumKeys)
	{
		ChemicalSample chemSamp=spectrumKeys.container.getChemicalSample();
		chemSamp.setSelectedIRTransitions(pointIsSelected);
		chemSamp.fireAllTablesDataChanged();
		m_workspace3DView.repaint();
		// Lays out the 3D view's window again after the repaint request.
		m_workspace3DView.getWindow().validate();
	}
}
