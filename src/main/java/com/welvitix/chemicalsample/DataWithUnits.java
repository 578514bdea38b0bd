package com.welvitix.chemicalsample;

/**
 * One row's value of a column together with its name, units, display digits and vector length
 * (dims). The plain class holds numbers; {@link IntegerDataWithUnits}, {@link HexDataWithUnits}
 * and {@link StringDataWithUnits} hold integers, flags and text. A value is written into a part
 * with {@link SamplePart#setValueAt(ValueRef, DataWithUnits)}.
 */
public class DataWithUnits {

	/** Property name. */
	protected final String m_name;
	/** Units name. */
	protected final String m_units;
	/** Display digits after the decimal point. */
	protected final int m_digits;
	/** Number of values (or, for text, the maximum length). */
	protected final int m_dims;
	private final double[] m_values;

	/**
	 * @param name property name
	 * @param units units name
	 * @param digits display digits
	 * @param values the numbers (copied)
	 * @param dims number of values
	 */
	public DataWithUnits(String name, String units, int digits, double[] values, int dims) {
		m_name = name;
		m_units = units;
		m_digits = digits;
		m_values = values == null ? new double[0] : values.clone();
		m_dims = dims;
	}

	/** Wraps the text form of a column's row value. */
	static DataWithUnits forProperty(SampleProperty p, String text) {
		String name = p.getName();
		String units = p.getUnits();
		int digits = p.getDisplayDigits();
		int dims = p.getNumberOfColumns();
		if (p instanceof DFlagProperty) {
			return new HexDataWithUnits(name, units, digits, ((DFlagProperty) p).parseInt(text), dims);
		}
		if (p instanceof IntProperty) {
			String[] f = text.trim().split("\\s+");
			int[] v = new int[f.length];
			for (int i = 0; i < f.length; i++) {
				v[i] = ((IntProperty) p).parseInt(f[i]);
			}
			return new IntegerDataWithUnits(name, units, digits, v, dims);
		}
		if (p instanceof DoubleProperty) {
			String[] f = text.trim().split("\\s+");
			double[] v = new double[f.length];
			for (int i = 0; i < f.length; i++) {
				v[i] = Double.parseDouble(f[i]);
			}
			return new DataWithUnits(name, units, digits, v, dims);
		}
		return new StringDataWithUnits(name, units, digits, text, dims);
	}

	/** @return the property name */
	public String getName() {
		return m_name;
	}

	/** @return the units name */
	public String getUnits() {
		return m_units;
	}

	/** @return display digits */
	public int getDigits() {
		return m_digits;
	}

	/** @return the number of values held */
	public int getVectorLength() {
		return m_values.length;
	}

	/**
	 * @param start index of the first value
	 * @param count number of values
	 * @return those values (missing ones are 0)
	 */
	public double[] getAsdouble(int start, int count) {
		double[] out = new double[count];
		for (int i = 0; i < count && start + i < m_values.length; i++) {
			out[i] = m_values[start + i];
		}
		return out;
	}

	/** @return the first value, or null when there is none */
	public Double getAsDouble() {
		return m_values.length == 0 ? null : m_values[0];
	}

	/** @return the text form that {@link SampleProperty#put(int, String)} reads */
	public String getValueString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < m_values.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(SampleProperty.formatDouble(m_values[i]));
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return getValueString();
	}
}
