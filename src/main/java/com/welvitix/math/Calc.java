package com.welvitix.math;

/**
 * Calc holds small numeric helpers for 3x3 matrices and comparisons.
 */
public class Calc {

	/** Tolerance of {@link #neighbor(double, double)}. */
	public static final double EPSILON = 1.0e-6;

	private Calc() {
	}

	/**
	 * @return true when two numbers differ by less than the tolerance
	 */
	public static boolean neighbor(double a, double b) {
		return Math.abs(a - b) < EPSILON;
	}

	/**
	 * @return the greatest common divisor of two whole numbers (0 for two zeros)
	 */
	public static int gcd(int a, int b) {
		a = Math.abs(a);
		b = Math.abs(b);
		while (b != 0) {
			int t = a % b;
			a = b;
			b = t;
		}
		return a;
	}

	/**
	 * Inverts a 3x3 matrix.
	 * 
	 * @param m the matrix
	 * @param inverse receives the inverse
	 * @return 0, or -1 when the matrix is singular (inverse is then unchanged)
	 */
	public static int inverseMatrix(double[][] m, double[][] inverse) {
		double det = m[0][0] * (m[1][1] * m[2][2] - m[1][2] * m[2][1]) - m[0][1] * (m[1][0] * m[2][2] - m[1][2] * m[2][0])
				+ m[0][2] * (m[1][0] * m[2][1] - m[1][1] * m[2][0]);
		if (Math.abs(det) < 1e-300) {
			return -1;
		}
		double[][] r = new double[3][3];
		r[0][0] = (m[1][1] * m[2][2] - m[1][2] * m[2][1]) / det;
		r[0][1] = (m[0][2] * m[2][1] - m[0][1] * m[2][2]) / det;
		r[0][2] = (m[0][1] * m[1][2] - m[0][2] * m[1][1]) / det;
		r[1][0] = (m[1][2] * m[2][0] - m[1][0] * m[2][2]) / det;
		r[1][1] = (m[0][0] * m[2][2] - m[0][2] * m[2][0]) / det;
		r[1][2] = (m[0][2] * m[1][0] - m[0][0] * m[1][2]) / det;
		r[2][0] = (m[1][0] * m[2][1] - m[1][1] * m[2][0]) / det;
		r[2][1] = (m[0][1] * m[2][0] - m[0][0] * m[2][1]) / det;
		r[2][2] = (m[0][0] * m[1][1] - m[0][1] * m[1][0]) / det;
		for (int i = 0; i < 3; i++) {
			System.arraycopy(r[i], 0, inverse[i], 0, 3);
		}
		return 0;
	}

	/**
	 * Multiplies two 3x3 matrices: result = a · b (result may be a or b).
	 */
	public static void multMatrix(double[][] a, double[][] b, double[][] result) {
		double[][] r = new double[3][3];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				r[i][j] = a[i][0] * b[0][j] + a[i][1] * b[1][j] + a[i][2] * b[2][j];
			}
		}
		for (int i = 0; i < 3; i++) {
			System.arraycopy(r[i], 0, result[i], 0, 3);
		}
	}
}
