/*
 * Supplies the UV/visible settings for the shared spectra window. It reads transitions from each
 * sample's "electronic_state" part, using the transition dipole as the activity value. It labels
 * the axes with wavelength and molar absorptivity and converts x values from wavenumbers to
 * nanometres. getValues sizes a SpectraValuesUV by the number of samples that have that part, has
 * loadValues fill it, and then builds its transition labels.
 */
package com.welvitix.workspace.spectra;

import com.commonplatform.framework.mdi.MDIMainFrame;
import com.commonplatform.framework.mdi.View;
import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SampleProperty;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.window.ChemSampSharedContainer;

public class SpectraViewUVWindow extends SpectraViewWindow {
	private static final long serialVersionUID = 1L;

	public SpectraViewUVWindow(View view, MDIMainFrame appFrame) {
		super(view,appFrame);
		setTitle(ResourceManager.getResource("UV_VISIBLE_TRANSITIONS"));
	}

	@Override
	public com.welvitix.chemicalsample.SamplePart getSpectraSamplePart(ChemicalSample chemSamp) {
		// Returns null when a sample has no electronic state part, and getValues skips such
		// samples when counting.
		return chemSamp.getSamplePart("electronic_state");
	}

	@Override
	public SampleProperty getActivityProperty(com.welvitix.chemicalsample.SamplePart vibPart) {
		// The part passed in is the one returned by getSpectraSamplePart, so activity values come
		// from its transition dipole property.
		return vibPart.getProperty(DataDictionary.TRANSITION_DIPOLE);
	}

	@Override
	public boolean isSpectraUpsideDown() {
		return false;
	}

	@Override
	public String xAxisLegend() {
		return ResourceManager.getResource("WAVELENGTH_NM");
	}

	@Override
	public String yAxisLegend() {
		return ResourceManager.getResource("MOLAR_ABSORPTIVITY_1_MOL_CM");
	}

	@Override
	public void removeFromChemicalSample(ChemSampSharedContainer chemSamp) {
		chemSamp.getChemicalSample().setSelectedUVTransitions(null);
	}

	@Override
	protected double getYValue(double x, boolean widthInWavelengths[], double energy[], double intensity[], double width[]) {
		double []wavelengthlength = energy;
		double totalY = 0.0;
		
		// The energy array is passed on unchanged under a wavelength name, and the result is
		// whatever the inherited computeAllGaussians returns for x.
		totalY = computeAllGaussians (x, widthInWavelengths, wavelengthlength, intensity, width);
		
		return totalY;
	}
	
	// Converts wavenumbers (cm^-1) to wavelength (nm), clamping tiny values to avoid dividing by zero
	@Override
	protected double convertX(double x) {
		if (x<0.01) {
			x=0.01;
		}
		// For example, 25000 gives 400, while 0 or any negative input is raised to 0.01 and gives
		// 1e9.
		return 10000000.0/x;
	}
	
	@Override
	public void resetToInitialAxisValues() {
		currentXMinimum = 0.0;
		currentXMaximum = 1000.0;
		currentYMinimum = 0.0;
		currentYMaximum = null;
	}

	@Override
	protected boolean isVibrational() {
		return false;
	}

	@Override
	public String waveTitle() {
		return ResourceManager.getResource("WAVELENGTH_BORDER");
	}

	@Override
	public String waveRangeTitle() {
		return ResourceManager.getResource("WAVELENGTH_RANGE_BORDER");
	}

	@Override
	public String waveUnits() {
		return ResourceManager.getResource("NM");
	}

	@Override
	public double defaultTransitionWidth() {
		return 3200;
	}
	
	@Override
	protected String getSpectraType() {
		return new String("UV/Vis Spectra");
	}

	@Override
	public SpectraValues getValues()
	{
		m_validData = this.getSampleValidData();
		
		int chemSampCount = 0;
		// Only containers whose sample has an electronic state part are counted, so the
		// SpectraValuesUV is sized by the samples that have data for this view.
		for (ChemSampSharedContainer container: m_chemSampContainers)
		{
			com.welvitix.chemicalsample.SamplePart vibPart = getSpectraSamplePart(container.getChemicalSample());

			if (vibPart == null) {
				continue;
			}
			chemSampCount++;
		}
		SpectraValuesUV values = new SpectraValuesUV(chemSampCount);
		loadValues(values);
		// Labels are built only after loadValues has filled the values.
		values.buildTransitionLabels();
		return values;	
	}
}
