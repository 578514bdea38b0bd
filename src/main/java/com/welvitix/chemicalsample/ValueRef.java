package com.welvitix.chemicalsample;

import com.welvitix.chemicalsample.datadictionary.PartRef;

/** Address of one cell of a sample: a row ({@link PartRef}) and a property name. */
public class ValueRef {

	private final PartRef m_partRef;
	private final String m_propertyName;

	/**
	 * @param partRef the row
	 * @param propertyName the column name
	 */
	public ValueRef(PartRef partRef, String propertyName) {
		m_partRef = partRef;
		m_propertyName = propertyName;
	}

	/** @return the row */
	public PartRef getPartRef() {
		return m_partRef;
	}

	/** @return the column name */
	public String getPropertyName() {
		return m_propertyName;
	}

	@Override
	public String toString() {
		return m_partRef + "." + m_propertyName;
	}
}
