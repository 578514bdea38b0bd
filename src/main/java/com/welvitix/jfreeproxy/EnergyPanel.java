package com.welvitix.jfreeproxy;

import java.awt.Color;
import java.awt.Component;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Chart of the energies reported by a running calculation. An optimisation shows the energy and the
 * gradient against the step; a molecular dynamics run (MD-ME, LAMMPS) shows the energy and one of
 * temperature, pressure, volume or density, chosen with {@link #toggle(DataType)}.
 */
public class EnergyPanel {

	private static final Logger logger = LogManager.getLogger(EnergyPanel.class);

	/** Avogadro constant [1/mol] */
	private static final double AVOGADRO = 6.02214076e23;

	/** points needed before the chart is worth showing */
	private static final int READY_POINT_COUNT = 2;

	/**
	 * The second quantity of a molecular dynamics chart.
	 */
	public enum DataType {
		/** temperature [K] */
		TEMPERATURE("Temperature [K]"),
		/** pressure */
		PRESSURE("Pressure"),
		/** cell volume [A^3] */
		VOLUME("Volume [A^3]"),
		/** density [g/cm^3] */
		DENSITY("Density [g/cm^3]");

		private final String m_label;

		DataType(String label) {
			m_label = label;
		}

		/** @return the axis label */
		public String getLabel() {
			return m_label;
		}
	}

	private final boolean m_isMDME;

	private final boolean m_isLAMMPS;

	private final Double m_molecularWeight;

	private final XYSeries m_energy = new XYSeries("Energy", false, true);

	private final XYSeries m_gradient = new XYSeries("Gradient", false, true);

	private final XYSeries[] m_mdSeries = new XYSeries[DataType.values().length];

	private final XYSeriesCollection m_secondDataset = new XYSeriesCollection();

	private final NumberAxis m_secondAxis = new NumberAxis();

	private DataType m_shown;

	private int m_pointCount;

	/** true while points were added that the chart is not told of yet */
	private boolean m_changePending;

	private final ChartPanel m_panel;

	/**
	 * @param isMDME true for an MD-ME run
	 * @param isLAMMPS true for a LAMMPS run
	 * @param molecularWeight the molecular weight of the sample [g/mol] (for the density), or null
	 */
	public EnergyPanel(boolean isMDME, boolean isLAMMPS, Double molecularWeight) {
		m_isMDME = isMDME;
		m_isLAMMPS = isLAMMPS;
		m_molecularWeight = molecularWeight;
		for (DataType type : DataType.values()) {
			m_mdSeries[type.ordinal()] = new XYSeries(type.getLabel(), false, true);
		}
		JFreeChart chart = ChartFactory.createXYLineChart(null, isMD() ? "Step" : "Iteration", "Energy", new XYSeriesCollection(
				m_energy), PlotOrientation.VERTICAL, true, true, false);
		chart.setBackgroundPaint(Color.WHITE);
		XYPlot plot = chart.getXYPlot();
		plot.setBackgroundPaint(Color.WHITE);
		plot.setDomainGridlinePaint(Color.LIGHT_GRAY);
		plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
		((NumberAxis) plot.getRangeAxis()).setAutoRangeIncludesZero(false);
		((NumberAxis) plot.getDomainAxis()).setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		plot.getRenderer().setSeriesPaint(0, Color.BLUE);
		m_secondAxis.setAutoRangeIncludesZero(false);
		plot.setRangeAxis(1, m_secondAxis);
		plot.setDataset(1, m_secondDataset);
		plot.mapDatasetToRangeAxis(1, 1);
		XYLineAndShapeRenderer secondRenderer = new XYLineAndShapeRenderer(true, false);
		secondRenderer.setSeriesPaint(0, Color.RED);
		plot.setRenderer(1, secondRenderer);
		if (!isMD()) {
			m_secondAxis.setLabel("Gradient");
			m_secondDataset.addSeries(m_gradient);
		}
		else {
			m_secondAxis.setVisible(false);
		}
		m_panel = new ChartPanel(chart);
	}

	/** @return true for a molecular dynamics run (MD-ME or LAMMPS) */
	public boolean isMD() {
		return m_isMDME || m_isLAMMPS;
	}

	/**
	 * Adds the values of one reported point; null values are left out. Without a step number the
	 * points are numbered in order.
	 * 
	 * @param step the step number, or null
	 * @param gradient the gradient
	 * @param energy the energy
	 * @param temperature the temperature
	 * @param pressure the pressure
	 * @param volume the volume [A^3]
	 */
	public void add(Integer step, Double gradient, Double energy, Double temperature, Double pressure, Double volume) {
		final double x = step != null ? step.doubleValue() : m_pointCount + 1;
		m_pointCount++;
		final Double density = densityOf(volume);
		Runnable update = () -> {
			addTo(m_energy, x, energy);
			addTo(m_gradient, x, gradient);
			addTo(m_mdSeries[DataType.TEMPERATURE.ordinal()], x, temperature);
			addTo(m_mdSeries[DataType.PRESSURE.ordinal()], x, pressure);
			addTo(m_mdSeries[DataType.VOLUME.ordinal()], x, volume);
			addTo(m_mdSeries[DataType.DENSITY.ordinal()], x, density);
		};
		if (SwingUtilities.isEventDispatchThread()) {
			update.run();
		}
		else {
			SwingUtilities.invokeLater(update);
		}
	}

	private Double densityOf(Double volume) {
		if (volume == null || m_molecularWeight == null || volume <= 0) {
			return null;
		}
		// g/mol / (1/mol) / (A^3 * 1e-24 cm^3/A^3)
		return m_molecularWeight / AVOGADRO / (volume * 1e-24);
	}

	private void addTo(XYSeries series, double x, Double value) {
		if (value != null && !value.isNaN()) {
			// each change the chart is told of makes it go over all points for its ranges: it is
			// told once for the points added in one turn of the event thread
			series.setNotify(false);
			series.addOrUpdate(x, value.doubleValue());
			if (!m_changePending) {
				m_changePending = true;
				SwingUtilities.invokeLater(this::tellChart);
			}
		}
	}

	private void tellChart() {
		m_changePending = false;
		m_energy.setNotify(true);
		m_gradient.setNotify(true);
		for (XYSeries series : m_mdSeries) {
			series.setNotify(true);
		}
	}

	/**
	 * Shows a quantity on the second axis of a molecular dynamics chart, in place of the one shown;
	 * choosing the shown one again hides it.
	 * 
	 * @param type the quantity
	 */
	public void toggle(DataType type) {
		m_secondDataset.removeAllSeries();
		if (type == null || type == m_shown) {
			m_shown = null;
			m_secondAxis.setVisible(false);
		}
		else {
			m_shown = type;
			m_secondDataset.addSeries(m_mdSeries[type.ordinal()]);
			m_secondAxis.setLabel(type.getLabel());
			m_secondAxis.setVisible(true);
		}
		logger.debug("Second energy chart series: {}", m_shown);
	}

	/** @return true once enough points were added to draw a line */
	public boolean isReadyToDisplay() {
		return m_pointCount >= READY_POINT_COUNT;
	}

	/**
	 * Removes all points.
	 */
	public void clearData() {
		m_pointCount = 0;
		Runnable clear = () -> {
			m_energy.clear();
			m_gradient.clear();
			for (XYSeries series : m_mdSeries) {
				series.clear();
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			clear.run();
		}
		else {
			SwingUtilities.invokeLater(clear);
		}
	}

	/** @return the component showing the chart */
	public Component getPanel() {
		return m_panel;
	}
}
