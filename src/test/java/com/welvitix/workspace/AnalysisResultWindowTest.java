package com.welvitix.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.jfreeproxy.AnalysisXYResult;
import com.welvitix.workspace.md.analysis.AnalysisXYResultReader;
import com.welvitix.workspace.md.analysis.IAnalyzerXY;
import com.welvitix.workspace.md.analysis.PairFuncSettings;
import com.welvitix.ProgressListener;

/**
 * The result file of an MD analysis (a pair correlation function with g(r) and N(r) per
 * atom pair, as the analysis writes it) opened through Workspace's file path shows in an XY result
 * window: its chart plots the pairs that have data, and the window renders the chart as an image.
 */
public class AnalysisResultWindowTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	/** The analysis as the pair correlation function writes its settings (PairFunc.writeSettings). */
	private static IAnalyzerXY pairFunction(final AnalysisXYResult result) {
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

	private static ChartPanel chartPanel(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof ChartPanel) {
				return (ChartPanel) child;
			}
			if (child instanceof Container) {
				ChartPanel p = chartPanel((Container) child);
				if (p != null) {
					return p;
				}
			}
		}
		return null;
	}

	@Test(timeout = 120000)
	public void pairCorrelationResultOpensInAnXYWindow() throws Exception {
		final Workspace ws = StartedWorkspace.get();
		double[] x = { 0.0, 0.5, 1.0, 1.5, 2.0 };
		Map<String, double[]> g = new LinkedHashMap<String, double[]>();
		g.put("C-C", new double[] { 0.0, 0.25, 1.5, 1.0, 1.0 });
		g.put("total", new double[] { 0.0, 0.125, 1.25, 0.75, 1.0 });
		g.put("H-C", new double[] { Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN });
		Map<String, double[]> n = new LinkedHashMap<String, double[]>();
		n.put("C-C", new double[] { 0.0, 0.5, 2.0, 4.5, 6.0 });
		n.put("total", new double[] { 0.0, 1.0, 3.0, 6.0, 8.0 });
		n.put("H-C", new double[] { 0.0, 0.0, 1.0, 2.0, 3.0 });
		AnalysisXYResult result = new AnalysisXYResult(g, x, "r[A]", "g(r)", "pcf", "Pair Correlation Function");
		result.addDataset(n, "N(r)");
		final File file = new File(m_temp.getRoot(), "melt.pcf");
		new AnalysisXYResultReader().write(pairFunction(result), result, file);

		SwingUtilities.invokeAndWait(() -> {
			try {
				ws.openFiles(new File[] { file });
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		final AnalysisXYResultWindow[] found = new AnalysisXYResultWindow[1];
		for (int i = 0; i < 100 && found[0] == null; i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				for (MDIChildWindow w : ws.getMainFrame().getAllChildWindows()) {
					if (w instanceof AnalysisXYResultWindow && w.getDocument() != null
							&& file.getAbsolutePath().equals(w.getDocument().getName())) {
						found[0] = (AnalysisXYResultWindow) w;
					}
				}
			});
		}
		assertNotNull("an XY result window on " + file + "; dialog: "
				+ StartedWorkspace.answerDialogs(new java.util.ArrayList<String>()), found[0]);
		AnalysisXYResultWindow window = found[0];
		assertTrue(window.getDocument().getSettings() instanceof PairFuncSettings);

		ChartPanel panel = chartPanel(window.getContentPane());
		assertNotNull("the window shows a chart", panel);
		XYPlot plot = panel.getChart().getXYPlot();
		int series = 0;
		double peak = 0;
		for (int d = 0; d < plot.getDatasetCount(); d++) {
			XYDataset data = plot.getDataset(d);
			if (data == null) {
				continue;
			}
			for (int s = 0; s < data.getSeriesCount(); s++) {
				series++;
				assertEquals(5, data.getItemCount(s));
				for (int i = 0; i < data.getItemCount(s); i++) {
					peak = Math.max(peak, data.getYValue(s, i));
				}
			}
		}
		assertTrue("pairs with data are plotted: " + series, series >= 2);
		assertTrue("the g(r) peak of C-C (or N(r)) is in the plot: " + peak, peak >= 1.5);

		BufferedImage img = window.createImage(400, 300);
		int first = img.getRGB(0, 0);
		int other = 0;
		for (int yy = 0; yy < img.getHeight(); yy += 2) {
			for (int xx = 0; xx < img.getWidth(); xx += 2) {
				if (img.getRGB(xx, yy) != first) {
					other++;
				}
			}
		}
		assertTrue("the chart is drawn", other > 500);
	}
}
