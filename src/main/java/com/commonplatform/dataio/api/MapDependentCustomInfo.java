package com.commonplatform.dataio.api;

/**
 * Describes a dependent that a script adds to a map: its name, the unit it is stored in, the
 * unit the script's values come in (converted on storage), the table it belongs to and its
 * vector length.
 */
public class MapDependentCustomInfo {

	private final String m_name;
	private final String m_unit;
	private final CreateMapAPI.SupportedUnits m_sourceUnit;
	private final CreateMapAPI.SupportedUnits m_targetUnit;
	private final String m_tableName;
	private final int m_vecLen;

	/**
	 * A scalar of the calculation table, stored as given.
	 *
	 * @param name the dependent name
	 * @param unit the unit name
	 */
	public MapDependentCustomInfo(String name, String unit) {
		this(name, unit, null, null, "calculation", 1);
	}

	/**
	 * A scalar of the calculation table, given in one unit and stored in another.
	 *
	 * @param name the dependent name
	 * @param sourceUnit the unit of the values given
	 * @param targetUnit the unit stored
	 */
	public MapDependentCustomInfo(String name, CreateMapAPI.SupportedUnits sourceUnit, CreateMapAPI.SupportedUnits targetUnit) {
		this(name, targetUnit.getUnitName(), sourceUnit, targetUnit, "calculation", 1);
	}

	MapDependentCustomInfo(String name, String unit, CreateMapAPI.SupportedUnits sourceUnit, CreateMapAPI.SupportedUnits targetUnit,
			String tableName, int vecLen) {
		m_name = name;
		m_unit = unit;
		m_sourceUnit = sourceUnit;
		m_targetUnit = targetUnit;
		m_tableName = tableName;
		m_vecLen = vecLen;
	}

	/** The dependent name. */
	public String getName() {
		return m_name;
	}

	/** The stored unit. */
	public String getUnit() {
		return m_unit;
	}

	/** The table of the dependent ("calculation" or "atom"). */
	public String getTableName() {
		return m_tableName;
	}

	/** Values per element. */
	public int getVecLen() {
		return m_vecLen;
	}

	/** A value given by the script, in the stored unit. */
	public double toStored(double value) {
		if (m_sourceUnit == null || m_targetUnit == null) {
			return value;
		}
		return value * m_sourceUnit.getFactorToSI() / m_targetUnit.getFactorToSI();
	}
}
