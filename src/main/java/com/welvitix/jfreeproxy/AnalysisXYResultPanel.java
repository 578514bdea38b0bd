package com.welvitix.jfreeproxy;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.DeviationRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.ui.Layer;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.data.xy.YIntervalSeries;
import org.jfree.data.xy.YIntervalSeriesCollection;

import com.welvitix.WELVITIXPreferences;

/**
 * Chart panel of one XY analysis result, optionally with a second, matching result. The selected
 * series of every data set are drawn; a result with more points than the interval count is drawn
 * as the mean of each interval with a band from the lowest to the highest value (variability band).
 * A click selects a point, a shift-click the other end of a range; the plot information dialog
 * reports on them.
 */
public class AnalysisXYResultPanel extends ChartPanel {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LogManager.getLogger(AnalysisXYResultPanel.class);

	private static final Paint[] COLORS = { new Color(0, 0, 220), new Color(210, 0, 0), new Color(0, 150, 0),
			new Color(170, 0, 170), new Color(0, 150, 150), new Color(200, 120, 0), new Color(90, 90, 90),
			new Color(120, 60, 0), new Color(0, 90, 160), new Color(160, 160, 0) };

	/**
	 * How the y axes are arranged.
	 */
	public enum Style {
		/** one y axis for each data set (y axis label) */
		DEDICATED_Y,
		/** one y axis for everything */
		SHARED_Y,
		/** every series scaled to [0, 1] on one axis */
		NORMALIZED_ALL
	}

	private final AnaVarPlotInfoDialog m_infoDialog;

	private AnalysisXYResult m_result;

	private AnalysisXYResult m_otherResult;

	private int m_intervalCount;

	private Style m_style = Style.DEDICATED_Y;

	private double m_selected1st = Double.NaN;

	private double m_selected2nd = Double.NaN;

	/** plotted series name to its raw {x, y} values, for the information dialog */
	private final Map<String, double[][]> m_plottedData = new LinkedHashMap<>();

	/**
	 * @param infoDialog the dialog showing the plot information
	 * @param result the result to show
	 * @param intervalCount above this number of points a series is drawn as a variability band
	 */
	public AnalysisXYResultPanel(AnaVarPlotInfoDialog infoDialog, AnalysisXYResult result, int intervalCount) {
		super(null);
		m_infoDialog = infoDialog;
		m_result = result;
		m_intervalCount = intervalCount;
		addChartMouseListener(new ChartMouseListener() {

			@Override
			public void chartMouseClicked(ChartMouseEvent event) {
				onChartClicked(event.getTrigger());
			}

			@Override
			public void chartMouseMoved(ChartMouseEvent event) {
			}
		});
		setChart(buildChart());
		updateInfo();
	}

	/**
	 * @param result the result to show (null for none)
	 */
	public void setResult(AnalysisXYResult result) {
		m_result = result;
	}

	/**
	 * @param otherResult the second result to show with the first (null for none)
	 */
	public void setOtherResult(AnalysisXYResult otherResult) {
		m_otherResult = otherResult;
	}

	/** @return the arrangement of the y axes */
	public Style getStyle() {
		return m_style;
	}

	/**
	 * Changes the arrangement of the y axes and redraws.
	 * 
	 * @param style the arrangement
	 */
	public void changePlotStyle(Style style) {
		m_style = style == null ? Style.DEDICATED_Y : style;
		updateChart(false);
	}

	/**
	 * Redraws the results (after a change of results, selection or interval count).
	 * 
	 * @param resetSelectedFrames true to clear the selected point and range
	 */
	public void updateChart(boolean resetSelectedFrames) {
		m_intervalCount = WELVITIXPreferences.getAnalysisXYIntervalCount();
		if (resetSelectedFrames) {
			m_selected1st = Double.NaN;
			m_selected2nd = Double.NaN;
		}
		setChart(buildChart());
		updateInfo();
	}

