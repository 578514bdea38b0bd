/*
 * Raman variant of Spectra. It reads the sample part named by DataDictionary.VIBRATIONALLEVELID,
 * builds y values from Gaussians, does not convert to percent, and labels the axes Raman shift and
 * Raman activity. Selections are kept in the sample's IR transition selection.
 */
package com.welvitix.workspace.spectra;

import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.window.ChemSampSharedContainer;

public class SpectraRaman extends Spectra {

    public SpectraRaman() {
        super(ResourceManager.getResource("RAMAN_SPECTRA"));
    }

    @Override
    public SamplePart getSpectraSamplePart(ChemicalSample chemSamp) {
        return chemSamp.getSamplePart(DataDictionary.VIBRATIONALLEVELID);
    }

    @Override
    public boolean convertToPercent() {
        return false;
    }

    @Override
    protected void activateSelectedTransition(boolean[] pointIsSelected, ChemicalSample chemSamp) {
        // Uses setSelectedIRTransitions like the IR spectrum, so Raman and IR selections occupy
        // the same slot on the sample.
        chemSamp.setSelectedIRTransitions(pointIsSelected);
        chemSamp.fireAllTablesDataChanged();
    }

    @Override
    public String xAxisLegend() {
        return "Raman shift (cm-1)";
    }

    @Override
    public String yAxisLegend() {
        return "Raman activity";
    }

    @Override
    public void removeFromChemicalSample(ChemSampSharedContainer chemSamp) {
        // null clears that shared selection.
        chemSamp.getChemicalSample().setSelectedIRTransitions(null);
    }

    @Override
    protected double getYValue(double pointX, boolean[] validPoints, double[] energyValues, double[] transitionValues, double[] lineWidths) {
        return computeAllGaussians(pointX, validPoints, energyValues, transitionValues, lineWidths);
    }

    @Override
    protected boolean isVibrational() {
        return true;
    }
}
