package com.welvitix.math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Geometry of points and 3x3 matrices (internal coordinates, cells, principal
 * axes).
 */
public class Vertex3DTest {

	@Test
	public void internalCoordinates() {
		Vertex3D a = new Vertex3D(1, 0, 0);
		Vertex3D b = new Vertex3D(0, 0, 0);
		Vertex3D c = new Vertex3D(0, 1, 0);
		Vertex3D d = new Vertex3D(0, 1, 1);
		assertEquals(90.0, Vertex3D.calcAngle(a, b, c), 1e-9);
		assertEquals(90.0, Math.abs(Vertex3D.calcTorsion(a, b, c, d)), 1e-9);
		assertEquals(Math.sqrt(2), a.distance(c), 1e-12);
		assertEquals(0.0, Vertex3D.calcOutOfPlane(a, b, c, new Vertex3D(1, 1, 0)), 1e-9);
	}

	@Test
	public void cellTransform() {
		double[][] h = { { 2, 0, 0 }, { 0, 3, 0 }, { 0, 0, 4 } };
		double[][] inv = new double[3][3];
		assertEquals(0, Calc.inverseMatrix(h, inv));
		Vertex3D real = new Vertex3D(0.5, 0.5, 0.5).transform(h);
		assertEquals(1.5, real.y, 1e-12);
		Vertex3D back = real.transform(inv);
		assertEquals(0.5, back.z, 1e-12);
		assertEquals(4, Calc.gcd(8, 12));
	}

	@Test
	public void principalAxes() {
		Matrix3D m = new Matrix3D();
		m.m00 = 2;
		m.m01 = 1;
		m.m10 = 1;
		m.m11 = 2;
		m.m22 = 5;
		Matrix3D vectors = m.diag();
		double[] ev = { m.m00, m.m11, m.m22 };
		java.util.Arrays.sort(ev);
		assertEquals(1.0, ev[0], 1e-9);
		assertEquals(3.0, ev[1], 1e-9);
		assertEquals(5.0, ev[2], 1e-9);
		assertEquals(1.0, Math.abs(vectors.det()), 1e-9);
		Matrix3D inverse = vectors.inverse();
		Matrix3D identity = inverse.mult(vectors);
		assertEquals(1.0, identity.m11, 1e-9);
		assertEquals(0.0, identity.m01, 1e-9);
	}
}
