package com.welvitix.chemicalsample;

/** Integer value(s) of a row with name and units. */
public class IntegerDataWithUnits extends DataWithUnits {

	private final int[] m_ints;

	/**
	 * @param name property name
	 * @param units units name
	 * @param digits display digits
	 * @param values the values (copied)
	 * @param dims number of values
	 */
	public IntegerDataWithUnits(String name, String units, int digits, int[] values, int dims) {
		super(name, units, digits, toDoubles(values), dims);
		m_ints = values == null ? new int[0] : values.clone();
	}

	/**
	 * @param name property name
	 * @param units units name
	 * @param digits display digits
	 * @param value the value
	 * @param dims number of values
	 */
	public IntegerDataWithUnits(String name, String units, int digits, int value, int dims) {
		this(name, units, digits, new int[] { value }, dims);
	}

	private static double[] toDoubles(int[] v) {
		if (v == null) {
			return new double[0];
		}
		double[] d = new double[v.length];
		for (int i = 0; i < v.length; i++) {
			d[i] = v[i];
		}
		return d;
	}

	/** @return the values (a copy) */
	public int[] getAsInts() {
		return m_ints.clone();
	}

	/** @return the first value, 0 when none */
	public int getAsInt() {
		return m_ints.length == 0 ? 0 : m_ints[0];
	}

	@Override
	public String getValueString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < m_ints.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(m_ints[i]);
		}
		return sb.toString();
	}
}
