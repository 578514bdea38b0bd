package com.welvitix.chemicalsample;

/**
 * An axis-aligned box given by its minimum and maximum corners.
 */
public class BoundingBox {

	private final double[] m_min;
	private final double[] m_max;

	/**
	 * @param min the minimum corner (x, y, z)
	 * @param max the maximum corner (x, y, z)
	 */
	public BoundingBox(double[] min, double[] max) {
		m_min = min.clone();
		m_max = max.clone();
	}

	/** @return the minimum corner */
	public double[] getMin() {
		return m_min;
	}

	/** @return the maximum corner */
	public double[] getMax() {
		return m_max;
	}

	/** @return the centre of the box */
	public double[] getCenter() {
		return new double[] { (m_min[0] + m_max[0]) / 2, (m_min[1] + m_max[1]) / 2, (m_min[2] + m_max[2]) / 2 };
	}

	/** @return the length of the diagonal */
	public double getDiagonal() {
		double dx = m_max[0] - m_min[0], dy = m_max[1] - m_min[1], dz = m_max[2] - m_min[2];
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	@Override
	public String toString() {
		return "BoundingBox[" + m_min[0] + "," + m_min[1] + "," + m_min[2] + " - " + m_max[0] + "," + m_max[1] + "," + m_max[2] + "]";
	}
}
