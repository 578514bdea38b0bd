package com.welvitix.chemicalsample;

/**
 * The MD analyses a spreadsheet column can show: physical properties computed from a
 * trajectory and averages of map quantities. Each has a shown name, a unit (null for none) and
 * the property ID under which its column is stored; all belong to one analysis procedure.
 */
public enum PLMDAnalysis {
	/** Density. */
	DENSITY("Density", "g/cm3"),
	/** Isothermal Compressibility. */
	ISO_COMPRESS("Isothermal Compressibility", "1/GPa"),
	/** Static Dielectric Constant. */
	STATIC_DIELE_CONSTANT("Static Dielectric Constant", null),
	/** Shear Viscosity. */
	SHEAR_VISCOSITY("Shear Viscosity", "cP"),
	/** Self-Diffusion Coefficient. */
	SELF_DIFF_COEFF("Self-Diffusion Coefficient", "10^-5 cm2/s"),
	/** Cell Length a. */
	CELL_DIMENSION_A("Cell Length a", "angstrom"),
	/** Cell Length b. */
	CELL_DIMENSION_B("Cell Length b", "angstrom"),
	/** Cell Length c. */
	CELL_DIMENSION_C("Cell Length c", "angstrom"),
	/** Cell Angle alpha. */
	CELL_ALPHA("Cell Angle alpha", "degree"),
	/** Cell Angle beta. */
	CELL_BETA("Cell Angle beta", "degree"),
	/** Cell Angle gamma. */
	CELL_GAMMA("Cell Angle gamma", "degree"),
	/** Potential Energy. */
	POTENTIAL_ENERGY("Potential Energy", "kJ/mol"),
	/** Kinetic Energy. */
	KINETIC_ENERGY("Kinetic Energy", "kJ/mol"),
	/** Total Energy. */
	TOTAL_ENERGY("Total Energy", "kJ/mol"),
	/** Internal Energy. */
	INTERNAL_ENERGY("Internal Energy", "kJ/mol"),
	/** Temperature. */
	TEMPERATURE("Temperature", "K"),
	/** Hamiltonian. */
	HAMILTONIAN("Hamiltonian", "kJ/mol"),
	/** Enthalpy. */
	ENTHALPY("Enthalpy", "kJ/mol"),
	/** Pressure. */
	PRESSURE("Pressure", "GPa"),
	/** Pressure X. */
	PRESSURE_X("Pressure X", "GPa"),
	/** Pressure Y. */
	PRESSURE_Y("Pressure Y", "GPa"),
	/** Pressure Z. */
	PRESSURE_Z("Pressure Z", "GPa"),
	/** Pressure XY. */
	PRESSURE_XY("Pressure XY", "GPa"),
	/** Pressure YZ. */
	PRESSURE_YZ("Pressure YZ", "GPa"),
	/** Pressure ZX. */
	PRESSURE_ZX("Pressure ZX", "GPa"),
	/** Volume. */
	VOLUME("Volume", "angstrom^3"),
	/** Perturbation Current X. */
	PERTURBATION_CURRENT_X("Perturbation Current X", null),
	/** Perturbation Current Y. */
	PERTURBATION_CURRENT_Y("Perturbation Current Y", null),
	/** Perturbation Current Z. */
	PERTURBATION_CURRENT_Z("Perturbation Current Z", null),
	/** Perturbation Response X. */
	PERTURBATION_RESPONSE_X("Perturbation Response X", null),
	/** Perturbation Response Y. */
	PERTURBATION_RESPONSE_Y("Perturbation Response Y", null),
	/** Perturbation Response Z. */
	PERTURBATION_RESPONSE_Z("Perturbation Response Z", null);

	/** The procedure ID of the MD analysis columns. */
	public static final String PROCEDURE_ID = "MD_Analysis";

	private static final String PROPERTY_PREFIX = "md_analysis_";

	private final String m_propertyName;
	private final String m_unit;

	PLMDAnalysis(String propertyName, String unit) {
		m_propertyName = propertyName;
		m_unit = unit;
	}

	/** @return the shown name */
	public String getPropertyName() {
		return m_propertyName;
	}

	/** @return the unit, or null for none */
	public String getUnit() {
		return m_unit;
	}

	/** @return the property ID of the analysis column */
	public String getPropertyID() {
		return PROPERTY_PREFIX + name().toLowerCase();
	}

	/** @return the procedure ID of the analysis column */
	public String getProcedureID() {
		return PROCEDURE_ID;
	}

	/**
	 * @param propertyID a column's property ID
	 * @return the analysis with that ID, or null
	 */
	public static PLMDAnalysis forPropertyID(String propertyID) {
		if (propertyID == null) {
			return null;
		}
		for (PLMDAnalysis a : values()) {
			if (a.getPropertyID().equals(propertyID)) {
				return a;
			}
		}
		return null;
	}
}
