package com.commonplatform.chemistry;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Gauss-Jordan elimination with full pivoting: solves A X = B for several right-hand sides at
 * once, replacing A by its inverse and B by the solution. The regression calculators use it for
 * the normal equations of their least-squares fits.
 */
public class GaussJordan {

	private static final Logger logger = LogManager.getLogger(GaussJordan.class);

	private int[] m_indxc;
	private int[] m_indxr;
	private int[] m_ipiv;

	/**
	 * @param n the largest system size this solver will be given (grows on demand)
	 */
	public GaussJordan(int n) {
		allocate(n);
	}

	private void allocate(int n) {
		m_indxc = new int[n];
		m_indxr = new int[n];
		m_ipiv = new int[n];
	}

	/**
	 * Solves a[0..n-1][0..n-1] x = b[0..n-1][0..m-1].
	 * @param a the matrix; replaced by its inverse
	 * @param n the size of the system
	 * @param b the right-hand sides, column-wise; replaced by the solutions
	 * @param m the number of right-hand sides
	 * @return 0 on success, -1 when the matrix is singular (a and b are then undefined)
	 */
	public int solve(double[][] a, int n, double[][] b, int m) {
		if (m_ipiv.length < n) {
			allocate(n);
		}
		for (int j = 0; j < n; j++) {
			m_ipiv[j] = 0;
		}
		int irow = 0;
		int icol = 0;
		for (int i = 0; i < n; i++) {
			double big = 0.0;
			for (int j = 0; j < n; j++) {
				if (m_ipiv[j] != 1) {
					for (int k = 0; k < n; k++) {
						if (m_ipiv[k] == 0) {
							if (Math.abs(a[j][k]) >= big) {
								big = Math.abs(a[j][k]);
								irow = j;
								icol = k;
							}
						} else if (m_ipiv[k] > 1) {
							logger.debug("singular matrix (pivot reused)");
							return -1;
						}
					}
				}
			}
			++m_ipiv[icol];
			if (irow != icol) {
				double[] t = a[irow];
				a[irow] = a[icol];
				a[icol] = t;
				for (int l = 0; l < m; l++) {
					double s = b[irow][l];
					b[irow][l] = b[icol][l];
					b[icol][l] = s;
				}
			}
			m_indxr[i] = irow;
			m_indxc[i] = icol;
			if (a[icol][icol] == 0.0 || Double.isNaN(a[icol][icol])) {
				logger.debug("singular matrix (zero pivot)");
				return -1;
			}
			double pivinv = 1.0 / a[icol][icol];
			a[icol][icol] = 1.0;
			for (int l = 0; l < n; l++) {
				a[icol][l] *= pivinv;
			}
			for (int l = 0; l < m; l++) {
				b[icol][l] *= pivinv;
			}
			for (int ll = 0; ll < n; ll++) {
				if (ll != icol) {
					double dum = a[ll][icol];
					a[ll][icol] = 0.0;
					for (int l = 0; l < n; l++) {
						a[ll][l] -= a[icol][l] * dum;
					}
					for (int l = 0; l < m; l++) {
						b[ll][l] -= b[icol][l] * dum;
					}
				}
			}
		}
		for (int l = n - 1; l >= 0; l--) {
			if (m_indxr[l] != m_indxc[l]) {
				for (int k = 0; k < n; k++) {
					double t = a[k][m_indxr[l]];
					a[k][m_indxr[l]] = a[k][m_indxc[l]];
					a[k][m_indxc[l]] = t;
				}
			}
		}
		return 0;
	}
}
