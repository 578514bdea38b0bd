package com.welvitix.chemicalsample;

/**
 * One frame of a map: the values of all dependents at one point of the independent variables,
 * in the order of the map's dependents.
 */
public class MapFrame {

	private double[] m_values;
	private int m_count;

	/** @param capacity the expected number of values */
	public MapFrame(int capacity) {
		m_values = new double[Math.max(capacity, 1)];
	}

	/** @param value the next value */
	public void addValue(double value) {
		if (m_count == m_values.length) {
			double[] n = new double[m_values.length * 2];
			System.arraycopy(m_values, 0, n, 0, m_count);
			m_values = n;
		}
		m_values[m_count++] = value;
	}

	/**
	 * @param index the offset of a value
	 * @return the value, NaN when the frame has no value there
	 */
	public double valueAt(int index) {
		return index >= 0 && index < m_count ? m_values[index] : Double.NaN;
	}

	/**
	 * @param index the offset
	 * @param value the new value
	 */
	public void setValueAt(int index, double value) {
		while (m_count <= index) {
			addValue(Double.NaN);
		}
		m_values[index] = value;
	}

	/** @return the number of values */
	public int size() {
		return m_count;
	}
}
