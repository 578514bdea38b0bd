package com.welvitix.chemicalsample.atomtype;

/**
 * OPLS united-atom types: a carbon with its hydrogens merged into one site. The mass includes the
 * hydrogens; isRemoveHydrogens tells whether the hydrogens are removed from the model.
 */
public enum OPLSUAAtomType {
	/** Methane. */
	CH4("CH4 (methane)", 16.043, true),
	/** Methyl group. */
	CH3("CH3 (methyl)", 15.035, true),
	/** Methylene group. */
	CH2("CH2 (methylene)", 14.027, true),
	/** Methine group. */
	CH("CH (methine)", 13.019, true),
	/** Aromatic CH. */
	CH_AROMATIC("CH (aromatic)", 13.019, true),
	/** Alkene CH2. */
	CH2_ALKENE("CH2 (alkene)", 14.027, true),
	/** Quaternary carbon. */
	C("C (quaternary)", 12.011, false);

	private final String m_description;
	private final double m_mass;
	private final boolean m_removeHydrogens;

	OPLSUAAtomType(String description, double mass, boolean removeHydrogens) {
		m_description = description;
		m_mass = mass;
		m_removeHydrogens = removeHydrogens;
	}

	/** @return a readable description */
	public String getDescription() {
		return m_description;
	}

	/** @return the united-atom mass */
	public double getMass() {
		return m_mass;
	}

	/** @return true when the merged hydrogens are removed from the model */
	public boolean isRemoveHydrogens() {
		return m_removeHydrogens;
	}

	/** @param name an enum name @return the type, or null when none has that name */
	public static OPLSUAAtomType forName(String name) {
		for (OPLSUAAtomType t : values()) {
			if (t.name().equals(name)) {
				return t;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return m_description;
	}
}
