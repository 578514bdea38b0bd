package com.welvitix.util;

/**
 * Range is an interval of numbers between a low and a high limit.
 */
public class Range {

	private double m_lowLimit;

	private double m_highLimit;

	/**
	 * @param low the low limit
	 * @param high the high limit (the two are swapped when given in reverse)
	 */
	public Range(double low, double high) {
		m_lowLimit = Math.min(low, high);
		m_highLimit = Math.max(low, high);
	}

	/** @return the low limit */
	public double getLowLimit() {
		return m_lowLimit;
	}

	/** @return the high limit */
	public double getHighLimit() {
		return m_highLimit;
	}

	/**
	 * Widens the range so that it holds a value.
	 * 
	 * @param value the value
	 */
	public void extendToInclude(double value) {
		if (Double.isNaN(value)) {
			return;
		}
		m_lowLimit = Math.min(m_lowLimit, value);
		m_highLimit = Math.max(m_highLimit, value);
	}

	@Override
	public String toString() {
		return "[" + m_lowLimit + ", " + m_highLimit + "]";
	}
}
