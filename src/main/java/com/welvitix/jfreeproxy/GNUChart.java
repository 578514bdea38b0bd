package com.welvitix.jfreeproxy;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import javax.swing.JPopupMenu;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CombinedRangeXYPlot;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.ui.RectangleAnchor;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Band structure from a Quantum ESPRESSO bands.x file (NAME.band.gnu): for each band a block of
 * "k E" lines (k the distance along the path, E in eV), blocks separated by blank lines. The
 * high-symmetry points of the path are taken from the bands input beside it (K_POINTS crystal_b,
 * each point with its label after "!") and, when a bands.x output is found, from its
 * "high-symmetry point ... x coordinate" lines; each is drawn as a vertical line with its label
 * converted by the label function.
 */
public class GNUChart {

	private static final Logger logger = LogManager.getLogger(GNUChart.class);

	private static final Paint[] COLORS = { new Color(0, 0, 200), new Color(200, 0, 0), new Color(0, 140, 0),
			new Color(150, 0, 150), new Color(0, 140, 140), new Color(190, 110, 0), new Color(90, 90, 90) };

	private final Function<String, String> m_labelFunction;

	private final List<double[][]> m_bands = new ArrayList<>();

	private final List<Double> m_symmetryPositions = new ArrayList<>();

	private final List<String> m_symmetryLabels = new ArrayList<>();

	private final NumberAxis m_rangeAxis = new NumberAxis("Energy [eV]");

	private XYPlot m_bandPlot;

	private JFreeChart m_chart;

	private ChartPanel m_chartPanel;

	private String m_title;

	private boolean m_drawMarkers = false;

	private boolean m_drawLines = true;

	private boolean m_black = true;

	/**
	 * @param labelFunction converts a Quantum ESPRESSO point label of the k path to the label shown
	 */
	public GNUChart(Function<String, String> labelFunction) {
		m_labelFunction = labelFunction;
		m_rangeAxis.setAutoRangeIncludesZero(false);
	}

