package com.welvitix.jfreeproxy;

import java.awt.Color;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.data.xy.XYBarDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Chart panel showing the histogram of an MD analysis (Voronoi statistics, internal coordinate and
 * radius of gyration distributions). It starts empty; {@link #updatePlot(AnalysisHistResult)}
 * draws a histogram.
 */
public class AnalysisHistResultPanel extends ChartPanel {

	private static final long serialVersionUID = 1L;

	private static final Color BAR_COLOR = new Color(70, 110, 190);

	/**
	 * Creates the panel with an empty chart.
	 */
	public AnalysisHistResultPanel() {
		super(createChart(new XYSeriesCollection(), "", ""));
	}

	/**
	 * Replaces the plotted histogram.
	 * 
	 * @param result the histogram
	 */
	public void updatePlot(AnalysisHistResult result) {
		XYSeries series = new XYSeries("Histogram", true, false);
		for (AnalysisHistResult.Pair pair : result.getResult()) {
			series.addOrUpdate(pair.x, pair.y);
		}
		XYSeriesCollection collection = new XYSeriesCollection(series);
		double width = result.getBinWidth();
		if (Double.isNaN(width) || width <= 0) {
			width = series.getItemCount() > 1 ? (series.getMaxX() - series.getMinX()) / (series.getItemCount() - 1) : 1.0;
		}
		setChart(createChart(new XYBarDataset(collection, width * 0.9), result.getXAxisLabel(), result.getYAxisLabel()));
	}

	private static JFreeChart createChart(org.jfree.data.xy.IntervalXYDataset dataset, String xLabel, String yLabel) {
		JFreeChart chart = ChartFactory.createXYBarChart(null, xLabel, false, yLabel, dataset, PlotOrientation.VERTICAL,
				false, true, false);
		chart.setBackgroundPaint(Color.WHITE);
		XYPlot plot = chart.getXYPlot();
		plot.setBackgroundPaint(Color.WHITE);
		plot.setDomainGridlinePaint(Color.LIGHT_GRAY);
		plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
		XYBarRenderer renderer = (XYBarRenderer) plot.getRenderer();
		renderer.setBarPainter(new StandardXYBarPainter());
		renderer.setShadowVisible(false);
		renderer.setDrawBarOutline(true);
		renderer.setSeriesPaint(0, BAR_COLOR);
		renderer.setSeriesOutlinePaint(0, Color.DARK_GRAY);
		return chart;
	}
}
