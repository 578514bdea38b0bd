package com.welvitix.chemicalsample;

import java.util.EventListener;

/** Receives changes of a {@link ChemicalSample}. */
public interface ChemicalSampleChangeListener extends EventListener {

	/** @param event the change */
	void sampleChange(ChemicalSampleChangeEvent event);
}
