package com.welvitix.jfreeproxy;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.event.AxisChangeEvent;
import org.jfree.chart.event.AxisChangeListener;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.ui.Layer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Base of the 2D graph of map variables: up to four dependents plotted against the independent
 * variable of a map, each with its own range axis and colour ({@link #getItemColor(int)}). A click
 * selects a value of the independent variable (a frame), a shift-click the second end of a range for
 * the plot information; zooming the domain axis reports the visible range through
 * {@link #axisChanged(double, double)}. The subclass supplies the variable and its frames through
 * the abstract hooks.
 */
public abstract class MapVarViewBase {

	private static final Logger logger = LogManager.getLogger(MapVarViewBase.class);

	private static final Color[] ITEM_COLORS = { new Color(0, 0, 220), new Color(210, 0, 0), new Color(0, 150, 0),
			new Color(170, 0, 170), new Color(0, 150, 150), new Color(200, 120, 0) };

	/**
	 * The plot of the map variables, with a marker at the selected value of the independent
	 * variable.
	 */
	public static class MapVarPlot extends XYPlot {

		private static final long serialVersionUID = 1L;

		private final ValueMarker m_selectedMarker = new ValueMarker(Double.NaN, Color.BLACK, new BasicStroke(1.5f));

		private final IntervalMarker m_rangeMarker = new IntervalMarker(0, 0, new Color(255, 220, 120, 110));

		private double m_selectedValue = Double.NaN;

		/**
		 * @param domainAxis the axis of the independent variable
		 */
		public MapVarPlot(ValueAxis domainAxis) {
			super(null, domainAxis, new NumberAxis(), new XYLineAndShapeRenderer(true, false));
			setBackgroundPaint(Color.WHITE);
			setDomainGridlinePaint(Color.LIGHT_GRAY);
			setRangeGridlinePaint(Color.LIGHT_GRAY);
		}

		/** @return the selected value of the independent variable (NaN when none) */
		public double getSelectedValue() {
			return m_selectedValue;
		}

		/**
		 * Moves the marker of the selected value.
		 * 
		 * @param value the value of the independent variable
		 */
		public void setSelectedValue(double value) {
			m_selectedValue = value;
			removeDomainMarker(m_selectedMarker, Layer.FOREGROUND);
			if (!Double.isNaN(value)) {
				m_selectedMarker.setValue(value);
				addDomainMarker(m_selectedMarker, Layer.FOREGROUND);
			}
		}

		/**
		 * Shades the range between two values; nothing when either is NaN.
		 * 
		 * @param from one end
		 * @param to the other end
		 */
		public void setSelectedRange(double from, double to) {
			removeDomainMarker(m_rangeMarker, Layer.BACKGROUND);
			if (!Double.isNaN(from) && !Double.isNaN(to) && from != to) {
				m_rangeMarker.setStartValue(Math.min(from, to));
				m_rangeMarker.setEndValue(Math.max(from, to));
				addDomainMarker(m_rangeMarker, Layer.BACKGROUND);
			}
		}
	}

	/** the panel showing the chart */
	public ChartPanel panel;

	/** the plot */
	public MapVarPlot plot;

	/** all values extracted so far, per dependent */
	public ExtractedData extractedData = new ExtractedData();

	/** the values drawn */
	public ExtractedData plotSlice = new ExtractedData();

	/** the values of the selected range, for the plot information */
	public ExtractedData plotInfoSlice = new ExtractedData();

	/** the first selected value of the independent variable (NaN when none) */
	public double selected1stValue = Double.NaN;

	/** the second selected value of the independent variable (NaN when none) */
	public double selected2ndValue = Double.NaN;

	/** true while the user picks the second value (shift-click) */
	public boolean selecting2ndValue;

	private final NumberAxis m_domainAxis = new NumberAxis();

	private final JFreeChart m_chart;

	private boolean m_updating;

	private boolean m_initialized;

	private boolean m_outsideReported;

	private Boolean m_integerTicks;

	/**
	 * Creates the (empty) chart.
	 */
	public MapVarViewBase() {
		m_domainAxis.setAutoRangeIncludesZero(false);
		plot = new MapVarPlot(m_domainAxis);
		m_chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, false);
		m_chart.setBackgroundPaint(Color.WHITE);
		panel = new ChartPanel(m_chart) {

			private static final long serialVersionUID = 1L;

			@Override
			public void restoreAutoDomainBounds() {
				setFullDomainRange();
			}
		};
		panel.setRangeZoomable(false);
		panel.addChartMouseListener(new ChartMouseListener() {

			@Override
			public void chartMouseClicked(ChartMouseEvent event) {
				onChartClicked(event);
			}

			@Override
			public void chartMouseMoved(ChartMouseEvent event) {
			}
		});
		m_domainAxis.addChangeListener(new AxisChangeListener() {

			@Override
			public void axisChanged(AxisChangeEvent event) {
				if (!m_updating && m_initialized) {
					org.jfree.data.Range range = m_domainAxis.getRange();
					MapVarViewBase.this.axisChanged(range.getLowerBound(), range.getUpperBound());
				}
			}
		});
	}

	/**
	 * Called when the user zoomed the domain axis.
	 * 
	 * @param axisLowerBound the lowest visible value
	 * @param axisUpperBound the highest visible value
	 */
	protected abstract void axisChanged(double axisLowerBound, double axisUpperBound);

	/**
	 * Called when the user clicked into the chart; {@link MapVarPlot#getSelectedValue()} holds the
	 * value clicked.
	 */
	protected abstract void chartMouseClicked();

	/** @return the label of the domain axis */
	protected abstract String getXAxisLabel();

	/** @return true when the independent variable takes whole values only */
	protected abstract boolean isXAxisInteger();

	/**
	 * Called after the chart was redrawn with new data.
	 * 
	 * @param initial true for the first drawing
	 * @param fireDataChanged true when the tables of the sample should be refreshed
	 */
	protected abstract void updateChart(boolean initial, boolean fireDataChanged);

	/** @return the first value of the independent variable */
	protected abstract double getBeginningX();

	/** @return the last value of the independent variable */
	protected abstract double getEndingX();

	/** @return the value of the independent variable at the current frame */
	protected abstract double getCurrentX();

	/**
	 * @param depName the name of a dependent
	 * @return its unit, formatted to follow a value (e.g. " [A]")
	 */
	protected abstract String getDependentUnitFormated(String depName);

	/**
	 * @param index the index of a plotted dependent
	 * @return its colour
	 */
	public static Color getItemColor(int index) {
		return ITEM_COLORS[Math.abs(index) % ITEM_COLORS.length];
	}

	/**
	 * Prepares the chart for the map; the first call also adds the plot information item to the
	 * context menu.
	 * 
	 * @param plotInfoListener called when the user asks for the plot information
	 */
	public void initializeChart(ActionListener plotInfoListener) {
		// relabelling fires axis events, which are no zoom by the user
		boolean updating = m_updating;
		m_updating = true;
		try {
			String label = getXAxisLabel();
			if (label != null && !label.equals(m_domainAxis.getLabel())) {
				m_domainAxis.setLabel(label);
			}
			boolean integer = isXAxisInteger();
			if (m_integerTicks == null || m_integerTicks != integer) {
				m_integerTicks = integer;
				m_domainAxis.setStandardTickUnits(integer ? NumberAxis.createIntegerTickUnits()
						: NumberAxis.createStandardTickUnits());
			}
		}
		finally {
			m_updating = updating;
		}
		if (!m_initialized) {
			m_initialized = true;
			JPopupMenu menu = panel.getPopupMenu();
			if (menu != null && plotInfoListener != null) {
				menu.addSeparator();
				JMenuItem item = new JMenuItem("Plot Info...");
				item.addActionListener(plotInfoListener);
				menu.add(item);
			}
		}
	}

	/** @return the visible range of the domain axis */
	public Range getDomainAxisRange() {
		org.jfree.data.Range range = m_domainAxis.getRange();
		return new Range(range.getLowerBound(), range.getUpperBound());
	}

	private void setFullDomainRange() {
		double low = getBeginningX();
		double high = getEndingX();
		if (!(high > low)) {
			low -= 0.5;
			high += 0.5;
		}
		m_domainAxis.setRange(low, high);
	}

	/**
	 * Draws the selected dependents.
	 * 
	 * @param parent the component to show messages over
	 * @param selection the dependents in axis order, each with the visibility of its axis
	 * @param slice the values to draw, per dependent
	 * @param initial true for the first drawing (full domain range, current frame selected)
	 * @param fireDataChanged passed on to {@link #updateChart(boolean, boolean)}
	 * @param preserveAxes true to keep the ranges the user set on the axes
	 * @param outsideAtomsCount the number of atoms found outside the cell
	 */
	public void updateChart(Component parent, Map<String, Boolean> selection, ExtractedData slice, boolean initial,
			boolean fireDataChanged, boolean preserveAxes, int outsideAtomsCount) {
		m_updating = true;
		try {
			Map<String, org.jfree.data.Range> keptRanges = new HashMap<>();
			int oldCount = plot.getDatasetCount();
			for (int i = 0; i < oldCount; i++) {
				ValueAxis axis = plot.getRangeAxis(i);
				if (preserveAxes && axis != null && !axis.isAutoRange() && axis.getLabel() != null) {
					keptRanges.put(axis.getLabel(), axis.getRange());
				}
			}
			for (int i = oldCount - 1; i >= 0; i--) {
				plot.setDataset(i, null);
				if (i > 0) {
					plot.setRangeAxis(i, null, false);
				}
			}
			int index = 0;
			for (Map.Entry<String, Boolean> entry : selection.entrySet()) {
				String label = entry.getKey();
				XYSeries series = new XYSeries(label, true, true);
				int count = slice.getCount(label, 0);
				for (int p = 0; p < count; p++) {
					series.add(slice.getX(label, 0, p), slice.getY(label, 0, p), false);
				}
				Color color = getItemColor(index);
				NumberAxis axis = index == 0 ? (NumberAxis) plot.getRangeAxis(0) : new NumberAxis();
				String unit = getDependentUnitFormated(label);
				String axisLabel = unit == null || unit.equals(label) ? label : (label + unit).trim();
				axis.setLabel(axisLabel);
				axis.setAutoRangeIncludesZero(false);
				// the least auto range scales with the values: energies in J per system are ~1e-19
				double size = Math.max(Math.abs(series.getMinY()), Math.abs(series.getMaxY())) * 1e-6;
				axis.setAutoRangeMinimumSize(size > 0 ? Math.min(size, NumberAxis.DEFAULT_AUTO_RANGE_MINIMUM_SIZE)
						: NumberAxis.DEFAULT_AUTO_RANGE_MINIMUM_SIZE, false);
				axis.setLabelPaint(color);
				axis.setTickLabelPaint(color);
				axis.setAxisLinePaint(color);
				axis.setVisible(entry.getValue() == null || entry.getValue());
				org.jfree.data.Range kept = keptRanges.get(axisLabel);
				if (kept != null) {
					axis.setRange(kept, true, false);
				}
				else {
					axis.setAutoRange(true);
				}
				if (index > 0) {
					plot.setRangeAxis(index, axis, false);
				}
				plot.setRangeAxisLocation(index, index % 2 == 0 ? AxisLocation.BOTTOM_OR_LEFT : AxisLocation.TOP_OR_RIGHT,
						false);
				plot.setDataset(index, new XYSeriesCollection(series));
				plot.mapDatasetToRangeAxis(index, index);
				XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, count < 60);
				renderer.setSeriesPaint(0, color);
				renderer.setSeriesShape(0, new Rectangle2D.Double(-2, -2, 4, 4));
				plot.setRenderer(index, renderer, false);
				index++;
			}
			if (initial || !preserveAxes) {
				setFullDomainRange();
			}
			if (initial) {
				plot.setSelectedValue(getCurrentX());
			}
			plot.setSelectedRange(selected1stValue, selected2ndValue);
			m_chart.fireChartChanged();
		}
		finally {
			m_updating = false;
		}
		if (outsideAtomsCount > 0 && !m_outsideReported) {
			m_outsideReported = true;
			logger.warn("{} atoms are outside the cell", outsideAtomsCount);
			JOptionPane.showMessageDialog(parent, outsideAtomsCount
					+ " atom(s) lie outside the cell boundaries in the current frame.", "Graph", JOptionPane.WARNING_MESSAGE);
		}
		updateChart(initial, fireDataChanged);
		plot.setSelectedRange(selected1stValue, selected2ndValue);
	}

	private void onChartClicked(ChartMouseEvent event) {
		if (event.getTrigger().getButton() != java.awt.event.MouseEvent.BUTTON1) {
			return;
		}
		Rectangle2D area = panel.getScreenDataArea();
		if (area == null || area.getWidth() <= 0) {
			return;
		}
		double x = m_domainAxis.java2DToValue(event.getTrigger().getX(), area, plot.getDomainAxisEdge());
		double low = Math.min(getBeginningX(), getEndingX());
		double high = Math.max(getBeginningX(), getEndingX());
		x = Math.max(low, Math.min(high, x));
		selecting2ndValue = event.getTrigger().isShiftDown();
		if (!selecting2ndValue) {
			selected2ndValue = Double.NaN;
		}
		plot.setSelectedValue(x);
		chartMouseClicked();
		plot.setSelectedRange(selected1stValue, selected2ndValue);
	}
}
