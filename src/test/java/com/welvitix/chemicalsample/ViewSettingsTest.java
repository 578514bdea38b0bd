package com.welvitix.chemicalsample;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Camera math of the view settings. */
public class ViewSettingsTest {

	@Test
	public void projectAndUnprojectRoundTrip() {
		ViewSettings v = new ViewSettings(null, null);
		v.setWindowSize(0, 0, 640, 480);
		v.setBoundingBox(new BoundingBox(new double[] { -5, -5, -5 }, new double[] { 5, 5, 5 }), ViewSettings.ResetViewStyle.RESET);
		double[] p = { 1.5, -2.0, 0.5 };
		double[] s = v.project(p, ViewSettings.ScreenYStyle.AWT);
		assertArrayEquals(p, v.unproject(s, ViewSettings.ScreenYStyle.AWT), 1e-6);
		double[] center = v.project(new double[3], ViewSettings.ScreenYStyle.AWT);
		assertEquals(320, center[0], 1e-6);
		assertEquals(240, center[1], 1e-6);
		// AWT y grows downwards: a point above the centre has a smaller y
		assertTrue(v.project(new double[] { 0, 2, 0 }, ViewSettings.ScreenYStyle.AWT)[1] < 240);
	}

	@Test
	public void rotationKeepsDistanceAndZoomScales() {
		ViewSettings v = new ViewSettings(null, null);
		v.setBoundingBox(new BoundingBox(new double[] { 0, 0, 0 }, new double[] { 4, 4, 4 }), ViewSettings.ResetViewStyle.RESET);
		double d0 = v.getCameraPosition().distance(v.getViewCenter());
		v.rotateCamera(new double[] { 0, 1, 0 }, ViewSettings.CoordinateSpace.VIEW, 90);
		assertEquals(d0, v.getCameraPosition().distance(v.getViewCenter()), 1e-9);
		v.zoom((float) Math.log(2));
		assertEquals(2 * d0, v.getCameraPosition().distance(v.getViewCenter()), 1e-6);
	}
}
