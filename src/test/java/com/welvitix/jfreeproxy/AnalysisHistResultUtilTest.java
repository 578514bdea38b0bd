package com.welvitix.jfreeproxy;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.SortedMap;
import java.util.TreeMap;

import org.junit.Test;

import com.welvitix.workspace.AnalysisHistResultDocument;
import com.welvitix.workspace.md.analysis.InternalCoordinates;
import com.welvitix.workspace.md.analysis.InternalCoordinatesSettings;

/**
 * Histograms of the MD analyses.
 */
public class AnalysisHistResultUtilTest {

	@Test
	public void internalCoordinatesUseOnlyTheChosenFrames() {
		// frames 5, 6, 7 with two bonds each
		double[] data = { 1.0, 1.1, 1.5, 1.5, 2.0, 2.0 };
		AnalysisHistResult result = AnalysisHistResultUtil.buildInternalCoordResult(data, 6, 7, 2, 5, 7,
				AnalysisHistResultUtil.Type.BOND);
		assertEquals(2, result.getResult().size());
		// values 1.5, 1.5, 2.0, 2.0 in bins [1.5, 1.75) and [1.75, 2.0]
		assertEquals(1.625, result.getResult().get(0).x, 1e-9);
		assertEquals(0.5, result.getResult().get(0).y, 1e-9);
		assertEquals(0.5, result.getResult().get(1).y, 1e-9);
	}

	@Test
	public void bondLengthsEqualWithinRoundingAreOneBarOfAll() {
		// a rigid molecule: 2 bonds over frames 0 to 4, the analyzer's doubles 3.6e-15 apart
		double[] data = new double[10];
		for (int i = 0; i < data.length; i++) {
			data[i] = i % 2 == 0 ? 1.01 : 1.01 + 3.6e-15;
		}
		InternalCoordinatesSettings settings = new InternalCoordinatesSettings(InternalCoordinates.Type.BOND, 1,
				new int[] { 1, 2 }, 0, 4, 1e-15, 10);
		AnalysisHistResult result = new AnalysisHistResultDocument(data, new File("bond.icr"), settings)
				.buildInternalCoordResult(0, 4, 50);
		double highest = 0;
		for (AnalysisHistResult.Pair pair : result.getResult()) {
			highest = Math.max(highest, pair.y);
		}
		assertEquals(1.0, highest, 1e-12);
		assertEquals(1.01, result.getResult().get(0).x, 1e-9);
	}

	@Test
	public void bondLengthsOfAVibratingMoleculeAreBinnedAsNumpyBinsTheIcrValues() {
		// one vibrating bond over frames 0 to 18; its mean length 1.09 eleven times, in copies
		// 1.55e-15 apart around the edge 1.0899999999999999 of 12 bins
		double[] data = new double[19];
		double[] others = { 1.04, 1.14, 1.0733, 1.1067, 1.0567, 1.1233, 1.065, 1.115 };
		for (int i = 0; i < data.length; i++) {
			data[i] = i < others.length ? others[i] : 1.09 + (i - others.length - 5) * 1.55e-15;
		}
		InternalCoordinatesSettings settings = new InternalCoordinatesSettings(InternalCoordinates.Type.BOND, 1,
				new int[] { 1, 2 }, 0, 18, 1.0, 10);
		AnalysisHistResult result = new AnalysisHistResultDocument(data, new File("bond.icr"), settings)
				.buildInternalCoordResult(0, 18, 12);
		// numpy.histogram(values as the .icr holds them, 12)
		int[] numpy = { 1, 0, 1, 2, 0, 0, 11, 0, 1, 2, 0, 1 };
		for (int i = 0; i < numpy.length; i++) {
			assertEquals("bin " + i, numpy[i] / 19.0, result.getResult().get(i).y, 1e-12);
		}
	}

	@Test
	public void voronoiCountsOfTheRequestedStep() {
		SortedMap<Integer, int[]> polygons = new TreeMap<>();
		polygons.put(1, new int[] { 4, 5, 6 });
		polygons.put(11, new int[] { 1, 2, 3 });
		SortedMap<Integer, int[]> polyhedra = new TreeMap<>();
		polyhedra.put(1, new int[] { 7, 8 });
		polyhedra.put(11, new int[] { 9, 10 });
		// step 10 is stored under 11
		AnalysisHistResult polygon = AnalysisHistResultUtil.buildVoronoiResult(polygons, polyhedra, true, 10, 3, 4);
		assertEquals(3.0, polygon.getResult().get(0).x, 0);
		assertEquals(3.0, polygon.getResult().get(2).y, 0);
		AnalysisHistResult polyhedron = AnalysisHistResultUtil.buildVoronoiResult(polygons, polyhedra, false, 0, 3, 4);
		assertEquals(4.0, polyhedron.getResult().get(0).x, 0);
		assertEquals(8.0, polyhedron.getResult().get(1).y, 0);
	}
}
