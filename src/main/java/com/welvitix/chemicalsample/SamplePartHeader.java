package com.welvitix.chemicalsample;

import java.util.ArrayList;
import java.util.List;

import com.welvitix.chemicalsample.datadictionary.TableID;

/**
 * Definition of a table (sample part) of the data dictionary: its name, id, implementing class,
 * whether it is a system part, and its columns in display order.
 */
public class SamplePartHeader {

	private final String m_name;
	private final TableID m_tableID;
	private final String m_className;
	private final boolean m_systemProperty;
	private final List<String> m_propertyNames = new ArrayList<>();

	/**
	 * @param name table name
	 * @param tableID its id
	 * @param className simple name of the SamplePart class in this package
	 * @param systemProperty true for a part the program maintains (not shown to the user)
	 */
	public SamplePartHeader(String name, TableID tableID, String className, boolean systemProperty) {
		m_name = name;
		m_tableID = tableID;
		m_className = className;
		m_systemProperty = systemProperty;
	}

	/** @return the table name */
	public String getName() {
		return m_name;
	}

	/** @return the table id */
	public TableID getTableID() {
		return m_tableID;
	}

	/** @return the simple class name of the part */
	public String getClassName() {
		return m_className;
	}

	/** @return true for a system part */
	public boolean isSystemProperty() {
		return m_systemProperty;
	}

	/** @return the names of the table's columns in order */
	public List<String> getPropertyNames() {
		return m_propertyNames;
	}

	/** @param name a column name to add to the definition */
	public void addPropertyName(String name) {
		if (!m_propertyNames.contains(name)) {
			m_propertyNames.add(name);
		}
	}
}
