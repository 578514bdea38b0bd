package com.welvitix.chemicalsample;

import Jama.Matrix;
import Jama.SingularValueDecomposition;

/** Static vector, matrix and statistics helpers of the model. */
public final class Cmu {

	private Cmu() {
	}

	/** @return the dot product of the first three (or all common) components */
	public static double aDot(double[] a, double[] b) {
		double s = 0;
		for (int i = 0; i < Math.min(a.length, b.length); i++) {
			s += a[i] * b[i];
		}
		return s;
	}

	/** @return the length of a vector */
	public static double aMagnitude(double[] a) {
		return Math.sqrt(aDot(a, a));
	}

	/** @return the distance between two points */
	public static double pDist(double[] a, double[] b) {
		double s = 0;
		for (int i = 0; i < Math.min(3, Math.min(a.length, b.length)); i++) {
			s += (a[i] - b[i]) * (a[i] - b[i]);
		}
		return Math.sqrt(s);
	}

	/** Scales a vector to unit length in place (a zero vector stays). */
	public static void vNormal(double[] a) {
		double m = aMagnitude(a);
		if (m > 0) {
			for (int i = 0; i < a.length; i++) {
				a[i] /= m;
			}
		}
	}

	/** out = a x b (out may not be a or b). */
	public static void vCross(double[] a, double[] b, double[] out) {
		double x = a[1] * b[2] - a[2] * b[1];
		double y = a[2] * b[0] - a[0] * b[2];
		double z = a[0] * b[1] - a[1] * b[0];
		out[0] = x;
		out[1] = y;
		out[2] = z;
	}

	/** out = a + b. */
	public static void vAdd(double[] a, double[] b, double[] out) {
		for (int i = 0; i < 3; i++) {
			out[i] = a[i] + b[i];
		}
	}

	/** out = a - b. */
	public static void vSub(double[] a, double[] b, double[] out) {
		for (int i = 0; i < 3; i++) {
			out[i] = a[i] - b[i];
		}
	}

	/** out = a * s. */
	public static void vMul(double[] a, double s, double[] out) {
		for (int i = 0; i < 3; i++) {
			out[i] = a[i] * s;
		}
	}

	/** @return true when every component is 0 */
	public static boolean vectorIsZero(double[] a) {
		for (double v : a) {
			if (v != 0) {
				return false;
			}
		}
		return true;
	}

	/** Moves a point along a direction: point += direction * distance. */
	public static void pTranslate(double[] direction, double distance, double[] point) {
		for (int i = 0; i < 3; i++) {
			point[i] += direction[i] * distance;
		}
	}

	/** out (row vector) = v (row vector) times m, for an rows x cols matrix. */
	public static void vectorMatrixMultiply(double[] v, double[][] m, double[] out, int rows, int cols) {
		double[] r = new double[cols];
		for (int j = 0; j < cols; j++) {
			for (int i = 0; i < rows; i++) {
				r[j] += v[i] * m[i][j];
			}
		}
		System.arraycopy(r, 0, out, 0, cols);
	}

