/*
 * Holds the per-sample arrays behind a multi-sample spectrum plot, each indexed by the sample's
 * position in chemicalSamplesInOrder. The constructor sizes only the outer arrays, so each inner
 * array stays null until it is filled elsewhere. getSpectrumKeys wraps the container at a given
 * index.
 */
package com.welvitix.workspace.spectra;

import com.welvitix.window.ChemSampSharedContainer;

public class SpectraValues {
	boolean[][] validPointsGroup = null;
	double[][] energyValuesGroup = null;
	double[][] transitionValuesGroup = null;
	double[][] lineWidthsGroup = null;
	boolean[][] transitionSelected = null;
	int whichChemicalSample = 0;
	Double totalMaxEnergy = null;
	Double totalMinEnergy = null;
	Double totalMaxTransition = null;
	Double totalMinTransition = null;
	boolean[] chemicalSampleIsSelected = null;
	ChemSampSharedContainer[] chemicalSamplesInOrder = null;
	String[] chemicalSampleNames=null;
	
	/**
	 * Inner arrays are left null, so readers of validPointsGroup[i] and similar arrays need them
	 * filled first.
	 */
	public SpectraValues(int chemicalSampleCount) {
		validPointsGroup = new boolean[chemicalSampleCount][];
		energyValuesGroup = new double[chemicalSampleCount][];
		transitionValuesGroup = new double[chemicalSampleCount][];
		lineWidthsGroup = new double[chemicalSampleCount][];
		chemicalSampleIsSelected = new boolean[chemicalSampleCount];
		chemicalSamplesInOrder = new ChemSampSharedContainer[chemicalSampleCount];
		chemicalSampleNames = new String[chemicalSampleCount];
		transitionSelected = new boolean[chemicalSampleCount][];
	}
	
	/**
	 * The index must lie within the sample count. The second key part is null here, while the NMR
	 * subclass supplies a shift type instead.
	 */
	public SpectrumKeys getSpectrumKeys(int spectrum) {
		return new SpectrumKeys(chemicalSamplesInOrder[spectrum], null);
	}
}
