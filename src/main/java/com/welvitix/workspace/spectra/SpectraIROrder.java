/*
 * Request placed on SpectraIROrderProcessor's queue. It holds a type telling what to do, the
 * sample container it concerns, and per-transition selection flags.
 */
package com.welvitix.workspace.spectra;

import com.welvitix.window.ChemSampSharedContainer;

public class SpectraIROrder {

    /**
     * ANIMATE starts a mode animation, ACTIVATE stores a selection, and DONE ends the processor's
     * loop.
     */
    public static enum Type {
        ANIMATE,
        ACTIVATE,
        DONE
    }

    private Type type;
    private ChemSampSharedContainer chemSampContainer;
    private boolean[] selectedPoints;

    public SpectraIROrder(Type type, ChemSampSharedContainer chemSampContainer, boolean[] selectedPoints) {
        this.type = type;
        this.chemSampContainer = chemSampContainer;
        this.selectedPoints = selectedPoints;
    }

    public Type getType() {
        return this.type;
    }

    public ChemSampSharedContainer getChemicalSampleContainer() {
        return this.chemSampContainer;
    }

    public boolean[] getSelectedPoints() {
        return this.selectedPoints;
    }
}
