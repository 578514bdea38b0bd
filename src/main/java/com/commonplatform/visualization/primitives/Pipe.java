package com.commonplatform.visualization.primitives;

import com.jogamp.opengl.GL2;

/**
 * A round tube between two points drawn with fixed-function GL (quad strips with normals), whole
 * or dashed. The colour is the current GL colour.
 */
public class Pipe {

	private final double m_radius;
	private final int m_slices;
	private final int m_stacks;
	private final double m_dashFraction;
	private final GL2 m_gl;

	/**
	 * @param radius tube radius
	 * @param slices segments around the tube
	 * @param stacks segments along the tube
	 * @param dashFraction share of each dash period that is drawn (0..1)
	 * @param gl the GL to draw with
	 */
	public Pipe(double radius, int slices, int stacks, double dashFraction, GL2 gl) {
		m_radius = radius;
		m_slices = Math.max(3, slices);
		m_stacks = Math.max(1, stacks);
		m_dashFraction = Math.max(0.05, Math.min(1.0, dashFraction));
		m_gl = gl;
	}

	/**
	 * Draws the tube from one point to another.
	 * @param from start point
	 * @param to end point
	 */
	public void render(double[] from, double[] to) {
		segment(from, to, 0, 1, m_stacks);
	}

	/**
	 * Draws the tube as dashes: the line is cut into {@code stacks} periods, each drawn over its
	 * dash fraction.
	 * @param from start point
	 * @param to end point
	 */
	public void renderDashed(double[] from, double[] to) {
		for (int i = 0; i < m_stacks; i++) {
			double t0 = (double) i / m_stacks;
			segment(from, to, t0, t0 + m_dashFraction / m_stacks, 1);
		}
	}

	private void segment(double[] from, double[] to, double t0, double t1, int stacks) {
		double[] d = { to[0] - from[0], to[1] - from[1], to[2] - from[2] };
		double len = Math.sqrt(d[0] * d[0] + d[1] * d[1] + d[2] * d[2]);
		if (len == 0) {
			return;
		}
		double[] axis = { d[0] / len, d[1] / len, d[2] / len };
		// Two unit vectors normal to the axis.
		double[] ref = Math.abs(axis[0]) < 0.9 ? new double[] { 1, 0, 0 } : new double[] { 0, 1, 0 };
		double[] u = cross(axis, ref);
		double ul = Math.sqrt(u[0] * u[0] + u[1] * u[1] + u[2] * u[2]);
		u = new double[] { u[0] / ul, u[1] / ul, u[2] / ul };
		double[] v = cross(axis, u);
		for (int s = 0; s < stacks; s++) {
			double a0 = t0 + (t1 - t0) * s / stacks;
			double a1 = t0 + (t1 - t0) * (s + 1) / stacks;
			m_gl.glBegin(GL2.GL_QUAD_STRIP);
			for (int i = 0; i <= m_slices; i++) {
				double ang = 2 * Math.PI * i / m_slices;
				double c = Math.cos(ang);
				double sn = Math.sin(ang);
				double nx = u[0] * c + v[0] * sn;
				double ny = u[1] * c + v[1] * sn;
				double nz = u[2] * c + v[2] * sn;
				m_gl.glNormal3d(nx, ny, nz);
				m_gl.glVertex3d(from[0] + d[0] * a1 + nx * m_radius, from[1] + d[1] * a1 + ny * m_radius,
						from[2] + d[2] * a1 + nz * m_radius);
				m_gl.glVertex3d(from[0] + d[0] * a0 + nx * m_radius, from[1] + d[1] * a0 + ny * m_radius,
						from[2] + d[2] * a0 + nz * m_radius);
			}
			m_gl.glEnd();
		}
	}

	private static double[] cross(double[] a, double[] b) {
		return new double[] { a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0] };
	}
}
