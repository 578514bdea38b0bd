package com.welvitix.chemicalsample;

/** A text value of a row with name and units; dims is the maximum length. */
public class StringDataWithUnits extends DataWithUnits {

	private final String m_text;

	/**
	 * @param name property name
	 * @param units units name
	 * @param digits display digits
	 * @param text the text
	 * @param dims maximum length
	 */
	public StringDataWithUnits(String name, String units, int digits, String text, int dims) {
		super(name, units, digits, null, dims);
		m_text = text == null ? "" : text;
	}

	/** @return the text as a number, or null when it is not one */
	@Override
	public Double getAsDouble() {
		try {
			return Double.valueOf(m_text.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	public int getVectorLength() {
		return 1;
	}

	@Override
	public String getValueString() {
		return m_text;
	}

	@Override
	public String toString() {
		return m_text;
	}
}
