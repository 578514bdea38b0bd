package com.welvitix.chemicalsample;

import com.welvitix.math.Vertex3D;

/**
 * A periodic cell: lengths a, b, c (angstrom), angles alpha, beta, gamma (degrees) and an
 * origin. The H matrix has the cell vectors as columns, with a along x and b in the xy plane,
 * so that cartesian = H * fractional (relative to the origin).
 */
public class MDBox implements Cloneable {

	/** Cartesian axes. */
	public enum Axis {
		/** x. */
		X(0),
		/** y. */
		Y(1),
		/** z. */
		Z(2);

		private final int m_index;

		Axis(int index) {
			m_index = index;
		}

		/** @return 0 for x, 1 for y, 2 for z */
		public int getIndex() {
			return m_index;
		}
	}

	/** Cell parameters. */
	public enum Param {
		/** Length a. */
		A,
		/** Length b. */
		B,
		/** Length c. */
		C,
		/** Angle alpha (between b and c). */
		ALPHA,
		/** Angle beta (between a and c). */
		BETA,
		/** Angle gamma (between a and b). */
		GAMMA
	}

	private static final double EPS = 1e-6;

	private double m_a;
	private double m_b;
	private double m_c;
	private double m_alpha;
	private double m_beta;
	private double m_gamma;
	private double[] m_origin = new double[3];

	/**
	 * @param origin the origin
	 * @param cartesian true when origin is cartesian, false when it is fractional
	 * @param a length a
	 * @param b length b
	 * @param c length c
	 * @param alpha angle alpha in degrees
	 * @param beta angle beta in degrees
	 * @param gamma angle gamma in degrees
	 */
	public MDBox(double[] origin, boolean cartesian, double a, double b, double c, double alpha, double beta, double gamma) {
		m_a = a;
		m_b = b;
		m_c = c;
		m_alpha = alpha;
		m_beta = beta;
		m_gamma = gamma;
		setOrigin(origin == null ? new double[3] : origin, cartesian);
	}

	/**
	 * @param origin the origin
	 * @param cartesian true when origin is cartesian
	 * @param a length a
	 * @param b length b
	 * @param c length c
	 * @param alpha angle alpha in degrees
	 * @param beta angle beta in degrees
	 * @param gamma angle gamma in degrees
	 */
	public MDBox(double[] origin, boolean cartesian, double a, double b, double c, Double alpha, Double beta, Double gamma) {
		this(origin, cartesian, a, b, c, alpha.doubleValue(), beta.doubleValue(), gamma.doubleValue());
	}

	/**
	 * @param h a cell matrix with the cell vectors as columns
	 * @return the box of that matrix, at the origin
	 */
	public static MDBox getMDBox(double[][] h) {
		double[] va = { h[0][0], h[1][0], h[2][0] };
		double[] vb = { h[0][1], h[1][1], h[2][1] };
		double[] vc = { h[0][2], h[1][2], h[2][2] };
		double a = norm(va), b = norm(vb), c = norm(vc);
		return new MDBox(new double[3], true, a, b, c, angle(vb, vc), angle(va, vc), angle(va, vb));
	}

	private static double norm(double[] v) {
		return Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
	}

