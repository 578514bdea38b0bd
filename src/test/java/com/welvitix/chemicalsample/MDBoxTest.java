package com.welvitix.chemicalsample;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Cell geometry: conversions, volume, cut-off limit and the crystal transforms. */
public class MDBoxTest {

	@Test
	public void fractionalAndCartesianRoundTrip() {
		MDBox box = new MDBox(new double[] { 1, 2, 3 }, true, 10, 12, 14, 80, 95, 110);
		double[] f = { 0.25, 0.5, 0.75 };
		double[] c = box.toCartesian(f.clone());
		assertArrayEquals(f, box.toLattice(c), 1e-9);
		MDBox back = MDBox.getMDBox(box.getHMatrix());
		assertEquals(12, back.getB(), 1e-9);
		assertEquals(95, back.getBeta(), 1e-9);
		assertEquals(110, back.getGamma(), 1e-9);
		assertArrayEquals(new double[] { 1, 2, 3 }, box.getOrigin(true), 1e-12);
	}

	@Test
	public void volumeAndCutoff() {
		MDBox cube = new MDBox(new double[3], true, 20, 20, 20, 90, 90, 90);
		assertEquals(8000, cube.getVolume(), 1e-6);
		assertTrue(cube.isCubic());
		assertEquals(10, cube.calcInterCutoff(12), 1e-9);
		assertEquals(8, cube.calcInterCutoff(8), 1e-9);
	}

	@Test
	public void crystalTransformsAreInverse() {
		double[][] tc = new double[4][4], tf = new double[4][4];
		assertEquals(0, Crystals.cpu_ComputeCrystalTransform(5, 6, 7, 90, 100, 90, tc, tf));
		double[] p = { 0.1, 0.2, 0.3 }, c = new double[3], back = new double[3];
		Cmu.RTSPoint(p, tc, c);
		Cmu.RTSPoint(c, tf, back);
		assertArrayEquals(p, back, 1e-9);
		assertEquals(-1, Crystals.cpu_ComputeCrystalTransform(5, 6, 7, 10, 10, 170, tc, tf));
	}
}
