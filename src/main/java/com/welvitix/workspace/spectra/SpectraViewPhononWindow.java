/*
 * Phonon variant of the Raman spectra window that keeps the Raman window's behaviour but sets
 * phonon titles and axis legends, and takes each vibration's activity from its IR activity
 * property.
 */
package com.welvitix.workspace.spectra;

import com.commonplatform.framework.mdi.MDIMainFrame;
import com.commonplatform.framework.mdi.View;
import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.chemicalsample.SampleProperty;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;

public class SpectraViewPhononWindow extends SpectraViewRamanWindow {

	private static final long serialVersionUID = 1L;

	

	public SpectraViewPhononWindow(View view, MDIMainFrame parent) {
		super(view,parent);
		setTitle(ResourceManager.getResource("PHONON_SPECTRA"));
	}
	

	
	@Override
	public String xAxisLegend() { 
		return "Wavenumber (cm-1)";
		}


	@Override
	public String yAxisLegend() { return "IR activity"; }

	@Override
	protected String getSpectraType() { return "Phonon spectra"; }

	
	/**
	 * Intensities come from the IR activity property of each vibration part, which matches the IR
	 * activity Y legend.
	 */
	@Override
	public SampleProperty getActivityProperty(SamplePart vibPart) {
		return vibPart.getProperty(DataDictionary.IR_ACTIVITY);
	}


}
