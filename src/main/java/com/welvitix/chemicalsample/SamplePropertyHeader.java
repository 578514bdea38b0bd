package com.welvitix.chemicalsample;

/**
 * Definition of a property column of the data dictionary: name, units, display digits, number of
 * values per row (dims) and data type.
 */
public class SamplePropertyHeader {

	private final String m_name;
	private final String m_units;
	private int m_digitsAfterDecimal;
	private final int m_dims;
	private final DataType m_dataType;
	private final boolean m_systemProperty;
	private final boolean m_editable;

	/**
	 * Makes a user (non-system), editable header.
	 * @param name property name
	 * @param units units name ("noUnits" when none)
	 * @param digitsAfterDecimal display digits
	 * @param dims values per row
	 * @param dataType data type
	 */
	public SamplePropertyHeader(String name, String units, int digitsAfterDecimal, int dims, DataType dataType) {
		this(name, units, digitsAfterDecimal, dims, dataType, false, true);
	}

	/**
	 * Makes a header.
	 * @param name property name
	 * @param units units name
	 * @param digitsAfterDecimal display digits
	 * @param dims values per row
	 * @param dataType data type
	 * @param systemProperty true for a property the program maintains
	 * @param editable true when the user may edit it
	 */
	public SamplePropertyHeader(String name, String units, int digitsAfterDecimal, int dims, DataType dataType,
			boolean systemProperty, boolean editable) {
		m_name = name.intern();
		m_units = units == null ? "noUnits" : units;
		m_digitsAfterDecimal = digitsAfterDecimal;
		m_dims = Math.max(1, dims);
		m_dataType = dataType;
		m_systemProperty = systemProperty;
		m_editable = editable;
	}

	/** @return the property name */
	public String getName() {
		return m_name;
	}

	/** @return the units name; empty for a unitless property ("noUnits") */
	public String getUnits() {
		return m_units.equals("noUnits") || m_units.equals("noUnit") ? "" : m_units;
	}

	/** @return the units name as stored (noUnits for unitless values) */
	public String getStoredUnits() {
		return m_units;
	}

	/** @return display digits after the decimal point */
	public int getDigitsAfterDecimal() {
		return m_digitsAfterDecimal;
	}

	/** @param digits display digits after the decimal point */
	public void setDigitsAfterDecimal(int digits) {
		m_digitsAfterDecimal = digits;
	}

	/** @return values per row */
	public int getDims() {
		return m_dims;
	}

	/** @return the data type */
	public DataType getDataType() {
		return m_dataType;
	}

	/** @return true for a property the program maintains */
	public boolean isSystemProperty() {
		return m_systemProperty;
	}

	/** @return true when the user may edit the values */
	public boolean isEditable() {
		return m_editable;
	}

	@Override
	public String toString() {
		return m_name;
	}
}
