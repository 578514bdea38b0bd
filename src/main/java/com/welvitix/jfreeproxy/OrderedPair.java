package com.welvitix.jfreeproxy;

/**
 * One point of a scatter plot: an x and a y value, the (1-based) row of the table the values come
 * from and the name of the item in that row.
 */
public class OrderedPair {

	private final double m_x;

	private final double m_y;

	private final int m_row;

	private final String m_name;

	/**
	 * @param x the x value
	 * @param y the y value
	 * @param row the row the values were read from
	 * @param name the name of the item in that row
	 */
	public OrderedPair(double x, double y, int row, String name) {
		m_x = x;
		m_y = y;
		m_row = row;
		m_name = name;
	}

	/** @return the x value */
	public double getX() {
		return m_x;
	}

	/** @return the y value */
	public double getY() {
		return m_y;
	}

	/** @return the row the values were read from */
	public int getRow() {
		return m_row;
	}

	/** @return the name of the item */
	public String getName() {
		return m_name;
	}

	@Override
	public String toString() {
		return m_name + " (" + m_x + ", " + m_y + ")";
	}
}
