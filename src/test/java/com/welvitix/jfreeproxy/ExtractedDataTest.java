package com.welvitix.jfreeproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;

/**
 * Map variable data extracted per frame, and the plot information of an XY analysis range.
 */
public class ExtractedDataTest {

	@Test
	public void sliceCopiesOnlyFramesPresentAndKeepsXOrder() {
		ExtractedData cache = new ExtractedData();
		cache.add("Energy", 2.0, 20.0);
		cache.add("Energy", 0.0, 10.0);
		cache.add("Energy", 1.0, 15.0);
		assertFalse(cache.isFrameNeeded("Energy", 1.0));
		assertTrue(cache.isFrameNeeded("Energy", 3.0));
		assertTrue(cache.isFrameNeeded("Angle", 1.0));

		ExtractedData slice = new ExtractedData();
		slice.add(cache, "Energy", 2.0);
		slice.add(cache, "Energy", 0.0);
		slice.add(cache, "Energy", 3.0);
		assertEquals(2, slice.getCount("Energy", 0));
		assertEquals(0.0, slice.getX("Energy", 0, 0), 0);
		assertEquals(20.0, slice.getY("Energy", 0, 1), 0);
		assertEquals(1, slice.getIndexOf("Energy", 1.6));
		assertEquals(Collections.singleton("Energy"), slice.getLabels());
		slice.clear();
		assertTrue(slice.getLabels().isEmpty());
	}

	@Test
	public void rangeOfMeanSquareDisplacementGivesDiffusionCoefficient() {
		// MSD = 6 D t with D = 0.5 A^2/ps and a 3D factor of 1/6
		double[] t = { 0, 1, 2, 3, 4 };
		double[] msd = { 0, 3, 6, 9, 12 };
		Map<String, double[][]> data = Collections.singletonMap("Center of Mass(A)", new double[][] { t, msd });
		String text = AnaVarPlotInfoDialog.buildText(data, 1.0, 4.0, 1.0 / 6.0);
		assertTrue(text, text.contains("Slope:     3.00000"));
		assertTrue(text, text.contains("Diffusion coefficient: 0.500000 A^2/ps = 5.00000e-05 cm^2/s"));
		assertTrue(text, text.contains("average: 7.50000"));
	}
}