	private JFreeChart buildChart() {
		m_plottedData.clear();
		NumberAxis domainAxis = new NumberAxis();
		domainAxis.setAutoRangeIncludesZero(false);
		XYPlot plot = new XYPlot(null, domainAxis, null, null);
		plot.setBackgroundPaint(Color.WHITE);
		plot.setDomainGridlinePaint(Color.LIGHT_GRAY);
		plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
		List<AnalysisXYResult> results = new ArrayList<>();
		if (m_result != null) {
			results.add(m_result);
		}
		if (m_otherResult != null) {
			results.add(m_otherResult);
		}
		String title = null;
		List<String> axisLabels = new ArrayList<>();
		for (AnalysisXYResult r : results) {
			if (title == null) {
				title = r.getTitle();
				domainAxis.setLabel(r.getXAxisLabel());
			}
			for (String label : r.getYAxisLabels()) {
				if (!axisLabels.contains(label)) {
					axisLabels.add(label);
				}
			}
		}
		// the range axes
		if (m_style == Style.DEDICATED_Y) {
			for (int a = 0; a < axisLabels.size(); a++) {
				NumberAxis axis = new NumberAxis(axisLabels.get(a));
				axis.setAutoRangeIncludesZero(false);
				plot.setRangeAxis(a, axis);
				plot.setRangeAxisLocation(a, a % 2 == 0 ? AxisLocation.BOTTOM_OR_LEFT : AxisLocation.TOP_OR_RIGHT);
			}
		}
		else {
			String label = m_style == Style.NORMALIZED_ALL ? "Normalized value" : String.join(", ", axisLabels);
			NumberAxis axis = new NumberAxis(label);
			axis.setAutoRangeIncludesZero(false);
			plot.setRangeAxis(0, axis);
		}
		if (axisLabels.isEmpty()) {
			plot.setRangeAxis(0, new NumberAxis());
		}
		int datasetIndex = 0;
		int colorIndex = 0;
		for (int ri = 0; ri < results.size(); ri++) {
			AnalysisXYResult r = results.get(ri);
			double[] x = r.getXData();
			boolean band = x.length > m_intervalCount && m_intervalCount > 0;
			for (String yAxisLabel : r.getYAxisLabels()) {
				Map<String, double[]> data = r.getYLabelData(yAxisLabel);
				Set<String> selection = r.getSelection(yAxisLabel);
				List<String> names = new ArrayList<>();
				List<double[]> values = new ArrayList<>();
				for (Map.Entry<String, double[]> e : data.entrySet()) {
					if (!selection.contains(e.getKey()) || isAllNaN(e.getValue())) {
						continue;
					}
					String name = e.getKey();
					if (r.getYAxisLabels().size() > 1) {
						name += " " + yAxisLabel;
					}
					if (results.size() > 1) {
						name += " [" + (ri + 1) + "]";
					}
					double[] y = e.getValue();
					if (m_style == Style.NORMALIZED_ALL) {
						y = normalize(y);
					}
					names.add(name);
					values.add(y);
					m_plottedData.put(name, new double[][] { x, e.getValue() });
				}
				if (names.isEmpty()) {
					continue;
				}
				XYDataset dataset;
				XYLineAndShapeRenderer renderer;
				if (band) {
					YIntervalSeriesCollection collection = new YIntervalSeriesCollection();
					for (int s = 0; s < names.size(); s++) {
						collection.addSeries(createBand(names.get(s), x, values.get(s)));
					}
					DeviationRenderer deviationRenderer = new DeviationRenderer(true, false);
					deviationRenderer.setAlpha(0.25f);
					dataset = collection;
					renderer = deviationRenderer;
				}
				else {
					XYSeriesCollection collection = new XYSeriesCollection();
					for (int s = 0; s < names.size(); s++) {
						XYSeries series = new XYSeries(names.get(s), false, true);
						double[] y = values.get(s);
						for (int i = 0; i < Math.min(x.length, y.length); i++) {
							series.add(x[i], Double.isNaN(y[i]) ? null : Double.valueOf(y[i]), false);
						}
						collection.addSeries(series);
					}
					dataset = collection;
					renderer = new XYLineAndShapeRenderer(true, false);
				}
				for (int s = 0; s < names.size(); s++) {
					Paint paint = COLORS[colorIndex++ % COLORS.length];
					renderer.setSeriesPaint(s, paint);
					renderer.setSeriesFillPaint(s, paint);
					if (ri > 0) {
						renderer.setSeriesStroke(s, new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f,
								new float[] { 6.0f, 3.0f }, 0.0f));
					}
				}
				plot.setDataset(datasetIndex, dataset);
				plot.setRenderer(datasetIndex, renderer);
				int axisIndex = m_style == Style.DEDICATED_Y ? axisLabels.indexOf(yAxisLabel) : 0;
				plot.mapDatasetToRangeAxis(datasetIndex, axisIndex);
				datasetIndex++;
			}
		}
		addSelectionMarkers(plot);
		JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, true);
		chart.setBackgroundPaint(Color.WHITE);
		return chart;
	}

	/** @return the band of a series: mean, lowest and highest value of each interval */
	private YIntervalSeries createBand(String name, double[] x, double[] y) {
		YIntervalSeries series = new YIntervalSeries(name, false, true);
		int n = Math.min(x.length, y.length);
		for (int k = 0; k < m_intervalCount; k++) {
			int from = (int) ((long) k * n / m_intervalCount);
			int to = (int) ((long) (k + 1) * n / m_intervalCount);
			double sumX = 0;
			double sumY = 0;
			double low = Double.POSITIVE_INFINITY;
			double high = Double.NEGATIVE_INFINITY;
			int count = 0;
			for (int i = from; i < to; i++) {
				if (Double.isNaN(y[i])) {
					continue;
				}
				sumX += x[i];
				sumY += y[i];
				low = Math.min(low, y[i]);
				high = Math.max(high, y[i]);
				count++;
			}
			if (count > 0) {
				series.add(sumX / count, sumY / count, low, high);
			}
		}
		return series;
	}

	private static double[] normalize(double[] y) {
		double min = Double.POSITIVE_INFINITY;
		double max = Double.NEGATIVE_INFINITY;
		for (double v : y) {
			if (!Double.isNaN(v)) {
				min = Math.min(min, v);
				max = Math.max(max, v);
			}
		}
		double[] scaled = new double[y.length];
		double span = max - min;
		for (int i = 0; i < y.length; i++) {
			scaled[i] = span > 0 ? (y[i] - min) / span : (Double.isNaN(y[i]) ? Double.NaN : 0.0);
		}
		return scaled;
	}

	private static boolean isAllNaN(double[] data) {
		for (double d : data) {
			if (!Double.isNaN(d)) {
				return false;
			}
		}
		return true;
	}

	private void addSelectionMarkers(XYPlot plot) {
		if (!Double.isNaN(m_selected1st)) {
			plot.addDomainMarker(new ValueMarker(m_selected1st, Color.BLACK, new BasicStroke(1.2f)), Layer.FOREGROUND);
		}
		if (!Double.isNaN(m_selected2nd)) {
			plot.addDomainMarker(new ValueMarker(m_selected2nd, Color.BLACK, new BasicStroke(1.2f)), Layer.FOREGROUND);
			if (!Double.isNaN(m_selected1st)) {
				plot.addDomainMarker(new IntervalMarker(Math.min(m_selected1st, m_selected2nd), Math.max(m_selected1st,
						m_selected2nd), new Color(255, 220, 120, 110)), Layer.BACKGROUND);
			}
		}
	}

	private void onChartClicked(MouseEvent trigger) {
		if (trigger.getButton() != MouseEvent.BUTTON1 || getChart() == null) {
			return;
		}
		Rectangle2D area = getScreenDataArea();
		if (area == null || area.getWidth() <= 0) {
			return;
		}
		XYPlot plot = getChart().getXYPlot();
		double x = plot.getDomainAxis().java2DToValue(trigger.getX(), area, plot.getDomainAxisEdge());
		if (trigger.isShiftDown() && !Double.isNaN(m_selected1st)) {
			m_selected2nd = x;
		}
		else {
			m_selected1st = x;
			m_selected2nd = Double.NaN;
		}
		plot.clearDomainMarkers();
		addSelectionMarkers(plot);
		updateInfo();
	}

	private void updateInfo() {
		if (m_infoDialog != null) {
			m_infoDialog.display(m_plottedData, m_selected1st, m_selected2nd);
		}
	}
}
