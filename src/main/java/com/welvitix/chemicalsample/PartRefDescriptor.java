package com.welvitix.chemicalsample;

import com.welvitix.chemicalsample.datadictionary.PartRef;

/** A part reference with a display label (for cells and lists). */
public class PartRefDescriptor {

	private final PartRef m_partRef;
	private final String m_label;

	/**
	 * @param partRef the reference (may be null)
	 * @param label its label
	 */
	public PartRefDescriptor(PartRef partRef, String label) {
		m_partRef = partRef;
		m_label = label;
	}

	/** @return the reference */
	public PartRef getPartRef() {
		return m_partRef;
	}

	/** @return the label */
	public String getLabel() {
		return m_label;
	}

	@Override
	public String toString() {
		return m_label;
	}
}