	private static double angle(double[] u, double[] v) {
		double d = (u[0] * v[0] + u[1] * v[1] + u[2] * v[2]) / (norm(u) * norm(v));
		return Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, d))));
	}

	@Override
	public MDBox clone() {
		try {
			MDBox c = (MDBox) super.clone();
			c.m_origin = m_origin.clone();
			return c;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	/** @return length a */
	public double getA() {
		return m_a;
	}

	/** @return length b */
	public double getB() {
		return m_b;
	}

	/** @return length c */
	public double getC() {
		return m_c;
	}

	/** @return angle alpha in degrees */
	public double getAlpha() {
		return m_alpha;
	}

	/** @return angle beta in degrees */
	public double getBeta() {
		return m_beta;
	}

	/** @return angle gamma in degrees */
	public double getGamma() {
		return m_gamma;
	}

	/** @param a length a (the cartesian origin stays) */
	public void setA(double a) {
		double[] o = getOrigin(true);
		m_a = a;
		setOrigin(o, true);
	}

	/** @param b length b (the cartesian origin stays) */
	public void setB(double b) {
		double[] o = getOrigin(true);
		m_b = b;
		setOrigin(o, true);
	}

	/** @param c length c (the cartesian origin stays) */
	public void setC(double c) {
		double[] o = getOrigin(true);
		m_c = c;
		setOrigin(o, true);
	}

	/** @param alpha angle alpha in degrees */
	public void setAlpha(double alpha) {
		m_alpha = alpha;
	}

	/** @param beta angle beta in degrees */
	public void setBeta(double beta) {
		m_beta = beta;
	}

	/** @param gamma angle gamma in degrees */
	public void setGamma(double gamma) {
		m_gamma = gamma;
	}

	/**
	 * @param axis an axis
	 * @return the cell length along it (a for X, b for Y, c for Z)
	 */
	public double getSize(Axis axis) {
		switch (axis) {
		case X:
			return m_a;
		case Y:
			return m_b;
		default:
			return m_c;
		}
	}

	/**
	 * @param cartesian true for the cartesian origin, false for the origin in this cell's
	 *            fractional coordinates
	 * @return a copy of the origin
	 */
	public double[] getOrigin(boolean cartesian) {
		double[] o = m_origin.clone();
		if (!cartesian) {
			toLattice(o);
		}
		return o;
	}

	/**
	 * @param origin the origin
	 * @param cartesian true when it is cartesian, false when fractional
	 */
	public void setOrigin(double[] origin, boolean cartesian) {
		double[] o = origin.clone();
		if (!cartesian) {
			toCartesian(o);
		}
		m_origin = o;
	}

	/** @return the cell matrix, cell vectors as columns */
	public double[][] getHMatrix() {
		double ca = Math.cos(Math.toRadians(m_alpha));
		double cb = Math.cos(Math.toRadians(m_beta));
		double cg = Math.cos(Math.toRadians(m_gamma));
		double sg = Math.sin(Math.toRadians(m_gamma));
		double cy = sg == 0 ? 0 : (ca - cb * cg) / sg;
		double cz = Math.sqrt(Math.max(0, 1 - cb * cb - cy * cy));
		return new double[][] { { m_a, m_b * cg, m_c * cb }, { 0, m_b * sg, m_c * cy }, { 0, 0, m_c * cz } };
	}

	/** @return the cell volume in cubic angstrom */
	public double getVolume() {
		double ca = Math.cos(Math.toRadians(m_alpha));
		double cb = Math.cos(Math.toRadians(m_beta));
		double cg = Math.cos(Math.toRadians(m_gamma));
		double f = 1 - ca * ca - cb * cb - cg * cg + 2 * ca * cb * cg;
		return m_a * m_b * m_c * Math.sqrt(Math.max(0, f));
	}

	/**
	 * Converts fractional to cartesian coordinates (relative to the origin), in place.
	 * @param v fractional coordinates, replaced by cartesian ones
	 * @return v
	 */
	public double[] toCartesian(double[] v) {
		double[][] h = getHMatrix();
		double x = h[0][0] * v[0] + h[0][1] * v[1] + h[0][2] * v[2];
		double y = h[1][0] * v[0] + h[1][1] * v[1] + h[1][2] * v[2];
		double z = h[2][0] * v[0] + h[2][1] * v[1] + h[2][2] * v[2];
		v[0] = x;
		v[1] = y;
		v[2] = z;
		return v;
	}

	/**
	 * @param v fractional coordinates
	 * @return the cartesian coordinates (relative to the origin)
	 */
	public Vertex3D toCartesian(Vertex3D v) {
		double[] c = toCartesian(new double[] { v.x, v.y, v.z });
		return new Vertex3D(c[0], c[1], c[2]);
	}

	/**
	 * Converts cartesian (relative to the origin) to fractional coordinates, in place.
	 * @param v cartesian coordinates, replaced by fractional ones
	 * @return v
	 */
	public double[] toLattice(double[] v) {
		double[][] h = getHMatrix();
		double z = v[2] / h[2][2];
		double y = (v[1] - h[1][2] * z) / h[1][1];
		double x = (v[0] - h[0][1] * y - h[0][2] * z) / h[0][0];
		v[0] = x;
		v[1] = y;
		v[2] = z;
		return v;
	}

	/**
	 * @param maxCutoff the largest cut-off wanted
	 * @return the cut-off limited to half the smallest distance between opposite cell faces
	 */
	public double calcInterCutoff(double maxCutoff) {
		double[][] h = getHMatrix();
		double[] a = { h[0][0], h[1][0], h[2][0] };
		double[] b = { h[0][1], h[1][1], h[2][1] };
		double[] c = { h[0][2], h[1][2], h[2][2] };
		double v = getVolume();
		double width = Math.min(v / norm(cross(b, c)), Math.min(v / norm(cross(a, c)), v / norm(cross(a, b))));
		return Math.min(maxCutoff, width / 2.0);
	}

	private static double[] cross(double[] u, double[] v) {
		return new double[] { u[1] * v[2] - u[2] * v[1], u[2] * v[0] - u[0] * v[2], u[0] * v[1] - u[1] * v[0] };
	}

	/** @return true when lengths are positive, angles within (0, 180) and the volume positive */
	public boolean isBoxValid() {
		return m_a > 0 && m_b > 0 && m_c > 0 && m_alpha > 0 && m_alpha < 180 && m_beta > 0 && m_beta < 180
				&& m_gamma > 0 && m_gamma < 180 && getVolume() > EPS;
	}

	/** @return true when all angles are 90 degrees */
	public boolean isOrthogonal() {
		return Math.abs(m_alpha - 90) < EPS && Math.abs(m_beta - 90) < EPS && Math.abs(m_gamma - 90) < EPS;
	}

	/** @return true when orthogonal with a = b = c */
	public boolean isCubic() {
		return isOrthogonal() && Math.abs(m_a - m_b) < EPS && Math.abs(m_a - m_c) < EPS;
	}

	@Override
	public String toString() {
		return String.format("MDBox[a=%.4f b=%.4f c=%.4f alpha=%.3f beta=%.3f gamma=%.3f origin=(%.4f, %.4f, %.4f)]", m_a, m_b,
				m_c, m_alpha, m_beta, m_gamma, m_origin[0], m_origin[1], m_origin[2]);
	}
}
