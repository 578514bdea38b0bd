package com.welvitix.chemicalsample;

/** A 4x4 homogeneous transform (rotation and translation), identity when made. */
public class Transform4D {

	private final double[][] m_matrix = new double[4][4];

	/** Makes the identity transform. */
	public Transform4D() {
		Cmu.identity4x4(m_matrix);
	}

	/** @return the matrix (live) */
	public double[][] getMatrix() {
		return m_matrix;
	}

	/**
	 * @param p a point
	 * @return the transformed point
	 */
	public double[] transform(double[] p) {
		double[] out = new double[3];
		for (int i = 0; i < 3; i++) {
			out[i] = m_matrix[i][0] * p[0] + m_matrix[i][1] * p[1] + m_matrix[i][2] * p[2] + m_matrix[i][3];
		}
		return out;
	}
}
