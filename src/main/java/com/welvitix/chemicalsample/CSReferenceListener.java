package com.welvitix.chemicalsample;

/** Receives status changes of a {@link ChemicalSampleReference} (editing ended, file changed). */
public interface CSReferenceListener {

	/**
	 * @param ref the reference
	 * @param sampleChanged true when the referenced sample's contents changed
	 */
	void statusChanged(ChemicalSampleReference ref, boolean sampleChanged);
}
