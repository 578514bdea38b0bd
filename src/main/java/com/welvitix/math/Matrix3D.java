package com.welvitix.math;

/**
 * Matrix3D is a 3x3 matrix; mij is the element of row i and column j, and a
 * matrix acts on column vectors (M·v). A new matrix is zero.
 */
public class Matrix3D {

	private static final int JACOBI_SWEEPS = 50;

	/** Row 0. */
	public double m00, m01, m02;

	/** Row 1. */
	public double m10, m11, m12;

	/** Row 2. */
	public double m20, m21, m22;

	/**
	 * Creates the zero matrix.
	 */
	public Matrix3D() {
	}

	private Matrix3D(double[][] a) {
		m00 = a[0][0];
		m01 = a[0][1];
		m02 = a[0][2];
		m10 = a[1][0];
		m11 = a[1][1];
		m12 = a[1][2];
		m20 = a[2][0];
		m21 = a[2][1];
		m22 = a[2][2];
	}

	private double[][] toArray() {
		return new double[][] { { m00, m01, m02 }, { m10, m11, m12 }, { m20, m21, m22 } };
	}

	/** @return the determinant */
	public double det() {
		return m00 * (m11 * m22 - m12 * m21) - m01 * (m10 * m22 - m12 * m20) + m02 * (m10 * m21 - m11 * m20);
	}

	/** @return the transposed matrix */
	public Matrix3D transpose() {
		double[][] a = toArray();
		double[][] t = new double[3][3];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				t[i][j] = a[j][i];
			}
		}
		return new Matrix3D(t);
	}

	/**
	 * @return the inverse matrix
	 * @throws ArithmeticException for a singular matrix
	 */
	public Matrix3D inverse() {
		double[][] inv = new double[3][3];
		if (Calc.inverseMatrix(toArray(), inv) != 0) {
			throw new ArithmeticException("Singular matrix");
		}
		return new Matrix3D(inv);
	}

	/**
	 * @param v a column vector
	 * @return M·v
	 */
	public Vertex3D mult(Vertex3D v) {
		return v.transform(toArray());
	}

	/**
	 * @param factor a number
	 * @return the matrix times the number
	 */
	public Matrix3D mult(double factor) {
		double[][] a = toArray();
		for (double[] row : a) {
			for (int j = 0; j < 3; j++) {
				row[j] *= factor;
			}
		}
		return new Matrix3D(a);
	}

	/**
	 * @param other another matrix
	 * @return this · other
	 */
	public Matrix3D mult(Matrix3D other) {
		double[][] r = new double[3][3];
		Calc.multMatrix(toArray(), other.toArray(), r);
		return new Matrix3D(r);
	}

	/**
	 * @param other another matrix
	 * @return this - other
	 */
	public Matrix3D subtr(Matrix3D other) {
		double[][] a = toArray();
		double[][] b = other.toArray();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				a[i][j] -= b[i][j];
			}
		}
		return new Matrix3D(a);
	}

	/**
	 * Diagonalises this symmetric matrix (Jacobi rotations): afterwards this
	 * matrix holds the eigenvalues on its diagonal, and the returned matrix holds
	 * the matching eigenvectors as its columns.
	 * 
	 * @return the eigenvectors (columns)
	 */
	public Matrix3D diag() {
		double[][] a = toArray();
		double[][] v = { { 1, 0, 0 }, { 0, 1, 0 }, { 0, 0, 1 } };
		for (int sweep = 0; sweep < JACOBI_SWEEPS; sweep++) {
			double off = Math.abs(a[0][1]) + Math.abs(a[0][2]) + Math.abs(a[1][2]);
			if (off < 1e-15 * (Math.abs(a[0][0]) + Math.abs(a[1][1]) + Math.abs(a[2][2]) + 1e-300)) {
				break;
			}
			for (int p = 0; p < 2; p++) {
				for (int q = p + 1; q < 3; q++) {
					if (a[p][q] == 0.0) {
						continue;
					}
					double theta = (a[q][q] - a[p][p]) / (2 * a[p][q]);
					double t = Math.signum(theta) / (Math.abs(theta) + Math.sqrt(theta * theta + 1));
					if (theta == 0) {
						t = 1;
					}
					double c = 1 / Math.sqrt(t * t + 1);
					double s = t * c;
					for (int k = 0; k < 3; k++) {
						double akp = a[k][p];
						double akq = a[k][q];
						a[k][p] = c * akp - s * akq;
						a[k][q] = s * akp + c * akq;
					}
					for (int k = 0; k < 3; k++) {
						double apk = a[p][k];
						double aqk = a[q][k];
						a[p][k] = c * apk - s * aqk;
						a[q][k] = s * apk + c * aqk;
					}
					for (int k = 0; k < 3; k++) {
						double vkp = v[k][p];
						double vkq = v[k][q];
						v[k][p] = c * vkp - s * vkq;
						v[k][q] = s * vkp + c * vkq;
					}
				}
			}
		}
		m00 = a[0][0];
		m11 = a[1][1];
		m22 = a[2][2];
		m01 = m02 = m10 = m12 = m20 = m21 = 0;
		return new Matrix3D(v);
	}

	@Override
	public String toString() {
		return "[[" + m00 + ", " + m01 + ", " + m02 + "], [" + m10 + ", " + m11 + ", " + m12 + "], [" + m20 + ", " + m21
				+ ", " + m22 + "]]";
	}
}
