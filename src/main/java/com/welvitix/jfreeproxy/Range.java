package com.welvitix.jfreeproxy;

/**
 * An interval of chart values between a low and a high limit, e.g. the visible part of a domain
 * axis.
 */
public class Range {

	private final double m_lowLimit;

	private final double m_highLimit;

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

	@Override
	public String toString() {
		return "[" + m_lowLimit + ", " + m_highLimit + "]";
	}
}
