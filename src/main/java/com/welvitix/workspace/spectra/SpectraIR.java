/*
 * IR variant of Spectra. It reads transitions from the sample's vibrational_level part, plots
 * wavenumber against transmittance in percent, builds each y value as a sum of Gaussians, and
 * marks selected transitions on the sample. A single shared instance is created lazily by
 * getInstance.
 */
package com.welvitix.workspace.spectra;

import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.window.ChemSampSharedContainer;

public class SpectraIR extends Spectra {
    private static SpectraIR instance;

    public SpectraIR() {
        super(ResourceManager.getResource("IR_TRANSITIONS"));
    }

    public static SpectraIR getInstance() {
        if (instance == null) {
            instance = new SpectraIR();
        }
        return instance;
    }

    @Override
    public SamplePart getSpectraSamplePart(ChemicalSample chemSamp) {
        return chemSamp.getSamplePart("vibrational_level");
    }

    @Override
    public boolean convertToPercent() {
        return true;
    }

    @Override
    protected void activateSelectedTransition(boolean[] pointIsSelected, ChemicalSample chemSamp) {
        // Stores the selection on the sample and fires a table refresh, so views of the sample
        // redraw the chosen transitions.
        chemSamp.setSelectedIRTransitions(pointIsSelected);
        chemSamp.fireAllTablesDataChanged();
    }

    @Override
    public String xAxisLegend() {
        return "Wavenumber (cm-1)";
    }

    @Override
    public String yAxisLegend() {
        return "Transmittance (%)";
    }

    @Override
    public void removeFromChemicalSample(ChemSampSharedContainer chemSamp) {
        // Passing null clears the IR transition selection held on the sample.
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
