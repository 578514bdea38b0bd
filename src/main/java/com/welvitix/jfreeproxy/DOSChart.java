package com.welvitix.jfreeproxy;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.ui.RectangleAnchor;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Density of states from a Quantum ESPRESSO dos.x file (NAME.dos): a header line
 * "#  E (eV)   dos(E)     Int dos(E) EFermi = 6.325 eV", then rows of energy, density (or spin-up
 * and spin-down densities) and the integrated density. The chart shows the densities against the
 * energy with the Fermi energy marked; the rotated form puts the energy on the vertical axis so that
 * it can stand beside a band structure.
 */
public class DOSChart {

	private static final Logger logger = LogManager.getLogger(DOSChart.class);

	private static final Pattern FERMI_PATTERN = Pattern.compile("EFermi\\s*=\\s*([-+0-9.EeDd]+)");

	private static final String ENERGY_LABEL = "Energy [eV]";

	private static final String DOS_LABEL = "DOS [states/eV]";

	private final boolean m_rotated;

	private double[] m_energies = new double[0];

	/** the density columns: one, or spin up and spin down */
	private final List<double[]> m_densities = new ArrayList<>();

	private final List<String> m_densityNames = new ArrayList<>();

	private Double m_fermiEnergy;

	private String m_title;

	private JFreeChart m_chart;

	private ChartPanel m_chartPanel;

	/**
	 * @param rotated true when the energy goes on the vertical axis (beside a band structure)
	 */
	public DOSChart(boolean rotated) {
		m_rotated = rotated;
	}

	/**
	 * Reads a dos.x file.
	 * 
	 * @param file the file
	 * @throws IOException when it cannot be read or holds no data
	 */
	public void setData(File file) throws IOException {
		List<double[]> rows = new ArrayList<>();
		String header = null;
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = br.readLine()) != null) {
				String trimmed = line.trim();
				if (trimmed.isEmpty()) {
					continue;
				}
				if (trimmed.startsWith("#")) {
					if (header == null) {
						header = trimmed;
					}
					continue;
				}
				String[] tokens = trimmed.split("\\s+");
				double[] row = new double[tokens.length];
				try {
					for (int i = 0; i < tokens.length; i++) {
						row[i] = Util.parseDouble(tokens[i]);
					}
				}
				catch (NumberFormatException nfe) {
					throw new IOException("Invalid line in " + file.getName() + ": " + trimmed);
				}
				rows.add(row);
			}
		}
		if (rows.isEmpty() || rows.get(0).length < 2) {
			throw new IOException("No density of states in " + file.getName());
		}
		m_fermiEnergy = null;
		if (header != null) {
			Matcher matcher = FERMI_PATTERN.matcher(header);
			if (matcher.find()) {
				try {
					m_fermiEnergy = Util.parseDouble(matcher.group(1));
				}
				catch (NumberFormatException nfe) {
					logger.warn("Unreadable Fermi energy in {}", header);
				}
			}
		}
		int columns = rows.get(0).length;
		// E, dos, intdos  or  E, dosup, dosdw, intdos
		int densityCount = columns >= 4 ? 2 : 1;
		m_energies = new double[rows.size()];
		m_densities.clear();
		m_densityNames.clear();
		for (int d = 0; d < densityCount; d++) {
			m_densities.add(new double[rows.size()]);
		}
		if (densityCount == 2) {
			m_densityNames.add("DOS (spin up)");
			m_densityNames.add("DOS (spin down)");
		}
		else {
			m_densityNames.add("DOS");
		}
		for (int r = 0; r < rows.size(); r++) {
			double[] row = rows.get(r);
			m_energies[r] = row[0];
			for (int d = 0; d < densityCount; d++) {
				m_densities.get(d)[r] = d + 1 < row.length ? row[d + 1] : Double.NaN;
			}
		}
		m_title = file.getName();
		m_chart = null;
	}

	/** @return the energies read [eV] */
	public double[] getEnergies() {
		return m_energies;
	}

	/**
	 * @param index 0, or 1 for the spin-down density of a spin-polarised file
	 * @return the densities read at the energies
	 */
	public double[] getDensities(int index) {
		return m_densities.get(index);
	}

	/** @return the Fermi energy [eV] from the header, or null */
	public Double getFermiEnergy() {
		return m_fermiEnergy;
	}

	private XYSeriesCollection createDataset(boolean rotated) {
		XYSeriesCollection collection = new XYSeriesCollection();
		for (int d = 0; d < m_densities.size(); d++) {
			XYSeries series = new XYSeries(m_densityNames.get(d), false, true);
			double[] density = m_densities.get(d);
			for (int i = 0; i < m_energies.length; i++) {
				if (rotated) {
					series.add(density[i], m_energies[i]);
				}
				else {
					series.add(m_energies[i], density[i]);
				}
			}
			collection.addSeries(series);
		}
		return collection;
	}

	private ValueMarker createFermiMarker() {
		ValueMarker marker = new ValueMarker(m_fermiEnergy, Color.RED, new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_MITER, 10.0f, new float[] { 5.0f, 3.0f }, 0.0f));
		marker.setLabel("E(Fermi)");
		marker.setLabelPaint(Color.RED);
		return marker;
	}

	/**
	 * Builds the chart of the densities against the energy.
	 */
	public void buildChart() {
		XYSeriesCollection dataset = createDataset(m_rotated);
		JFreeChart chart = ChartFactory.createXYLineChart(m_title, m_rotated ? DOS_LABEL : ENERGY_LABEL,
				m_rotated ? ENERGY_LABEL : DOS_LABEL, dataset, PlotOrientation.VERTICAL, m_densities.size() > 1, true, false);
		XYPlot plot = chart.getXYPlot();
		stylePlot(plot);
		if (m_fermiEnergy != null) {
			ValueMarker marker = createFermiMarker();
			if (m_rotated) {
				marker.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
				marker.setLabelTextAnchor(TextAnchor.BOTTOM_RIGHT);
				plot.addRangeMarker(marker);
			}
			else {
				marker.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
				marker.setLabelTextAnchor(TextAnchor.TOP_LEFT);
				plot.addDomainMarker(marker);
			}
		}
		chart.setBackgroundPaint(Color.WHITE);
		setChart(chart);
	}

	/**
	 * Builds a plot of the densities with the energy on the vertical axis, sharing the given energy
	 * axis (e.g. the one of a band structure).
	 * 
	 * @param energyAxis the energy axis
	 * @return the plot
	 */
	public XYPlot buildRotatedPlot(ValueAxis energyAxis) {
		NumberAxis dosAxis = new NumberAxis(DOS_LABEL);
		dosAxis.setAutoRangeIncludesZero(true);
		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, false);
		XYPlot plot = new XYPlot(createDataset(true), dosAxis, energyAxis, renderer);
		stylePlot(plot);
		if (m_fermiEnergy != null) {
			ValueMarker marker = createFermiMarker();
			marker.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
			marker.setLabelTextAnchor(TextAnchor.BOTTOM_RIGHT);
			plot.addRangeMarker(marker);
		}
		return plot;
	}

	private void stylePlot(XYPlot plot) {
		plot.setBackgroundPaint(Color.WHITE);
		plot.setDomainGridlinePaint(Color.LIGHT_GRAY);
		plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
		if (plot.getRenderer() != null) {
			plot.getRenderer().setSeriesPaint(0, Color.BLACK);
			plot.getRenderer().setSeriesPaint(1, Color.BLUE);
		}
	}

	private void setChart(JFreeChart chart) {
		m_chart = chart;
		if (m_chartPanel != null) {
			m_chartPanel.setChart(chart);
		}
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
