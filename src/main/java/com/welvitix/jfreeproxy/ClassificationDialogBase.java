package com.welvitix.jfreeproxy;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.data.statistics.HistogramDataset;

import com.welvitix.jfreeproxy.ClassificationPlot.DraggedValue;

/**
 * Base of the dialogs that classify values with two thresholds chosen on their histogram. The
 * subclass lays out {@link #chartPanel} and its own controls; it is told through
 * {@link #updateValue(DraggedValue)} when the user has dragged a threshold.
 */
public abstract class ClassificationDialogBase extends JDialog {

	private static final long serialVersionUID = 1L;

	/** pixels within which a press grabs a threshold marker */
	private static final int GRAB_DISTANCE = 6;

	/** the histogram with the two thresholds */
	protected ClassificationPlot plot;

	/** the panel showing the plot */
	protected ChartPanel chartPanel;

	private DraggedValue m_dragged;

	private double m_lowBound;

	private double m_highBound;

	/**
	 * @param frame the owner
	 */
	public ClassificationDialogBase(JFrame frame) {
		super(frame);
	}

	/**
	 * Called when a threshold was moved by dragging it.
	 * 
	 * @param dragged the threshold moved
	 */
	protected abstract void updateValue(DraggedValue dragged);

	/**
	 * Creates {@link #plot} and {@link #chartPanel} for a list of values. The thresholds start at a
	 * third and two thirds of the range.
	 * 
	 * @param data the values
	 * @param lowBound the lowest value of the histogram
	 * @param highBound the highest value of the histogram
	 * @param range the width of the histogram (highBound - lowBound)
	 */
	protected void createChartPanel(double[] data, double lowBound, double highBound, double range) {
		m_lowBound = lowBound;
		m_highBound = highBound;
		if (!(range > 0)) {
			range = highBound - lowBound;
		}
		if (!(range > 0)) {
			range = 1.0;
			m_highBound = m_lowBound + range;
		}
		int bins = (int) Math.max(10, Math.min(100, Math.round(Math.sqrt(data.length))));
		HistogramDataset dataset = new HistogramDataset();
		if (data.length > 0) {
			dataset.addSeries("Values", data, bins, m_lowBound, m_highBound);
		}
		NumberAxis valueAxis = new NumberAxis("Value");
		valueAxis.setRange(m_lowBound, m_highBound);
		NumberAxis countAxis = new NumberAxis("Count");
		countAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		XYBarRenderer renderer = new XYBarRenderer();
		renderer.setBarPainter(new StandardXYBarPainter());
		renderer.setShadowVisible(false);
		renderer.setDrawBarOutline(true);
		renderer.setSeriesPaint(0, new Color(70, 110, 190));
		renderer.setSeriesOutlinePaint(0, Color.DARK_GRAY);
		plot = new ClassificationPlot(dataset, valueAxis, countAxis, renderer, m_lowBound + range / 3,
				m_lowBound + 2 * range / 3);
		plot.setBackgroundPaint(Color.WHITE);
		JFreeChart chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, false);
		chart.setBackgroundPaint(Color.WHITE);
		chartPanel = new ChartPanel(chart);
		chartPanel.setDomainZoomable(false);
		chartPanel.setRangeZoomable(false);
		MouseAdapter dragger = new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				double value = toValue(e);
				double tolerance = GRAB_DISTANCE * valuePerPixel();
				m_dragged = Double.isNaN(value) ? null : plot.getNearestValue(value, tolerance);
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				if (m_dragged == null) {
					return;
				}
				double value = toValue(e);
				if (Double.isNaN(value)) {
					return;
				}
				// the low threshold stays below the high one, both inside the histogram
				if (m_dragged == DraggedValue.LOW) {
					value = Math.max(m_lowBound, Math.min(value, plot.getSelectedValue(DraggedValue.HIGH)));
				}
				else {
					value = Math.min(m_highBound, Math.max(value, plot.getSelectedValue(DraggedValue.LOW)));
				}
				plot.setSelectedValue(m_dragged, value);
				updateValue(m_dragged);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				m_dragged = null;
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				double value = toValue(e);
				boolean near = !Double.isNaN(value) && plot.getNearestValue(value, GRAB_DISTANCE * valuePerPixel()) != null;
				chartPanel.setCursor(Cursor.getPredefinedCursor(near ? Cursor.E_RESIZE_CURSOR : Cursor.DEFAULT_CURSOR));
			}
		};
		chartPanel.addMouseListener(dragger);
		chartPanel.addMouseMotionListener(dragger);
	}

	private Rectangle2D getDataArea() {
		return chartPanel.getScreenDataArea();
	}

	private double valuePerPixel() {
		Rectangle2D area = getDataArea();
		if (area == null || area.getWidth() <= 0) {
			return 0;
		}
		return plot.getDomainAxis().getRange().getLength() / area.getWidth();
	}

	/** @return the domain value under the mouse, NaN outside the data area */
	private double toValue(MouseEvent e) {
		Rectangle2D area = getDataArea();
		if (area == null || area.getWidth() <= 0) {
			return Double.NaN;
		}
		Point2D p = new Point2D.Double(e.getX(), e.getY());
		double x = Math.max(area.getMinX(), Math.min(area.getMaxX(), p.getX()));
		return plot.getDomainAxis().java2DToValue(x, area, plot.getDomainAxisEdge());
	}
}
