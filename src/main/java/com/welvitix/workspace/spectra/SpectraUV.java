/*
 * Supplies the UV-visible settings for the shared Spectra plotting logic. These are a single
 * lazily created instance, the electronic_state sample part as the data source, axis legends and
 * units from ResourceManager, an upside-down plot, starting axis ranges and a default line width.
 * Selected transitions are written back to the chemical sample, and each plotted y value is a sum
 * of Gaussians over the transitions.
 */
package com.welvitix.workspace.spectra;

import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.window.ChemSampSharedContainer;

public class SpectraUV extends Spectra{
	
	private SpectraUV(){
		super(ResourceManager.getResource("UV_VISIBLE_TRANSITIONS") );
		
	}
	
	private static SpectraUV instance;
	
	/**
	 * The instance is created on the first call and the same one is returned afterwards.
	 */
	public static SpectraUV getInstance(){
		if(instance==null ){
			instance=new SpectraUV();
		}
		return instance;
	}
	
	public SamplePart getSpectraSamplePart(ChemicalSample chemSamp){
		return chemSamp.getSamplePart("electronic_state");
	}
	
	public boolean upsideDown(){
		return true;
	}

	/**
	 * Stores the per-point selection flags on the sample, then fires table change events so tables
	 * showing the sample refresh.
	 */
	protected void activateSelectedTransition(boolean [] pointIsSelected,ChemicalSample chemSamp){
		chemSamp.setSelectedUVTransitions(pointIsSelected);
		chemSamp.fireAllTablesDataChanged();
	}
	
	
	public String xAxisLegend(){
		return ResourceManager.getResource("WAVELENGTH_NM");
	}
	
	public String yAxisLegend(){
		return ResourceManager.getResource("MOLAR_ABSORPTIVITY_1_MOL_CM");
	}
	
	/**
	 * Passing null clears the UV transition selection of the contained sample.
	 */
	public void removeFromChemicalSample(ChemSampSharedContainer chemSamp){
		chemSamp.getChemicalSample().setSelectedUVTransitions(null);		
	}
	protected double getYValue(double pointX, boolean[] validPoints,
			double[] energyValues, double[] transitionValues, double[] lineWidths) {
		double x = pointX;
		double totalY=0;
				
		totalY = computeAllGaussians(x, validPoints, energyValues,transitionValues, lineWidths);
		
		return totalY;
	}
	/**
	 * Maps a transition value to the x axis as 1e7 divided by it. Inputs below 0.01 are clamped to
	 * 0.01 so zero never divides: 25000 gives 400, and 0 gives 1e9.
	 */
	protected double convertX(double x)
	{
		double center=x;
		if(center<.01)
			center=0.01;
		
		return (1e7)/center;
	}
	
	/**
	 * The x range starts at 0 to 1000, while the y maximum starts as positive infinity rather than
	 * a fixed number.
	 */
	public void resetToInitialAxisValues() {
		currentXMinimum = 0.0;
		currentXMaximum = 1000;
		currentYMinimum = 0.0;
		currentYMaximum = Double.POSITIVE_INFINITY;
	}
	
	protected double optimalXTickDivisor(){
		return 100;
	}
	
	protected boolean isVibrational()
	{
		return false;
	}

	@Override
	public String waveTitle() {
		return ResourceManager.getResource("WAVELENGTH_BORDER");
	}

	@Override
	public String waveUnits() {
		return ResourceManager.getResource("NM");
	}

	@Override
	public double defaultTransitionWidth() {
		return 3200.0;
	}

	
}
