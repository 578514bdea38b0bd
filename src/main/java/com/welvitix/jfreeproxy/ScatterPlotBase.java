package com.welvitix.jfreeproxy;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYLineAnnotation;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.AxisEntity;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.LegendItemEntity;
import org.jfree.chart.entity.TitleEntity;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Base of the spreadsheet scatter plots: a panel holding a chart of one or more y series against an
 * x series ({@link #m_points}, one list of {@link OrderedPair} per series). Points are selected by
 * clicking (shift or ctrl adds) or by dragging a rectangle, a legend entry selects its whole series;
 * selected points can get labels ({@link PointAnnotation}), a series its regression line
 * ({@link RegressionAnnotation}), and the plot a diagonal. Double-clicking the title, an axis or a
 * legend entry edits it. The subclass supplies the data and reacts to the selection through the
 * abstract hooks.
 */
public abstract class ScatterPlotBase extends JPanel implements MouseMotionListener {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LogManager.getLogger(ScatterPlotBase.class);

	/** label styles of points: number, x value, y value, value pair, name, none */
	private static final int STYLE_NUMBER = 0;

	private static final int STYLE_XVALUE = 1;

	private static final int STYLE_YVALUE = 2;

	private static final int STYLE_VALUEPAIRS = 3;

	private static final int STYLE_NAME = 4;

	private static final int STYLE_NONE = 5;

	private static final Color[] ITEM_COLORS = { new Color(0, 0, 220), new Color(210, 0, 0), new Color(0, 150, 0),
			new Color(170, 0, 170), new Color(0, 150, 150), new Color(200, 120, 0), new Color(90, 90, 90) };

	/** the chart */
	protected ScatterChart m_Chart;

	/** the panel showing the chart */
	protected ChartPanel m_ChartPanel;

	/** the points of each y series (lists of OrderedPair) */
	@SuppressWarnings("rawtypes")
	protected ArrayList[] m_points;

	/** the selected series, -1 for none */
	protected int m_selectedSet = -1;

	/** the regression of each series, null where none is shown */
	protected RegressionAnnotation[] m_RegressionAnnotation;

	/** the label of each point of each series, null where none */
	protected PointAnnotation[][] m_pointStyles;

	/** the title of the x axis */
	protected String m_xAxisTitleString;

	/** the title of the y axis */
	protected String m_yAxisTitleString;

	/** the title of the graph */
	protected String m_graphTitleString;

	/** true to show the texts of the regressions */
	protected boolean m_displayLabels = true;

	/** true to show the diagonal y = x */
	protected boolean m_displayDiagonal;

	/** the point selected last */
	protected DataPoint m_lastSelectedPoint;

	/** where the mouse was pressed */
	protected Point m_MouseDownPoint;

	/** true when a whole series is selected through the legend */
	protected boolean m_entireSetSelected;

	/** the selected points */
	protected List<DataPoint> m_Selected = new ArrayList<>();

	/** the standard deviation of the QSAR the plot belongs to (0 for none) */
	protected double qsarSD;

	private XYSeriesCollection m_dataset = new XYSeriesCollection();

	private XYLineAnnotation m_diagonalAnnotation;

	private ScatterPlotSettings m_settings;

	private boolean m_listenersAdded;

	private boolean m_dragSelecting;

	private Integer m_hoveredItem;

	/**
	 * Key of a series: its index, shown as its name.
	 */
	private static final class SeriesKey implements Comparable<SeriesKey>, java.io.Serializable {

		private static final long serialVersionUID = 1L;

		private final int m_index;

		private final String m_name;

		SeriesKey(int index, String name) {
			m_index = index;
			m_name = name == null ? "" : name;
		}

		@Override
		public int compareTo(SeriesKey other) {
			return Integer.compare(m_index, other.m_index);
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof SeriesKey && ((SeriesKey) o).m_index == m_index;
		}

		@Override
		public int hashCode() {
			return m_index;
		}

		@Override
		public String toString() {
			return m_name;
		}
	}

	/**
	 * The chart of a scatter plot; its plot is a {@link ScatterXYPlot}.
	 */
	public static class ScatterChart extends JFreeChart {

		private static final long serialVersionUID = 1L;

		/**
		 * @param title the title
		 * @param titleFont the font of the title
		 * @param plot the plot
		 */
		public ScatterChart(String title, Font titleFont, ScatterXYPlot plot) {
			super(title, titleFont, plot, true);
		}

		@Override
		public ScatterXYPlot getXYPlot() {
			return (ScatterXYPlot) getPlot();
		}
	}

	/**
	 * The plot of a scatter plot; its renderer is a {@link PointRenderer}.
	 */
	public static class ScatterXYPlot extends XYPlot {

		private static final long serialVersionUID = 1L;

		/**
		 * @param dataset the series
		 * @param domainAxis the x axis
		 * @param rangeAxis the y axis
		 * @param renderer the renderer
		 */
		public ScatterXYPlot(XYSeriesCollection dataset, ValueAxis domainAxis, ValueAxis rangeAxis, PointRenderer renderer) {
			super(dataset, domainAxis, rangeAxis, renderer);
		}

		@Override
		public PointRenderer getRenderer() {
			return (PointRenderer) super.getRenderer();
		}
	}

	/**
	 * Draws the points, selected ones larger and outlined.
	 */
	public static class PointRenderer extends XYLineAndShapeRenderer {

		private static final long serialVersionUID = 1L;

		private static final Shape SELECTED_SHAPE = new Rectangle2D.Double(-5, -5, 10, 10);

		private final transient ScatterPlotBase m_owner;

		/**
		 * @param owner the scatter plot
		 */
		public PointRenderer(ScatterPlotBase owner) {
			super(false, true);
			m_owner = owner;
			setDrawOutlines(true);
			setUseOutlinePaint(true);
			setDefaultOutlinePaint(Color.BLACK);
		}

		/**
		 * Shows or hides all series in the legend.
		 * 
		 * @param visible true to show
		 */
		public void setSeriesVisibleInLegend(boolean visible) {
			setDefaultSeriesVisibleInLegend(visible, false);
			for (int i = 0; i < (m_owner.m_points == null ? 0 : m_owner.m_points.length); i++) {
				setSeriesVisibleInLegend(i, null, false);
			}
			fireChangeEvent();
		}

		@Override
		public Shape getItemShape(int row, int column) {
			return m_owner.isPointSelected(row, column) ? SELECTED_SHAPE : super.getItemShape(row, column);
		}

		@Override
		public Paint getItemOutlinePaint(int row, int column) {
			return m_owner.isPointSelected(row, column) ? Color.BLACK : getItemPaint(row, column);
		}
	}

	/**
	 * One point of a series.
	 */
	public static class DataPoint {

		private final ScatterPlotBase m_plot;

		private final int m_set;

		private final int m_index;

		/**
		 * @param plot the scatter plot
		 * @param set the series
		 * @param index the index of the point in the series
		 */
		public DataPoint(ScatterPlotBase plot, int set, int index) {
			m_plot = plot;
			m_set = set;
			m_index = index;
		}

		/** @return the series */
		public int getSet() {
			return m_set;
		}

		/** @return the index of the point in the series */
		public int getIndex() {
			return m_index;
		}

		/** @return the values of the point */
		public OrderedPair getPair() {
			return (OrderedPair) m_plot.m_points[m_set].get(m_index);
		}

		/** @return the label style of the point, 5 (none) when it has no label */
		public int getStyle() {
			PointAnnotation annotation = m_plot.getPointAnnotation(m_set, m_index);
			return annotation == null ? STYLE_NONE : annotation.getStyle();
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof DataPoint)) {
				return false;
			}
			DataPoint other = (DataPoint) o;
			return other.m_plot == m_plot && other.m_set == m_set && other.m_index == m_index;
		}

		@Override
		public int hashCode() {
			return m_set * 31 + m_index;
		}
	}

	/**
	 * The label of a point: its row number, x value, y value, both values or name.
	 */
	public static class PointAnnotation extends XYTextAnnotation {

		private static final long serialVersionUID = 1L;

		private final int m_style;

		private final DataPoint m_point;

		/**
		 * @param plot the scatter plot
		 * @param style the label style (0 number, 1 x value, 2 y value, 3 value pair, 4 name, 5 none)
		 * @param point the point labelled
		 */
		public PointAnnotation(ScatterPlotBase plot, int style, DataPoint point) {
			super(labelText(style, point.getPair()), point.getPair().getX(), point.getPair().getY());
			m_style = style;
			m_point = point;
			setTextAnchor(TextAnchor.BOTTOM_LEFT);
			setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 10));
		}

		private static String labelText(int style, OrderedPair pair) {
			switch (style) {
				case STYLE_NUMBER:
					return " " + pair.getRow();
				case STYLE_XVALUE:
					return " " + format(pair.getX());
				case STYLE_YVALUE:
					return " " + format(pair.getY());
				case STYLE_VALUEPAIRS:
					return " (" + format(pair.getX()) + ", " + format(pair.getY()) + ")";
				case STYLE_NAME:
					return " " + pair.getName();
				default:
					return "";
			}
		}

		/** @return the label style */
		public int getStyle() {
			return m_style;
		}

		/** @return the point labelled */
		public DataPoint getPoint() {
			return m_point;
		}
	}

	/**
	 * The regression line of a series with its equation.
	 */
	public static class RegressionAnnotation {

		private final ScatterPlotBase m_plot;

		private XYLineAnnotation m_line;

		private XYTextAnnotation m_text;

		private Paint m_paint;

		private int m_series;

		private boolean m_showLine = true;

		private boolean m_showText;

		/**
		 * @param plot the scatter plot
		 * @param text the equation
		 * @param x1 x of the start of the line
		 * @param y1 y of the start of the line
		 * @param x2 x of the end of the line
		 * @param y2 y of the end of the line
		 * @param paint the colour, null for the colour of the series
		 * @param series the series, -1 for a regression still to be calculated
		 */
		public RegressionAnnotation(ScatterPlotBase plot, String text, double x1, double y1, double x2, double y2,
				Paint paint, int series) {
			m_plot = plot;
			m_paint = paint;
			m_showText = plot.m_displayLabels;
			update(text, x1, y1, x2, y2, series);
		}

		/**
		 * Replaces the line and its equation.
		 * 
		 * @param text the equation
		 * @param x1 x of the start of the line
		 * @param y1 y of the start of the line
		 * @param x2 x of the end of the line
		 * @param y2 y of the end of the line
		 * @param series the series
		 */
		void update(String text, double x1, double y1, double x2, double y2, int series) {
			detach();
			m_series = series;
			Paint paint = m_paint != null ? m_paint : series >= 0 ? m_plot.getSeriesPaint(series) : Color.BLACK;
			m_line = new XYLineAnnotation(x1, y1, x2, y2, new BasicStroke(1.5f), paint);
			m_text = new XYTextAnnotation(text == null ? "" : text, x2, y2);
			m_text.setTextAnchor(TextAnchor.BOTTOM_RIGHT);
			m_text.setPaint(paint);
			m_text.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 11));
			attach();
		}

		private XYPlot getXYPlot() {
			return m_plot.m_Chart == null ? null : m_plot.m_Chart.getXYPlot();
		}

		private void detach() {
			XYPlot xyPlot = getXYPlot();
			if (xyPlot != null && m_line != null) {
				xyPlot.removeAnnotation(m_line);
				xyPlot.removeAnnotation(m_text);
			}
		}

		private void attach() {
			detach();
			XYPlot xyPlot = getXYPlot();
			if (xyPlot == null || m_series < 0) {
				return;
			}
			if (m_showLine) {
				xyPlot.addAnnotation(m_line);
				if (m_showText) {
					xyPlot.addAnnotation(m_text);
				}
			}
		}

		/** @return true when the regression line is shown */
		public boolean isShowRegression() {
			return m_showLine;
		}

		/**
		 * Shows or hides the line (with its equation).
		 * 
		 * @param show true to show
		 */
		public void showRegressionLine(boolean show) {
			m_showLine = show;
			attach();
		}

		/**
		 * Shows or hides the equation.
		 * 
		 * @param show true to show
		 */
		public void showRegressionText(boolean show) {
			m_showText = show;
			attach();
		}

		/** @return the series, -1 while not calculated */
		public int getSeries() {
			return m_series;
		}
	}

	/**
	 * Creates the panel with an empty chart panel; {@link #initPlot(ScatterPlotSettings)} puts the
	 * chart in.
	 */
	public ScatterPlotBase() {
		super(new BorderLayout());
		m_ChartPanel = new ChartPanel(null);
		add(m_ChartPanel, BorderLayout.CENTER);
	}

	/** @return the default title of a new plot */
	protected abstract String getDefaultGraphTitle();

	/**
	 * @param index the index of a y series
	 * @return the heading of its column
	 */
	protected abstract String getYColumnHeading(int index);

	/**
	 * Called when the user selected a whole series through the legend.
	 * 
	 * @param series the series
	 */
	protected abstract void seriesSelectedInLegend(int series);

	/**
	 * Clears the selection of points and series (and what mirrors it).
	 */
	protected abstract void clearSelection();

	/**
	 * Called when a point was selected or deselected.
	 * 
	 * @param row the table row of the point (0-based)
	 * @param select true when selected
	 */
	protected abstract void syncTableWithSelection(int row, boolean select);

	/**
	 * Called when the mouse is over a point.
	 * 
	 * @param item the index of the point in its series, null for none
	 */
	protected abstract void displayItemInMicroscope(Integer item);

	/** @return the title of the x axis */
	public abstract String getXAxisLabel();

	/** @return the title of the y axis */
	public abstract String getYAxisLabel();

	/**
	 * Lets the user edit the title.
	 * 
	 * @param source the source of the request
	 */
	public abstract void doChangeTitle(Object source);

	/**
	 * Lets the user edit the x axis title.
	 * 
	 * @param source the source of the request
	 */
	public abstract void doChangeXAxisLabel(Object source);

	/**
	 * Lets the user edit the y axis title.
	 * 
	 * @param source the source of the request
	 */
	public abstract void doChangeYAxisLabel(Object source);

	/**
	 * Lets the user edit a legend entry.
	 * 
	 * @param source the source of the request
	 * @param item the series
	 */
	public abstract void doChangeLegendItem(Object source, int item);

	/**
	 * Called when the look of the plot was changed.
	 */
	public abstract void propertiesChanged();

	/**
	 * @param index an index
	 * @return the colour of the series with that index
	 */
	static Color getItemColor(int index) {
		return ITEM_COLORS[Math.abs(index) % ITEM_COLORS.length];
	}

	private static String format(double value) {
		return String.format(Locale.US, "%.4g", value);
	}

	/**
	 * Builds the chart from {@link #m_points} and the settings.
	 * 
	 * @param settings the headings, titles, fonts and colours
	 */
	protected void initPlot(ScatterPlotSettings settings) {
		m_settings = settings;
		if (m_graphTitleString == null) {
			m_graphTitleString = getDefaultGraphTitle();
			super.setName(m_graphTitleString);
		}
		if (settings.getXAxisTitle() != null) {
			m_xAxisTitleString = settings.getXAxisTitle();
		}
		if (m_xAxisTitleString == null) {
			m_xAxisTitleString = settings.getXHeading();
		}
		String[] headings = settings.getYHeadings();
		if (settings.getYAxisTitle() != null) {
			m_yAxisTitleString = settings.getYAxisTitle();
		}
		if (m_yAxisTitleString == null) {
			StringBuilder title = new StringBuilder();
			for (int i = 0; i < headings.length && i < 2; i++) {
				title.append(i > 0 ? ", " : "").append(headings[i]);
			}
			if (headings.length > 2) {
				title.append(" ...");
			}
			m_yAxisTitleString = title.toString();
		}
		m_dataset = new XYSeriesCollection();
		int count = m_points == null ? 0 : m_points.length;
		for (int i = 0; i < count; i++) {
			String name = i < headings.length ? headings[i] : getYColumnHeading(i);
			XYSeries series = new XYSeries(new SeriesKey(i, name), false, true);
			if (m_points[i] != null) {
				for (Object o : m_points[i]) {
					OrderedPair pair = (OrderedPair) o;
					series.add(pair.getX(), pair.getY(), false);
				}
			}
			m_dataset.addSeries(series);
		}
		NumberAxis xAxis = new NumberAxis(m_xAxisTitleString);
		xAxis.setAutoRangeIncludesZero(false);
		NumberAxis yAxis = new NumberAxis(m_yAxisTitleString);
		yAxis.setAutoRangeIncludesZero(false);
		PointRenderer renderer = new PointRenderer(this);
		for (int i = 0; i < count; i++) {
			renderer.setSeriesPaint(i, settings.getSeriesColor(i));
			renderer.setSeriesShape(i, new Ellipse2D.Double(-3.5, -3.5, 7, 7));
		}
		ScatterXYPlot plot = new ScatterXYPlot(m_dataset, xAxis, yAxis, renderer);
		plot.setBackgroundPaint(Color.WHITE);
		plot.setDomainGridlinePaint(Color.LIGHT_GRAY);
		plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
		for (ValueAxis axis : new ValueAxis[] { xAxis, yAxis }) {
			axis.setLabelFont(settings.getAxisLabelFont());
			axis.setTickLabelFont(settings.getTickLabelFont());
		}
		m_Chart = new ScatterChart(m_graphTitleString, settings.getTitleFont(), plot);
		m_Chart.setBackgroundPaint(Color.WHITE);
		LegendTitle legend = m_Chart.getLegend();
		if (legend != null) {
			legend.setItemFont(settings.getLegendFont());
		}
		// labels restored before the chart existed
		if (m_pointStyles != null) {
			for (PointAnnotation[] styles : m_pointStyles) {
				if (styles == null) {
					continue;
				}
				for (PointAnnotation annotation : styles) {
					if (annotation != null) {
						plot.addAnnotation(annotation);
					}
				}
			}
		}
		updateDiagonal();
		m_ChartPanel.setChart(m_Chart);
		if (!m_listenersAdded) {
			m_listenersAdded = true;
			m_ChartPanel.addChartMouseListener(new ChartMouseListener() {

				@Override
				public void chartMouseClicked(ChartMouseEvent event) {
					onChartMouseClicked(event);
				}

				@Override
				public void chartMouseMoved(ChartMouseEvent event) {
				}
			});
			m_ChartPanel.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseReleased(MouseEvent e) {
					finishDragSelection();
				}
			});
		}
	}

	/**
	 * Sets the name of the panel, which is also the title of the graph.
	 */
	@Override
	public void setName(String name) {
		super.setName(name);
		m_graphTitleString = name;
		if (m_Chart != null && m_Chart.getTitle() != null && m_Chart.getTitle().getText() != null
				&& !m_Chart.getTitle().getText().isEmpty()) {
			m_Chart.setTitle(name);
		}
	}

	/**
	 * @param item the index of a series
	 * @return its legend entry
	 */
	public String getLegendItem(int item) {
		if (item >= 0 && item < m_dataset.getSeriesCount()) {
			return m_dataset.getSeriesKey(item).toString();
		}
		return getYColumnHeading(item);
	}

	/**
	 * Renames the legend entry of a series.
	 * 
	 * @param title the new entry
	 * @param item the index of the series
	 */
	public void setLegendItem(String title, int item) {
		if (item >= 0 && item < m_dataset.getSeriesCount()) {
			m_dataset.getSeries(item).setKey(new SeriesKey(item, title));
		}
	}

	/** @return true when the diagonal y = x is shown */
	public boolean isDisplayDiagonal() {
		return m_displayDiagonal;
	}

	/**
	 * Shows or hides the diagonal y = x.
	 * 
	 * @param displayDiagonal true to show
	 */
	public void setDisplayDiagonal(boolean displayDiagonal) {
		m_displayDiagonal = displayDiagonal;
		updateDiagonal();
		repaint();
	}

	private void updateDiagonal() {
		if (m_Chart == null) {
			return;
		}
		XYPlot plot = m_Chart.getXYPlot();
		if (m_diagonalAnnotation != null) {
			plot.removeAnnotation(m_diagonalAnnotation);
			m_diagonalAnnotation = null;
		}
		if (!m_displayDiagonal || m_dataset.getSeriesCount() == 0) {
			return;
		}
		double min = Double.POSITIVE_INFINITY;
		double max = Double.NEGATIVE_INFINITY;
		for (int s = 0; s < m_dataset.getSeriesCount(); s++) {
			XYSeries series = m_dataset.getSeries(s);
			if (series.getItemCount() > 0) {
				min = Math.min(min, Math.min(series.getMinX(), series.getMinY()));
				max = Math.max(max, Math.max(series.getMaxX(), series.getMaxY()));
			}
		}
		if (min < max) {
			m_diagonalAnnotation = new XYLineAnnotation(min, min, max, max, new BasicStroke(1.0f), Color.LIGHT_GRAY);
			plot.addAnnotation(m_diagonalAnnotation);
		}
	}

	/**
	 * Restores the automatic ranges of both axes (undoes zooming).
	 */
	public void resetScale() {
		m_ChartPanel.restoreAutoBounds();
		repaint();
	}

	/**
	 * Gives the selected points (or the whole selected series) a label style.
	 * 
	 * @param style 0 number, 1 x value, 2 y value, 3 value pair, 4 name, 5 none
	 */
	public void setSelectedPointStyle(int style) {
		List<DataPoint> targets = new ArrayList<>(m_Selected);
		if (m_entireSetSelected && m_selectedSet >= 0 && m_points != null && m_selectedSet < m_points.length) {
			targets.clear();
			for (int i = 0; i < m_points[m_selectedSet].size(); i++) {
				targets.add(new DataPoint(this, m_selectedSet, i));
			}
		}
		if (targets.isEmpty()) {
			return;
		}
		for (DataPoint point : targets) {
			setPointStyle(point, style);
		}
		propertiesChanged();
		repaint();
	}

	private void setPointStyle(DataPoint point, int style) {
		int set = point.getSet();
		if (m_pointStyles == null || m_pointStyles.length < m_points.length) {
			PointAnnotation[][] styles = new PointAnnotation[m_points.length][];
			if (m_pointStyles != null) {
				System.arraycopy(m_pointStyles, 0, styles, 0, m_pointStyles.length);
			}
			m_pointStyles = styles;
		}
		if (m_pointStyles[set] == null || m_pointStyles[set].length < m_points[set].size()) {
			PointAnnotation[] styles = new PointAnnotation[m_points[set].size()];
			if (m_pointStyles[set] != null) {
				System.arraycopy(m_pointStyles[set], 0, styles, 0, m_pointStyles[set].length);
			}
			m_pointStyles[set] = styles;
		}
		PointAnnotation old = m_pointStyles[set][point.getIndex()];
		if (old != null && m_Chart != null) {
			m_Chart.getXYPlot().removeAnnotation(old);
		}
		m_pointStyles[set][point.getIndex()] = null;
		if (style >= STYLE_NUMBER && style < STYLE_NONE) {
			PointAnnotation annotation = new PointAnnotation(this, style, point);
			m_pointStyles[set][point.getIndex()] = annotation;
			if (m_Chart != null) {
				m_Chart.getXYPlot().addAnnotation(annotation);
			}
		}
	}

	private PointAnnotation getPointAnnotation(int set, int index) {
		if (m_pointStyles == null || set < 0 || set >= m_pointStyles.length || m_pointStyles[set] == null
				|| index < 0 || index >= m_pointStyles[set].length) {
			return null;
		}
		return m_pointStyles[set][index];
	}

	/**
	 * @return the current look of the plot, to be stored with it
	 */
	public ScatterPlotSettings getSettings() {
		String xHeading = m_settings != null ? m_settings.getXHeading() : m_xAxisTitleString;
		String[] headings = new String[m_dataset.getSeriesCount()];
		for (int i = 0; i < headings.length; i++) {
			headings[i] = m_dataset.getSeriesKey(i).toString();
		}
		ScatterPlotSettings settings = new ScatterPlotSettings(xHeading, headings);
		settings.setXAxisTitle(m_xAxisTitleString);
		settings.setYAxisTitle(m_yAxisTitleString);
		if (m_Chart != null) {
			XYPlot plot = m_Chart.getXYPlot();
			TextTitle title = m_Chart.getTitle();
			if (title != null) {
				settings.setTitleFont(title.getFont());
			}
			settings.setAxisLabelFont(plot.getDomainAxis().getLabelFont());
			settings.setTickLabelFont(plot.getDomainAxis().getTickLabelFont());
			if (m_Chart.getLegend() != null) {
				settings.setLegendFont(m_Chart.getLegend().getItemFont());
			}
			for (int i = 0; i < headings.length; i++) {
				Paint paint = plot.getRenderer().getSeriesPaint(i);
				if (paint instanceof Color) {
					settings.setSeriesColor(i, (Color) paint);
				}
			}
		}
		else if (m_settings != null) {
			settings.setTitleFont(m_settings.getTitleFont());
			settings.setAxisLabelFont(m_settings.getAxisLabelFont());
			settings.setTickLabelFont(m_settings.getTickLabelFont());
			settings.setLegendFont(m_settings.getLegendFont());
		}
		return settings;
	}

	private Paint getSeriesPaint(int series) {
		if (m_Chart != null) {
			Paint paint = m_Chart.getXYPlot().getRenderer().getSeriesPaint(series);
			if (paint != null) {
				return paint;
			}
		}
		return m_settings != null ? m_settings.getSeriesColor(series) : getItemColor(series);
	}

	/**
	 * Shows the regression line of a series.
	 * 
	 * @param series the series
	 * @param coefficients the slope first and the intercept last
	 * @param rSquare the squared correlation coefficient
	 */
	protected void calculateRegressionAnnotation(int series, double[] coefficients, double rSquare) {
		if (m_points == null || series < 0 || series >= m_points.length || m_points[series].isEmpty()
				|| coefficients.length == 0) {
			return;
		}
		double slope = coefficients.length > 1 ? coefficients[0] : 0.0;
		double intercept = coefficients[coefficients.length - 1];
		double minX = Double.POSITIVE_INFINITY;
		double maxX = Double.NEGATIVE_INFINITY;
		for (Object o : m_points[series]) {
			OrderedPair pair = (OrderedPair) o;
			minX = Math.min(minX, pair.getX());
			maxX = Math.max(maxX, pair.getX());
		}
		String text = String.format(Locale.US, "y = %.4g x %s %.4g,  R\u00b2 = %.4f", slope, intercept < 0 ? "-" : "+",
				Math.abs(intercept), rSquare);
		if (qsarSD > 0) {
			text += String.format(Locale.US, ",  SD = %.4g", qsarSD);
		}
		if (m_RegressionAnnotation == null || m_RegressionAnnotation.length < m_points.length) {
			RegressionAnnotation[] annotations = new RegressionAnnotation[m_points.length];
			if (m_RegressionAnnotation != null) {
				System.arraycopy(m_RegressionAnnotation, 0, annotations, 0, m_RegressionAnnotation.length);
			}
			m_RegressionAnnotation = annotations;
		}
		RegressionAnnotation annotation = m_RegressionAnnotation[series];
		double y1 = slope * minX + intercept;
		double y2 = slope * maxX + intercept;
		if (annotation == null) {
			annotation = new RegressionAnnotation(this, text, minX, y1, maxX, y2, null, series);
			m_RegressionAnnotation[series] = annotation;
		}
		else {
			annotation.update(text, minX, y1, maxX, y2, series);
		}
		annotation.m_showText = m_displayLabels;
		annotation.showRegressionLine(true);
		repaint();
	}

	/**
	 * @param series a series
	 * @param item a point of it
	 * @return true when the point is drawn as selected
	 */
	boolean isPointSelected(int series, int item) {
		if (m_entireSetSelected && series == m_selectedSet) {
			return true;
		}
		for (DataPoint point : m_Selected) {
			if (point.m_set == series && point.m_index == item) {
				return true;
			}
		}
		return false;
	}

	private void onChartMouseClicked(ChartMouseEvent event) {
		MouseEvent trigger = event.getTrigger();
		if (trigger.getButton() != MouseEvent.BUTTON1) {
			return;
		}
		ChartEntity entity = event.getEntity();
		boolean adding = (trigger.getModifiersEx() & (InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK)) != 0;
		if (entity instanceof XYItemEntity) {
			XYItemEntity item = (XYItemEntity) entity;
			DataPoint point = new DataPoint(this, item.getSeriesIndex(), item.getItem());
			if (!adding) {
				clearSelection();
			}
			else if (m_entireSetSelected) {
				m_entireSetSelected = false;
			}
			int row = point.getPair().getRow() - 1;
			if (m_Selected.contains(point)) {
				m_Selected.remove(point);
				syncTableWithSelection(row, false);
				if (point.equals(m_lastSelectedPoint)) {
					m_lastSelectedPoint = null;
				}
			}
			else {
				m_Selected.add(point);
				m_lastSelectedPoint = point;
				m_selectedSet = point.getSet();
				syncTableWithSelection(row, true);
			}
			displayItemInMicroscope(Integer.valueOf(point.getIndex()));
		}
		else if (entity instanceof LegendItemEntity) {
			Comparable<?> key = ((LegendItemEntity) entity).getSeriesKey();
			int series = key instanceof SeriesKey ? ((SeriesKey) key).m_index : -1;
			if (series >= 0) {
				if (trigger.getClickCount() >= 2) {
					doChangeLegendItem(this, series);
				}
				else {
					seriesSelectedInLegend(series);
				}
			}
		}
		else if (entity instanceof TitleEntity && trigger.getClickCount() >= 2) {
			if (((TitleEntity) entity).getTitle() instanceof TextTitle) {
				doChangeTitle(this);
			}
		}
		else if (entity instanceof AxisEntity && trigger.getClickCount() >= 2) {
			if (((AxisEntity) entity).getAxis() == m_Chart.getXYPlot().getDomainAxis()) {
				doChangeXAxisLabel(this);
			}
			else {
				doChangeYAxisLabel(this);
			}
		}
		else if (!adding) {
			clearSelection();
		}
		repaint();
	}

	/**
	 * Selects the points inside the rectangle dragged from {@link #m_MouseDownPoint} (when zooming is
	 * off).
	 */
	@Override
	public void mouseDragged(MouseEvent e) {
		if (m_Chart == null || m_MouseDownPoint == null || m_ChartPanel.isDomainZoomable() || m_points == null) {
			return;
		}
		Rectangle2D area = m_ChartPanel.getScreenDataArea();
		if (area == null || area.getWidth() <= 0) {
			return;
		}
		XYPlot plot = m_Chart.getXYPlot();
		double x1 = plot.getDomainAxis().java2DToValue(m_MouseDownPoint.getX(), area, plot.getDomainAxisEdge());
		double x2 = plot.getDomainAxis().java2DToValue(e.getX(), area, plot.getDomainAxisEdge());
		double y1 = plot.getRangeAxis().java2DToValue(m_MouseDownPoint.getY(), area, plot.getRangeAxisEdge());
		double y2 = plot.getRangeAxis().java2DToValue(e.getY(), area, plot.getRangeAxisEdge());
		if (Math.abs(e.getX() - m_MouseDownPoint.getX()) < 3 && Math.abs(e.getY() - m_MouseDownPoint.getY()) < 3) {
			return;
		}
		if (!m_dragSelecting) {
			m_dragSelecting = true;
			if ((e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) == 0) {
				clearSelection();
			}
		}
		double minX = Math.min(x1, x2);
		double maxX = Math.max(x1, x2);
		double minY = Math.min(y1, y2);
		double maxY = Math.max(y1, y2);
		m_entireSetSelected = false;
		for (int s = 0; s < m_points.length; s++) {
			if (!plot.getRenderer().isSeriesVisible(s)) {
				continue;
			}
			for (int i = 0; i < m_points[s].size(); i++) {
				OrderedPair pair = (OrderedPair) m_points[s].get(i);
				DataPoint point = new DataPoint(this, s, i);
				boolean inside = pair.getX() >= minX && pair.getX() <= maxX && pair.getY() >= minY && pair.getY() <= maxY;
				if (inside && !m_Selected.contains(point)) {
					m_Selected.add(point);
					m_lastSelectedPoint = point;
					m_selectedSet = s;
				}
			}
		}
		m_Chart.fireChartChanged();
	}

	private void finishDragSelection() {
		if (!m_dragSelecting) {
			return;
		}
		m_dragSelecting = false;
		for (DataPoint point : new ArrayList<>(m_Selected)) {
			syncTableWithSelection(point.getPair().getRow() - 1, true);
		}
		repaint();
	}

	/**
	 * Shows the point under the mouse in the microscope.
	 */
	@Override
	public void mouseMoved(MouseEvent e) {
		ChartEntity entity = m_ChartPanel.getEntityForPoint(e.getX(), e.getY());
		if (entity instanceof XYItemEntity) {
			Integer item = Integer.valueOf(((XYItemEntity) entity).getItem());
			if (!item.equals(m_hoveredItem)) {
				m_hoveredItem = item;
				displayItemInMicroscope(item);
			}
		}
		else {
			m_hoveredItem = null;
		}
	}
}
