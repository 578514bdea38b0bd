package com.welvitix.chemicalsample;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.chemicalsample.datadictionary.TableID;
import com.welvitix.chemicalsample.datadictionary.UnitConverter;

/**
 * A dependent variable of a map: one property of a table, recorded in every frame for a list
 * of objects (for example the coordinates of all atoms, vecLen 3, or the energy of one
 * calculation row, vecLen 1). In a frame the values of a dependent are contiguous: object i
 * starts at offset + i * vecLen.
 */
public class MapDependent {

	private static final Logger logger = LogManager.getLogger(MapDependent.class);

	private final TableID m_tableID;
	private final String m_name;
	private final String m_unit;
	private final int m_vecLen;
	private final PartRef[] m_ids;

	/**
	 * @param tableID the table of the objects
	 * @param property the recorded property
	 * @param ids the objects, in frame order
	 */
	public MapDependent(TableID tableID, SampleProperty property, PartRef[] ids) {
		m_tableID = tableID;
		m_name = property.getName();
		m_vecLen = Math.max(1, property.getNumberOfColumns());
		m_ids = ids != null ? ids.clone() : new PartRef[0];
		String unit = null;
		try {
			SamplePropertyHeader header = DataDictionary.getInstance().getSamplePropertyHeader(m_name);
			unit = header != null ? header.getUnits() : null;
		} catch (RuntimeException e) {
			logger.debug("No header for " + m_name, e);
		}
		m_unit = unit != null ? unit : "noUnit";
	}

	/**
	 * @param tableID the table of the objects
	 * @param name the dependent name
	 * @param unit the unit stored
	 * @param vecLen the number of values per object
	 * @param ids the objects, in frame order
	 */
	public MapDependent(TableID tableID, String name, String unit, int vecLen, PartRef[] ids) {
		m_tableID = tableID;
		m_name = name;
		m_unit = unit != null ? unit : "noUnit";
		m_vecLen = Math.max(1, vecLen);
		m_ids = ids != null ? ids.clone() : new PartRef[0];
	}

	/** @return the table of the objects */
	public TableID getTableID() {
		return m_tableID;
	}

	/** @return the number of objects */
	public int getDependentCount() {
		return m_ids.length;
	}

	/** @return the number of values per object */
	public int getVecLen() {
		return m_vecLen;
	}

	/**
	 * @param i object index
	 * @return the i-th object
	 */
	public PartRef getDependentId(int i) {
		return m_ids[i];
	}

	/** @return the variable (property) name */
	public String getDependentVariableName() {
		return m_name;
	}

	/** @return the MD quantity of this dependent, or null when it is not one */
	public MapDependentInfo getInfo() {
		return MapDependentInfo.forInternalName(m_name);
	}

	/**
	 * @param userExpected true for the unit shown to the user
	 * @return the unit name
	 */
	public String getUnit(boolean userExpected) {
		if (userExpected) {
			NameID user = getUserExpectedUnitID();
			if (user != null) {
				return user.toString();
			}
		}
		return m_unit;
	}

	/**
	 * @param autoConversion true when the map's values are converted for the user
	 * @return the unit in which values are shown
	 */
	public String getUserExpectedUnit(boolean autoConversion) {
		return getUnit(autoConversion);
	}

	private NameID getUserExpectedUnitID() {
		MapDependentInfo info = getInfo();
		return info != null ? info.getUserExpectedUnit() : null;
	}

	/**
	 * @param value a value as stored in the map
	 * @param autoConversion true when the map's values are converted for the user
	 * @return the value in the unit the user expects
	 */
	public double convertToUserExpectedUnits(double value, boolean autoConversion) {
		NameID user = getUserExpectedUnitID();
		if (!autoConversion || user == null) {
			return value;
		}
		NameID from = NameID.getNameID(m_unit);
		if (from == user) {
			return value;
		}
		return UnitConverter.getInstance().convertValue(from, value, user);
	}

	@Override
	public String toString() {
		String unit = getUnit(false);
		String name = ResourceManager.getResource(m_name);
		return unit == null || unit.equalsIgnoreCase("noUnit") ? name : name + " (" + unit + ")";
	}
}