	/** Sets a 4x4 matrix to the identity. */
	public static void identity4x4(double[][] m) {
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				m[i][j] = i == j ? 1 : 0;
			}
		}
	}

	/**
	 * Inverts a 4x4 matrix.
	 * @param in the matrix
	 * @param out receives the inverse
	 * @return 0 on success, 1 when the matrix is singular
	 */
	public static int invert4by4(double[][] in, double[][] out) {
		Matrix m = new Matrix(4, 4);
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				m.set(i, j, in[i][j]);
			}
		}
		if (Math.abs(m.det()) < 1e-14) {
			return 1;
		}
		double[][] inv = m.inverse().getArray();
		for (int i = 0; i < 4; i++) {
			System.arraycopy(inv[i], 0, out[i], 0, 4);
		}
		return 0;
	}

	/**
	 * Applies a rotation-translation transform (3x3 rotation in the upper left, translation in
	 * the fourth column of a 3x4 or 4x4 matrix) to a point.
	 * @param p the point
	 * @param t the transform
	 * @param out receives the result (may be p)
	 */
	public static void RTSPoint(double[] p, double[][] t, double[] out) {
		double[] r = new double[3];
		for (int i = 0; i < 3; i++) {
			r[i] = t[i][0] * p[0] + t[i][1] * p[1] + t[i][2] * p[2] + (t[i].length > 3 ? t[i][3] : 0);
		}
		System.arraycopy(r, 0, out, 0, 3);
	}

	/**
	 * Best rotation (and translation) that maps source points onto target points, by least
	 * squares (Kabsch).
	 * @param source source points
	 * @param target target points
	 * @param n number of points used
	 * @param translate fit the translation too (else rotation about the origin)
	 * @param transform receives the 4x4 transform
	 * @param weights point weights (may be null)
	 * @param rmsOut receives the RMS error in [0] (may be null)
	 */
	public static void bestVRotation(double[][] source, double[][] target, int n, boolean translate,
			double[][] transform, double[] weights, double[] rmsOut) {
		double[] cs = new double[3];
		double[] ct = new double[3];
		double wsum = 0;
		for (int i = 0; i < n; i++) {
			double w = weights == null ? 1 : weights[i];
			wsum += w;
			for (int k = 0; k < 3; k++) {
				cs[k] += w * source[i][k];
				ct[k] += w * target[i][k];
			}
		}
		if (!translate || wsum == 0) {
			cs = new double[3];
			ct = new double[3];
		} else {
			for (int k = 0; k < 3; k++) {
				cs[k] /= wsum;
				ct[k] /= wsum;
			}
		}
		Matrix h = new Matrix(3, 3);
		for (int i = 0; i < n; i++) {
			double w = weights == null ? 1 : weights[i];
			for (int a = 0; a < 3; a++) {
				for (int b = 0; b < 3; b++) {
					h.set(a, b, h.get(a, b) + w * (source[i][a] - cs[a]) * (target[i][b] - ct[b]));
				}
			}
		}
		SingularValueDecomposition svd = h.svd();
		Matrix u = svd.getU();
		Matrix v = svd.getV();
		double d = v.times(u.transpose()).det() < 0 ? -1 : 1;
		Matrix dm = Matrix.identity(3, 3);
		dm.set(2, 2, d);
		Matrix r = v.times(dm).times(u.transpose());
		identity4x4(transform);
		for (int a = 0; a < 3; a++) {
			double t = ct[a];
			for (int b = 0; b < 3; b++) {
				transform[a][b] = r.get(a, b);
				t -= r.get(a, b) * cs[b];
			}
			transform[a][3] = t;
		}
		if (rmsOut != null && rmsOut.length > 0) {
			double s = 0;
			double[] q = new double[3];
			for (int i = 0; i < n; i++) {
				RTSPoint(source[i], transform, q);
				double dd = pDist(q, target[i]);
				s += dd * dd;
			}
			rmsOut[0] = n == 0 ? 0 : Math.sqrt(s / n);
		}
	}

	/** @return Pearson's correlation coefficient of two series (0 when undefined) */
	public static double correlationCoefficient(double[] x, double[] y) {
		int n = Math.min(x.length, y.length);
		if (n < 2) {
			return 0;
		}
		double mx = 0, my = 0;
		for (int i = 0; i < n; i++) {
			mx += x[i];
			my += y[i];
		}
		mx /= n;
		my /= n;
		double sxy = 0, sxx = 0, syy = 0;
		for (int i = 0; i < n; i++) {
			sxy += (x[i] - mx) * (y[i] - my);
			sxx += (x[i] - mx) * (x[i] - mx);
			syy += (y[i] - my) * (y[i] - my);
		}
		return sxx == 0 || syy == 0 ? 0 : sxy / Math.sqrt(sxx * syy);
	}

	/** @return r squared from total and error sums of squares: 1 - SSE/SST */
	public static double RSquared(double totalSumOfSquares, double errorSumOfSquares) {
		return totalSumOfSquares == 0 ? 0 : 1.0 - errorSumOfSquares / totalSumOfSquares;
	}

	/** @return the squared correlation coefficient of two series */
	public static double RSquared(double[] x, double[] y) {
		double r = correlationCoefficient(x, y);
		return r * r;
	}

	/**
	 * @return the F ratio of a regression: (explained SS / model dof) / (error SS / error dof),
	 *         with error dof = n - model dof - 1
	 */
	public static double FRatio(double totalSumOfSquares, int modelDof, double errorSumOfSquares, int n) {
		int errorDof = n - modelDof - 1;
		if (modelDof <= 0 || errorDof <= 0 || errorSumOfSquares == 0) {
			return 0;
		}
		return ((totalSumOfSquares - errorSumOfSquares) / modelDof) / (errorSumOfSquares / errorDof);
	}

	/**
	 * Upper-tail probability of an F ratio: I_x(dof1/2, dof2/2) with x = dof1 / (dof1 + dof2 f),
	 * so dof2 is the numerator's and dof1 the denominator's degrees of freedom.
	 * @param f the F ratio
	 * @param dof1 denominator degrees of freedom
	 * @param dof2 numerator degrees of freedom
	 * @return the probability of a larger F (1 for f &lt;= 0)
	 */
	public static double FDistributionProbability(double f, int dof1, int dof2) {
		if (f <= 0) {
			return 1.0;
		}
		return incompleteBeta(dof1 / 2.0, dof2 / 2.0, dof1 / (dof1 + dof2 * f));
	}

	/** @return a Gaussian of full width at half maximum width and given height, centred at center */
	public static double gaussianWidth(double x, double center, double height, double width) {
		if (width == 0) {
			return x == center ? height : 0;
		}
		double d = (x - center) / width;
		return height * Math.exp(-4.0 * Math.log(2.0) * d * d);
	}

	/** @return the regularized incomplete beta function I_x(a, b) */
	public static double incompleteBeta(double a, double b, double x) {
		if (x <= 0) {
			return 0;
		}
		if (x >= 1) {
			return 1;
		}
		double bt = Math.exp(logGamma(a + b) - logGamma(a) - logGamma(b) + a * Math.log(x) + b * Math.log(1 - x));
		if (x < (a + 1) / (a + b + 2)) {
			return bt * betaFraction(a, b, x) / a;
		}
		return 1 - bt * betaFraction(b, a, 1 - x) / b;
	}

	private static double betaFraction(double a, double b, double x) {
		final double eps = 1e-15, fpmin = 1e-300;
		double qab = a + b, qap = a + 1, qam = a - 1;
		double c = 1, d = 1 - qab * x / qap;
		if (Math.abs(d) < fpmin) {
			d = fpmin;
		}
		d = 1 / d;
		double h = d;
		for (int m = 1; m <= 1000; m++) {
			int m2 = 2 * m;
			double aa = m * (b - m) * x / ((qam + m2) * (a + m2));
			d = 1 + aa * d;
			if (Math.abs(d) < fpmin) {
				d = fpmin;
			}
			c = 1 + aa / c;
			if (Math.abs(c) < fpmin) {
				c = fpmin;
			}
			d = 1 / d;
			h *= d * c;
			aa = -(a + m) * (qab + m) * x / ((a + m2) * (qap + m2));
			d = 1 + aa * d;
			if (Math.abs(d) < fpmin) {
				d = fpmin;
			}
			c = 1 + aa / c;
			if (Math.abs(c) < fpmin) {
				c = fpmin;
			}
			d = 1 / d;
			double del = d * c;
			h *= del;
			if (Math.abs(del - 1) < eps) {
				break;
			}
		}
		return h;
	}

	private static double logGamma(double x) {
		double[] cof = { 57.1562356658629235, -59.5979603554754912, 14.1360979747417471, -0.491913816097620199,
				.339946499848118887e-4, .465236289270485756e-4, -.983744753048795646e-4, .158088703224912494e-3,
				-.210264441724104883e-3, .217439618115212643e-3, -.164318106536763890e-3, .844182239838527433e-4,
				-.261908384015814087e-4, .368991826595316234e-5 };
		double y = x, tmp = x + 5.24218750000000000;
		tmp = (x + 0.5) * Math.log(tmp) - tmp;
		double ser = 0.999999999999997092;
		for (double c : cof) {
			ser += c / ++y;
		}
		return tmp + Math.log(2.5066282746310005 * ser / x);
	}
}
