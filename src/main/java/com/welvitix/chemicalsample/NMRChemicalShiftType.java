package com.welvitix.chemicalsample;

/** Methods of computed NMR chemical shifts, each stored in its own atom property. */
public enum NMRChemicalShiftType {
	/** Gauge-including atomic orbitals. */
	GIAO("shift_GIAO"),
	/** Localized orbital / local origin. */
	LORG("shift_LORG"),
	/** Individual gauge for localized orbitals. */
	IGLO("shift_IGLO");

	private final String m_propertyName;

	NMRChemicalShiftType(String propertyName) {
		m_propertyName = propertyName;
	}

	/** @return the atom property holding these shifts */
	public String getPropertyName() {
		return m_propertyName;
	}

	/** @return the method used when none is chosen */
	public static NMRChemicalShiftType getDefault() {
		return GIAO;
	}
}
