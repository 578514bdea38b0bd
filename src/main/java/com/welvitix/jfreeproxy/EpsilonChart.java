package com.welvitix.jfreeproxy;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Optical properties from a Quantum ESPRESSO epsilon.x run (NAME.eps.out). epsilon.x writes the real
 * and imaginary parts of the dielectric tensor into epsr_PREFIX.dat and epsi_PREFIX.dat beside its
 * output ("# energy grid [eV] epsr_x epsr_y epsr_z" and rows of energy and the three diagonal
 * components); when these are missing, the rows are read from the given file itself (energy, then
 * epsr and epsi, or the three epsr and three epsi components). The directional average is used.
 * {@link #calculate(RefrType, DomainType)} turns it into the quantity to plot.
 */
public class EpsilonChart {

	private static final Logger logger = LogManager.getLogger(EpsilonChart.class);

	/** h c in eV nm: wavelength [nm] = HC / energy [eV] */
	private static final double HC_EV_NM = 1239.84198;

	/**
	 * The quantity plotted.
	 */
	public enum RefrType {
		/** real and imaginary parts of the dielectric function */
		EPSILON("Dielectric function"),
		/** refractive index n and extinction coefficient k */
		REFRACTIVE_INDEX("Refractive index"),
		/** absorption coefficient [1/cm] */
		ABSORPTION("Absorption coefficient [1/cm]");

		private final String m_label;

		RefrType(String label) {
			m_label = label;
		}

		/** @return the axis label */
		public String getLabel() {
			return m_label;
		}
	}

	/**
	 * The quantity on the horizontal axis.
	 */
	public enum DomainType {
		/** photon energy [eV] */
		ENERGY("Energy [eV]"),
		/** wavelength [nm] */
		WAVELENGTH("Wavelength [nm]");

		private final String m_label;

		DomainType(String label) {
			m_label = label;
		}

		/** @return the axis label */
		public String getLabel() {
			return m_label;
		}
	}

	/** the quantity plotted by default */
	public static final RefrType DEFAULT_REFR_TYPE = RefrType.REFRACTIVE_INDEX;

	/** the horizontal axis by default */
	public static final DomainType DEFAULT_DOMAIN_TYPE = DomainType.ENERGY;

	private double[] m_energies = new double[0];

	private double[] m_epsReal = new double[0];

	private double[] m_epsImag = new double[0];

	private XYSeriesCollection m_dataset = new XYSeriesCollection();

	private RefrType m_refrType = DEFAULT_REFR_TYPE;

	private DomainType m_domainType = DEFAULT_DOMAIN_TYPE;

	private String m_title;

	private JFreeChart m_chart;

	private ChartPanel m_chartPanel;

	/**
	 * Creates an empty chart.
	 */
	public EpsilonChart() {
	}

	/**
	 * Reads the dielectric function of an epsilon.x run.
	 * 
	 * @param file the epsilon.x output (NAME.eps.out)
	 * @throws IOException when no data is found
	 */
	public void setData(File file) throws IOException {
		m_title = file.getName();
		String name = file.getName();
		String prefix = name.toLowerCase(Locale.ROOT).endsWith(".eps.out") ? name.substring(0, name.length() - 8)
				: name.substring(0, Math.max(0, name.lastIndexOf('.')));
		File folder = file.getAbsoluteFile().getParentFile();
		File epsr = new File(folder, "epsr_" + prefix + ".dat");
		File epsi = new File(folder, "epsi_" + prefix + ".dat");
		if (epsr.isFile() && epsi.isFile()) {
			List<double[]> real = readRows(epsr);
			List<double[]> imag = readRows(epsi);
			int n = Math.min(real.size(), imag.size());
			m_energies = new double[n];
			m_epsReal = new double[n];
			m_epsImag = new double[n];
			for (int i = 0; i < n; i++) {
				m_energies[i] = real.get(i)[0];
				m_epsReal[i] = average(real.get(i), 1, real.get(i).length);
				m_epsImag[i] = average(imag.get(i), 1, imag.get(i).length);
			}
		}
		else {
			List<double[]> rows = readRows(file);
			m_energies = new double[rows.size()];
			m_epsReal = new double[rows.size()];
			m_epsImag = new double[rows.size()];
			for (int i = 0; i < rows.size(); i++) {
				double[] row = rows.get(i);
				if (row.length < 3) {
					throw new IOException("Too few columns in " + file.getName());
				}
				m_energies[i] = row[0];
				if (row.length >= 7) {
					m_epsReal[i] = average(row, 1, 4);
					m_epsImag[i] = average(row, 4, 7);
				}
				else {
					m_epsReal[i] = row[1];
					m_epsImag[i] = row[2];
				}
			}
		}
		if (m_energies.length == 0) {
			throw new IOException("No dielectric function found for " + file.getName());
		}
		m_chart = null;
	}

	private static double average(double[] row, int from, int to) {
		double sum = 0;
		for (int i = from; i < to; i++) {
			sum += row[i];
		}
		return to > from ? sum / (to - from) : Double.NaN;
	}

	/** Reads the all-numeric rows of a file; comments and text lines are skipped. */
	private static List<double[]> readRows(File file) throws IOException {
		List<double[]> rows = new ArrayList<>();
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = br.readLine()) != null) {
				String trimmed = line.trim();
				if (trimmed.isEmpty() || trimmed.startsWith("#")) {
					continue;
				}
				String[] tokens = trimmed.split("\\s+");
				double[] row = new double[tokens.length];
				boolean numeric = tokens.length >= 2;
				for (int i = 0; i < tokens.length && numeric; i++) {
					try {
						row[i] = Util.parseDouble(tokens[i]);
					}
					catch (NumberFormatException nfe) {
						numeric = false;
					}
				}
				if (numeric) {
					rows.add(row);
				}
			}
		}
		return rows;
	}

	/** @return the energies read [eV] */
	public double[] getEnergies() {
		return m_energies;
	}

	/**
	 * Computes the series to plot.
	 * 
	 * @param refrType the quantity
	 * @param domainType the horizontal axis
	 */
	public void calculate(RefrType refrType, DomainType domainType) {
		m_refrType = refrType == null ? DEFAULT_REFR_TYPE : refrType;
		m_domainType = domainType == null ? DEFAULT_DOMAIN_TYPE : domainType;
		boolean wavelength = m_domainType == DomainType.WAVELENGTH;
		XYSeries first;
		XYSeries second = null;
		switch (m_refrType) {
			case EPSILON:
				first = new XYSeries("eps1 (real part)", true, false);
				second = new XYSeries("eps2 (imaginary part)", true, false);
				break;
			case ABSORPTION:
				first = new XYSeries("alpha", true, false);
				break;
			case REFRACTIVE_INDEX:
			default:
				first = new XYSeries("n", true, false);
				second = new XYSeries("k", true, false);
				break;
		}
		for (int i = 0; i < m_energies.length; i++) {
			double e = m_energies[i];
			if (wavelength && e <= 0) {
				continue;
			}
			double x = wavelength ? HC_EV_NM / e : e;
			double e1 = m_epsReal[i];
			double e2 = m_epsImag[i];
			double modulus = Math.hypot(e1, e2);
			double n = Math.sqrt(Math.max(0, (modulus + e1) / 2));
			double k = Math.sqrt(Math.max(0, (modulus - e1) / 2));
			switch (m_refrType) {
				case EPSILON:
					first.addOrUpdate(x, e1);
					second.addOrUpdate(x, e2);
					break;
				case ABSORPTION:
					// alpha = 4 pi k / lambda, lambda in cm
					first.addOrUpdate(x, e > 0 ? 4 * Math.PI * k / (HC_EV_NM / e * 1e-7) : 0.0);
					break;
				case REFRACTIVE_INDEX:
				default:
					first.addOrUpdate(x, n);
					second.addOrUpdate(x, k);
					break;
			}
		}
		m_dataset = new XYSeriesCollection(first);
		if (second != null) {
			m_dataset.addSeries(second);
		}
		logger.debug("Calculated {} against {}", m_refrType, m_domainType);
		if (m_chart != null) {
			buildChart();
		}
	}

	/**
	 * Builds the chart of the calculated series.
	 */
	public void buildChart() {
		JFreeChart chart = ChartFactory.createXYLineChart(m_title, m_domainType.getLabel(), m_refrType.getLabel(), m_dataset,
				PlotOrientation.VERTICAL, true, true, false);
		chart.setBackgroundPaint(Color.WHITE);
		XYPlot plot = chart.getXYPlot();
		plot.setBackgroundPaint(Color.WHITE);
		plot.setDomainGridlinePaint(Color.LIGHT_GRAY);
		plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
		plot.getRenderer().setSeriesPaint(0, Color.BLUE);
		plot.getRenderer().setSeriesPaint(1, Color.RED);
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
