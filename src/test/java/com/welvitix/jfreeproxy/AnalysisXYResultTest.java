package com.welvitix.jfreeproxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.welvitix.ProgressListener;
import com.welvitix.workspace.md.analysis.AnalysisXYResultReader;
import com.welvitix.workspace.md.analysis.IAnalyzerXY;
import com.welvitix.workspace.md.analysis.PairFuncSettings;

/**
 * An XY analysis result written by AnalysisXYResultReader and read back gives its series.
 */
public class AnalysisXYResultTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** writes the eight settings lines PairFunc.parseSettings reads */
	private static IAnalyzerXY analyzer(AnalysisXYResult result) {
		return new IAnalyzerXY() {

			@Override
			public void calc(ProgressListener progressListener) throws IOException {
			}

			@Override
			public String getDescription() {
				return "Pair Correlation Function";
			}

			@Override
			public List<AnalysisXYResult> getResults() {
				return Collections.singletonList(result);
			}

			@Override
			public void writeSettings(PrintWriter pw) {
				pw.println(10);
				pw.println(200);
				pw.println(5);
				pw.println("8.000000");
				pw.println("0.500000");
				pw.println("1");
				pw.println(3);
				pw.println(4);
			}
		};
	}

	@Test
	public void pairCorrelationFileReadsBackBothDatasets() throws IOException {
		double[] x = { 0.0, 0.5, 1.0, 1.5 };
		Map<String, double[]> g = new LinkedHashMap<>();
		g.put("C-C", new double[] { 0.0, 0.25, 1.5, 1.0 });
		g.put("total", new double[] { 0.0, 0.125, 1.25, 0.75 });
		g.put("H-C", new double[] { Double.NaN, Double.NaN, Double.NaN, Double.NaN });
		Map<String, double[]> n = new LinkedHashMap<>();
		n.put("C-C", new double[] { 0.0, 0.5, 2.0, 4.5 });
		n.put("total", new double[] { 0.0, 1.0, 3.0, 6.0 });
		n.put("H-C", new double[] { 0.0, 0.0, 1.0, 2.0 });
		AnalysisXYResult result = new AnalysisXYResult(g, x, "r[A]", "g(r)", "pcf", "Pair Correlation Function");
		result.addDataset(n, "N(r)");

		File file = new File(folder.getRoot(), "sample.pcf");
		AnalysisXYResultReader reader = new AnalysisXYResultReader();
		reader.write(analyzer(result), result, file);
		AnalysisXYResult read = reader.read(file);

		assertTrue(reader.getSettings() instanceof PairFuncSettings);
		assertEquals(Arrays.asList("g(r)", "N(r)"), read.getYAxisLabels());
		assertArrayEquals(x, read.getXData(), 1e-9);
		assertEquals(Arrays.asList("C-C", "total", "H-C"), Arrays.asList(read.getYLabelData("g(r)").keySet().toArray()));
		assertArrayEquals(g.get("C-C"), read.getYLabelData("g(r)").get("C-C"), 1e-6);
		assertArrayEquals(n.get("total"), read.getYLabelData("N(r)").get("total"), 1e-6);
		assertTrue(Double.isNaN(read.getYLabelData("g(r)").get("H-C")[2]));
		assertEquals("pcf", read.getResultFileExtension());
		assertEquals("Pair Correlation Function", read.getTitle());
		// a series without data is not selected for plotting; the others are
		assertFalse(read.getSelection("g(r)").contains("H-C"));
		assertTrue(read.getSelection("N(r)").contains("H-C"));
		assertTrue(read.isMatching(result));
	}
}
