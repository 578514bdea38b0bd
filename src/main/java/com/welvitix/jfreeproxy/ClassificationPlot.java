package com.welvitix.jfreeproxy;

import java.awt.BasicStroke;
import java.awt.Color;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.ui.Layer;
import org.jfree.chart.ui.RectangleAnchor;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.xy.XYDataset;

/**
 * Histogram plot with two thresholds, a low and a high one, drawn as vertical markers that the user
 * drags; the band between them (the grey zone) is shaded.
 */
public class ClassificationPlot extends XYPlot {

	private static final long serialVersionUID = 1L;

	/**
	 * The two thresholds.
	 */
	public enum DraggedValue {
		/** the low threshold */
		LOW,
		/** the high threshold */
		HIGH
	}

	private final ValueMarker m_lowMarker;

	private final ValueMarker m_highMarker;

	private final IntervalMarker m_greyZone;

	/**
	 * @param dataset the histogram
	 * @param domainAxis the value axis
	 * @param rangeAxis the count axis
	 * @param renderer the renderer
	 * @param low the initial low threshold
	 * @param high the initial high threshold
	 */
	public ClassificationPlot(XYDataset dataset, ValueAxis domainAxis, ValueAxis rangeAxis, XYItemRenderer renderer,
			double low, double high) {
		super(dataset, domainAxis, rangeAxis, renderer);
		m_greyZone = new IntervalMarker(Math.min(low, high), Math.max(low, high), new Color(200, 200, 200, 120));
		addDomainMarker(m_greyZone, Layer.BACKGROUND);
		m_lowMarker = createMarker(low, "low");
		m_highMarker = createMarker(high, "high");
		addDomainMarker(m_lowMarker, Layer.FOREGROUND);
		addDomainMarker(m_highMarker, Layer.FOREGROUND);
	}

	private static ValueMarker createMarker(double value, String label) {
		ValueMarker marker = new ValueMarker(value, Color.RED, new BasicStroke(2.0f));
		marker.setLabel(label);
		marker.setLabelPaint(Color.RED);
		marker.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
		marker.setLabelTextAnchor(TextAnchor.TOP_LEFT);
		return marker;
	}

	/**
	 * @param value the threshold
	 * @return its value
	 */
	public double getSelectedValue(DraggedValue value) {
		return value == DraggedValue.LOW ? m_lowMarker.getValue() : m_highMarker.getValue();
	}

	/**
	 * Moves a threshold.
	 * 
	 * @param value the threshold
	 * @param position its new value
	 */
	public void setSelectedValue(DraggedValue value, double position) {
		if (value == DraggedValue.LOW) {
			m_lowMarker.setValue(position);
		}
		else {
			m_highMarker.setValue(position);
		}
		double low = m_lowMarker.getValue();
		double high = m_highMarker.getValue();
		m_greyZone.setStartValue(Math.min(low, high));
		m_greyZone.setEndValue(Math.max(low, high));
	}

	/**
	 * @param position a value on the domain axis
	 * @param tolerance the largest distance to count as near
	 * @return the threshold nearest to the value within the tolerance, or null
	 */
	public DraggedValue getNearestValue(double position, double tolerance) {
		double lowDistance = Math.abs(position - m_lowMarker.getValue());
		double highDistance = Math.abs(position - m_highMarker.getValue());
		if (Math.min(lowDistance, highDistance) > tolerance) {
			return null;
		}
		return lowDistance <= highDistance ? DraggedValue.LOW : DraggedValue.HIGH;
	}
}
