package com.welvitix.chemicalsample;

import java.beans.PropertyChangeEvent;

/**
 * A change of a {@link ChemicalSample}: the property name tells what changed
 * (SAMPLE_MODIFIED, SELECTION_CHANGED, WRITE_LOCKED, READ_LOCKED, SAMPLE_RENAMED,
 * ACTIVEVIEW_CHANGED); old and new values depend on it. Names are interned literals, so
 * listeners may compare them with ==.
 */
public class ChemicalSampleChangeEvent extends PropertyChangeEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * @param source the sample
	 * @param propertyName what changed
	 * @param oldValue value before
	 * @param newValue value after
	 */
	public ChemicalSampleChangeEvent(ChemicalSample source, String propertyName, Object oldValue, Object newValue) {
		super(source, propertyName == null ? null : propertyName.intern(), oldValue, newValue);
	}

	/** @return the sample that changed */
	@Override
	public ChemicalSample getSource() {
		return (ChemicalSample) super.getSource();
	}
}
