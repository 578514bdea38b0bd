package com.welvitix.jfreeproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jfree.chart.annotations.XYLineAnnotation;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.junit.Test;

/**
 * Point labels, regression lines and saved settings of the scatter plot base.
 */
public class ScatterPlotBaseTest {

	/** a scatter plot of fixed points, recording what the hooks are told */
	private static class TestPlot extends ScatterPlotBase {

		private static final long serialVersionUID = 1L;

		final ArrayList<Integer> syncedRows = new ArrayList<>();

		int changes;

		@SuppressWarnings("unchecked")
		TestPlot() {
			m_points = new ArrayList[1];
			m_points[0] = new ArrayList<OrderedPair>();
			m_points[0].add(new OrderedPair(1.0, 2.0, 1, "a"));
			m_points[0].add(new OrderedPair(2.0, 4.5, 2, "b"));
			m_points[0].add(new OrderedPair(3.0, 6.0, 3, "c"));
			m_pointStyles = new PointAnnotation[1][3];
			initPlot(new ScatterPlotSettings("x", new String[] { "y" }));
			m_RegressionAnnotation = new RegressionAnnotation[1];
		}

		@Override
		protected String getDefaultGraphTitle() {
			return "Scatter Plot";
		}

		@Override
		protected String getYColumnHeading(int index) {
			return "y";
		}

		@Override
		protected void seriesSelectedInLegend(int series) {
			m_selectedSet = series;
			m_entireSetSelected = true;
		}

		@Override
		protected void clearSelection() {
			m_Selected.clear();
			m_selectedSet = -1;
		}

		@Override
		protected void syncTableWithSelection(int row, boolean select) {
			syncedRows.add(row);
		}

		@Override
		protected void displayItemInMicroscope(Integer item) {
		}

		@Override
		public String getXAxisLabel() {
			return m_xAxisTitleString;
		}

		@Override
		public String getYAxisLabel() {
			return m_yAxisTitleString;
		}

		@Override
		public void doChangeTitle(Object source) {
		}

		@Override
		public void doChangeXAxisLabel(Object source) {
		}

		@Override
		public void doChangeYAxisLabel(Object source) {
		}

		@Override
		public void doChangeLegendItem(Object source, int item) {
		}

		@Override
		public void propertiesChanged() {
			changes++;
		}
	}

	@Test
	public void selectedPointsGetLabelsOfTheChosenStyle() {
		TestPlot plot = new TestPlot();
		plot.m_Selected.add(new ScatterPlotBase.DataPoint(plot, 0, 1));
		plot.setSelectedPointStyle(3);
		ScatterPlotBase.PointAnnotation label = plot.m_pointStyles[0][1];
		assertNotNull(label);
		assertEquals(3, label.getStyle());
		assertEquals(" (2.000, 4.500)", label.getText());
		assertTrue(plot.m_Chart.getXYPlot().getAnnotations().contains(label));
		assertEquals(1, plot.changes);
		// style 5 removes the label
		plot.setSelectedPointStyle(5);
		assertEquals(null, plot.m_pointStyles[0][1]);
		assertFalse(plot.m_Chart.getXYPlot().getAnnotations().contains(label));
	}

	@Test
	public void regressionLineSpansTheSeries() {
		TestPlot plot = new TestPlot();
		// slope first, intercept last
		plot.calculateRegressionAnnotation(0, new double[] { 2.0, 0.1 }, 0.99);
		ScatterPlotBase.RegressionAnnotation regression = plot.m_RegressionAnnotation[0];
		assertTrue(regression.isShowRegression());
		XYLineAnnotation line = null;
		XYTextAnnotation text = null;
		for (Object o : plot.m_Chart.getXYPlot().getAnnotations()) {
			if (o instanceof XYLineAnnotation) {
				line = (XYLineAnnotation) o;
			}
			else if (o instanceof XYTextAnnotation) {
				text = (XYTextAnnotation) o;
			}
		}
		assertEquals(1.0, line.getX1(), 1e-12);
		assertEquals(2.1, line.getY1(), 1e-12);
		assertEquals(3.0, line.getX2(), 1e-12);
		assertEquals(6.1, line.getY2(), 1e-12);
		assertTrue(text.getText().startsWith("y = 2.000 x + 0.1000"));
		regression.showRegressionLine(false);
		assertFalse(regression.isShowRegression());
		assertTrue(plot.m_Chart.getXYPlot().getAnnotations().isEmpty());
	}

	@Test
	public void settingsAreStoredAndRestored() {
		TestPlot plot = new TestPlot();
		plot.setLegendItem("renamed", 0);
		plot.m_xAxisTitleString = "custom x";
		Element element = DocumentHelper.createElement("Tab");
		plot.getSettings().store(element);
		ScatterPlotSettings restored = new ScatterPlotSettings("x", new String[] { "y" }, element);
		assertEquals("custom x", restored.getXAxisTitle());
		assertEquals(plot.getSettings().getSeriesColor(0), restored.getSeriesColor(0));
		assertEquals("renamed", plot.getLegendItem(0));
	}
}