	/**
	 * Reads a band structure file and the high-symmetry points of its path.
	 * 
	 * @param file the .gnu file
	 * @throws IOException when it cannot be read or holds no band
	 */
	public void setData(File file) throws IOException {
		m_bands.clear();
		List<double[]> current = new ArrayList<>();
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = br.readLine()) != null) {
				String trimmed = line.trim();
				if (trimmed.isEmpty() || trimmed.startsWith("#")) {
					if (trimmed.isEmpty() && !current.isEmpty()) {
						m_bands.add(current.toArray(new double[0][]));
						current = new ArrayList<>();
					}
					continue;
				}
				String[] tokens = trimmed.split("\\s+");
				if (tokens.length < 2) {
					throw new IOException("Invalid line in " + file.getName() + ": " + trimmed);
				}
				try {
					current.add(new double[] { Util.parseDouble(tokens[0]), Util.parseDouble(tokens[1]) });
				}
				catch (NumberFormatException nfe) {
					throw new IOException("Invalid line in " + file.getName() + ": " + trimmed);
				}
			}
		}
		if (!current.isEmpty()) {
			m_bands.add(current.toArray(new double[0][]));
		}
		if (m_bands.isEmpty()) {
			throw new IOException("No bands in " + file.getName());
		}
		m_title = file.getName();
		readSymmetryPoints(file);
	}

	/** @return the bands read: for each band its points {k, E} */
	public List<double[][]> getBands() {
		return m_bands;
	}

	/** @return the labels of the high-symmetry points found, as shown */
	public List<String> getSymmetryLabels() {
		return m_symmetryLabels;
	}

	/** @return the k positions of the high-symmetry points found */
	public List<Double> getSymmetryPositions() {
		return m_symmetryPositions;
	}

	private void readSymmetryPoints(File gnuFile) {
		m_symmetryPositions.clear();
		m_symmetryLabels.clear();
		File folder = gnuFile.getAbsoluteFile().getParentFile();
		String name = gnuFile.getName();
		String core = name.toLowerCase(Locale.ROOT).endsWith(".band.gnu") ? name.substring(0, name.length() - 9)
				: name.substring(0, Math.max(0, name.lastIndexOf('.')));
		List<String> labels = new ArrayList<>();
		List<Integer> counts = new ArrayList<>();
		List<Double> positions = new ArrayList<>();
		File[] files = folder == null ? null : folder.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			String fn = f.getName();
			if (!f.isFile() || !fn.startsWith(core)) {
				continue;
			}
			try {
				if (fn.endsWith(".in") && labels.isEmpty()) {
					readPathInput(f, labels, counts);
				}
				else if (fn.endsWith(".out") && positions.isEmpty()) {
					readPathOutput(f, positions);
				}
			}
			catch (IOException ioe) {
				logger.warn("Cannot read {}", f, ioe);
			}
		}
		double[][] firstBand = m_bands.get(0);
		if (positions.isEmpty() && !counts.isEmpty()) {
			// crystal_b: point i is followed by counts[i] k points up to point i + 1
			int index = 0;
			for (int i = 0; i < counts.size(); i++) {
				positions.add(index < firstBand.length ? firstBand[index][0] : Double.NaN);
				index += Math.max(counts.get(i), 1);
			}
		}
		for (int i = 0; i < positions.size(); i++) {
			if (Double.isNaN(positions.get(i))) {
				continue;
			}
			String label = i < labels.size() ? labels.get(i) : "";
			m_symmetryPositions.add(positions.get(i));
			m_symmetryLabels.add(convertLabel(label));
		}
	}

	private String convertLabel(String qeLabel) {
		if (qeLabel == null || qeLabel.isEmpty() || m_labelFunction == null) {
			return qeLabel == null ? "" : qeLabel;
		}
		try {
			String converted = m_labelFunction.apply(qeLabel);
			return converted == null ? qeLabel : converted;
		}
		catch (RuntimeException re) {
			logger.debug("No code for point label {}", qeLabel);
			return qeLabel;
		}
	}

	/** Reads the K_POINTS *_b block of a pw.x input: points with their counts and labels. */
	private static void readPathInput(File input, List<String> labels, List<Integer> counts) throws IOException {
		try (BufferedReader br = new BufferedReader(new FileReader(input))) {
			String line;
			while ((line = br.readLine()) != null) {
				String upper = line.trim().toUpperCase(Locale.ROOT);
				if (!upper.startsWith("K_POINTS") || !upper.contains("_B")) {
					continue;
				}
				String countLine = br.readLine();
				if (countLine == null) {
					return;
				}
				int n = Integer.parseInt(countLine.trim().split("\\s+")[0]);
				for (int i = 0; i < n && (line = br.readLine()) != null; i++) {
					String data = line;
					String label = "";
					int comment = line.indexOf('!');
					if (comment >= 0) {
						data = line.substring(0, comment);
						label = line.substring(comment + 1).trim();
					}
					String[] tokens = data.trim().split("\\s+");
					int count = 1;
					if (tokens.length >= 4) {
						try {
							count = (int) Math.round(Util.parseDouble(tokens[3]));
						}
						catch (NumberFormatException nfe) {
							count = 1;
						}
					}
					if (label.isEmpty() && tokens.length >= 5) {
						label = tokens[4];
					}
					labels.add(label);
					counts.add(count);
				}
				return;
			}
		}
		catch (NumberFormatException nfe) {
			throw new IOException("Invalid K_POINTS block in " + input.getName());
		}
	}

	/** Reads the "high-symmetry point: kx ky kz x coordinate X" lines of a bands.x output. */
	private static void readPathOutput(File output, List<Double> positions) throws IOException {
		try (BufferedReader br = new BufferedReader(new FileReader(output))) {
			String line;
			while ((line = br.readLine()) != null) {
				int at = line.indexOf("x coordinate");
				if (line.contains("high-symmetry point") && at > 0) {
					try {
						positions.add(Util.parseDouble(line.substring(at + "x coordinate".length()).trim().split("\\s+")[0]));
					}
					catch (NumberFormatException nfe) {
						logger.debug("Unreadable line {}", line);
					}
				}
			}
		}
	}

	private XYPlot createBandPlot() {
		XYSeriesCollection dataset = new XYSeriesCollection();
		for (int b = 0; b < m_bands.size(); b++) {
			XYSeries series = new XYSeries("Band " + (b + 1), false, true);
			for (double[] point : m_bands.get(b)) {
				series.add(point[0], point[1]);
			}
			dataset.addSeries(series);
		}
		NumberAxis kAxis = new NumberAxis("k");
		kAxis.setAutoRangeIncludesZero(false);
		kAxis.setLowerMargin(0.0);
		kAxis.setUpperMargin(0.0);
		XYPlot plot = new XYPlot(dataset, kAxis, m_rangeAxis, new XYLineAndShapeRenderer(true, false));
		plot.setBackgroundPaint(Color.WHITE);
		plot.setDomainGridlinesVisible(false);
		plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
		if (!m_symmetryPositions.isEmpty()) {
			kAxis.setTickLabelsVisible(false);
			kAxis.setTickMarksVisible(false);
		}
		for (int i = 0; i < m_symmetryPositions.size(); i++) {
			ValueMarker marker = new ValueMarker(m_symmetryPositions.get(i), Color.GRAY, new BasicStroke(0.8f));
			marker.setLabel(m_symmetryLabels.get(i));
			marker.setLabelFont(kAxis.getLabelFont());
			marker.setLabelAnchor(RectangleAnchor.BOTTOM);
			marker.setLabelTextAnchor(TextAnchor.BOTTOM_CENTER);
			plot.addDomainMarker(marker);
		}
		m_bandPlot = plot;
		applyRenderers();
		return plot;
	}

	/**
	 * Builds the chart of the bands alone.
	 */
	public void buildChart() {
		XYPlot plot = createBandPlot();
		setChart(new JFreeChart(m_title, JFreeChart.DEFAULT_TITLE_FONT, plot, false));
	}

	/**
	 * Builds the chart of the bands with another plot (the rotated density of states) beside it,
	 * sharing the energy axis.
	 * 
	 * @param sidePlot the plot to put beside the bands; it must use {@link #getRangeAxis()}
	 */
	public void buildSharedChart(XYPlot sidePlot) {
		XYPlot plot = createBandPlot();
		CombinedRangeXYPlot combined = new CombinedRangeXYPlot(m_rangeAxis);
		combined.setGap(8.0);
		combined.add(plot, 3);
		combined.add(sidePlot, 1);
		setChart(new JFreeChart(m_title, JFreeChart.DEFAULT_TITLE_FONT, combined, false));
	}

	private void setChart(JFreeChart chart) {
		chart.setBackgroundPaint(Color.WHITE);
		m_chart = chart;
		if (m_chartPanel != null) {
			m_chartPanel.setChart(chart);
		}
	}

	/** @return the energy axis of the bands */
	public NumberAxis getRangeAxis() {
		return m_rangeAxis;
	}

	/**
	 * Sets how the bands are drawn.
	 * 
	 * @param drawMarkers true to mark the k points
	 * @param drawLines true to join them with lines
	 * @param black true to draw every band black, false for colours
	 */
	public void updateRenderers(boolean drawMarkers, boolean drawLines, boolean black) {
		m_drawMarkers = drawMarkers;
		m_drawLines = drawLines;
		m_black = black;
		applyRenderers();
	}

	private void applyRenderers() {
		if (m_bandPlot == null) {
			return;
		}
		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(m_drawLines, m_drawMarkers);
		renderer.setDefaultShape(new java.awt.geom.Ellipse2D.Double(-2, -2, 4, 4));
		renderer.setAutoPopulateSeriesShape(false);
		for (int s = 0; s < m_bands.size(); s++) {
			renderer.setSeriesPaint(s, m_black ? Color.BLACK : COLORS[s % COLORS.length]);
		}
		m_bandPlot.setRenderer(renderer);
	}

	/** @return the panel showing the chart (built on first use) */
	public ChartPanel getChartPanel() {
		if (m_chart == null) {
			buildChart();
		}
		if (m_chartPanel == null) {
			m_chartPanel = new ChartPanel(m_chart);
		}
		return m_chartPanel;
	}

	/** @return the context menu of the chart panel */
	public JPopupMenu getPopupMenu() {
		return getChartPanel().getPopupMenu();
	}

	/**
	 * @param width the width
	 * @param height the height
	 * @return the chart drawn into an image
	 */
	public BufferedImage createImage(int width, int height) {
		if (m_chart == null) {
			buildChart();
		}
		return m_chart.createBufferedImage(width, height);
	}
}
