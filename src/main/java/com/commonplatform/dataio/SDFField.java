package com.commonplatform.dataio;

/**
 * A data field found in an SD file: its name, the first value seen, how often it occurs and its
 * position among the fields of the file. The import dialogs list these fields to name samples and
 * to pick columns; only numeric fields can be predicted.
 */
public class SDFField {

	private final String m_name;
	private final String m_firstValue;
	private int m_count;
	private boolean m_numeric;

	/** Position of the field in the file's field order (used by SDFFieldIndexComparator). */
	public int index;

	/**
	 * @param name the field name
	 * @param firstValue the first value seen (or a pattern such as "Sample_nnnn")
	 * @param count the number of records that carry the field so far
	 * @param index the position of the field among the fields
	 */
	public SDFField(String name, String firstValue, int count, int index) {
		m_name = name;
		m_firstValue = firstValue;
		m_count = count;
		this.index = index;
		m_numeric = isNumber(firstValue);
	}

	/** The field name. */
	public String getName() {
		return m_name;
	}

	/** The first value seen. */
	public String getFirstValue() {
		return m_firstValue;
	}

	/** The number of records that carry the field. */
	public int getCount() {
		return m_count;
	}

	/** True when every non-empty value seen parses as a number. */
	public boolean isNumeric() {
		return m_numeric;
	}

	/** Records one more value of this field. */
	void addValue(String value) {
		m_count++;
		if (value != null && !value.trim().isEmpty() && !isNumber(value)) {
			m_numeric = false;
		}
	}

	private static boolean isNumber(String value) {
		if (value == null || value.trim().isEmpty()) {
			return false;
		}
		try {
			Double.parseDouble(value.trim());
			return true;
		} catch (NumberFormatException nfe) {
			return false;
		}
	}

	/** The name, as the lists show it. */
	@Override
	public String toString() {
		return m_name;
	}
}
