package com.welvitix.util;

/**
 * RangeInt is an interval of whole numbers between a low and a high limit.
 */
public class RangeInt {

	private int m_lowLimit;

	private int m_highLimit;

	/**
	 * @param low the low limit
	 * @param high the high limit (the two are swapped when given in reverse)
	 */
	public RangeInt(int low, int high) {
		m_lowLimit = Math.min(low, high);
		m_highLimit = Math.max(low, high);
	}

	/** @return the low limit */
	public int getLowLimit() {
		return m_lowLimit;
	}

	/** @return the high limit */
	public int getHighLimit() {
		return m_highLimit;
	}

	@Override
	public String toString() {
		return "[" + m_lowLimit + ", " + m_highLimit + "]";
	}
}
