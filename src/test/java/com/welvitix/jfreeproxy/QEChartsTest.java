package com.welvitix.jfreeproxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reading the Quantum ESPRESSO result files: density of states, bands with their k path, and the
 * dielectric function.
 */
public class QEChartsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File write(String name, String text) throws IOException {
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.US_ASCII));
		return file;
	}

	@Test
	public void dosFileGivesEnergiesDensitiesAndFermiEnergy() throws IOException {
		File dos = write("Si.dos", "#  E (eV)   dos(E)     Int dos(E) EFermi =    6.325 eV\n"
				+ " -10.000  0.1000E+00  0.0000E+00\n" + "  -9.990  0.2500E+00  0.1000E-02\n"
				+ "  -9.980  0.4000E+00  0.3500E-02\n");
		DOSChart chart = new DOSChart(false);
		chart.setData(dos);
		assertArrayEquals(new double[] { -10.0, -9.99, -9.98 }, chart.getEnergies(), 1e-9);
		assertArrayEquals(new double[] { 0.1, 0.25, 0.4 }, chart.getDensities(0), 1e-9);
		assertEquals(6.325, chart.getFermiEnergy(), 1e-9);
		chart.buildChart();
		assertEquals(3, chart.getChartPanel().getChart().getXYPlot().getDataset().getItemCount(0));
	}

	@Test
	public void spinPolarizedDosHasTwoDensities() throws IOException {
		File dos = write("Fe.dos", "#  E (eV)  dosup(E)   dosdw(E)  Int dos(E)\n" + " 1.0 0.5 0.25 0.0\n"
				+ " 2.0 0.75 0.5 0.1\n");
		DOSChart chart = new DOSChart(true);
		chart.setData(dos);
		assertArrayEquals(new double[] { 0.25, 0.5 }, chart.getDensities(1), 1e-9);
		assertNull(chart.getFermiEnergy());
	}

	@Test
	public void bandFileGivesBandsAndLabelledPath() throws IOException {
		write("Si.bands.in", "&CONTROL\n    calculation = 'bands'\n/\nK_POINTS crystal_b\n3\n"
				+ "  0.0 0.0 0.0 2 !gG\n  0.5 0.0 0.5 1 !X\n  0.5 0.25 0.75 1 !W\n");
		File gnu = write("Si.band.gnu", "      0.0000   -5.80\n      0.5000   -5.00\n      1.0000   -3.00\n"
				+ "      1.2000   -2.50\n\n      0.0000    6.20\n      0.5000    5.00\n      1.0000    2.00\n"
				+ "      1.2000    1.50\n\n");
		GNUChart chart = new GNUChart(label -> label.equals("gG") ? "\u0393" : label);
		chart.setData(gnu);
		assertEquals(2, chart.getBands().size());
		assertArrayEquals(new double[] { 1.2, 1.5 }, chart.getBands().get(1)[3], 1e-9);
		assertEquals(Arrays.asList("\u0393", "X", "W"), chart.getSymmetryLabels());
		assertEquals(Arrays.asList(0.0, 1.0, 1.2), chart.getSymmetryPositions());
	}

	@Test
	public void refractiveIndexFromEpsilonFiles() throws IOException {
		write("epsr_Si.dat", "# energy grid [eV]     epsr_x  epsr_y  epsr_z\n  1.0  12.0 12.0 12.0\n  2.0  -3.0 -3.0 -3.0\n");
		write("epsi_Si.dat", "# energy grid [eV]     epsi_x  epsi_y  epsi_z\n  1.0  0.0 0.0 0.0\n  2.0  4.0 4.0 4.0\n");
		File out = write("Si.eps.out", "     Program EPSILON\n");
		EpsilonChart chart = new EpsilonChart();
		chart.setData(out);
		chart.calculate(EpsilonChart.DEFAULT_REFR_TYPE, EpsilonChart.DEFAULT_DOMAIN_TYPE);
		chart.buildChart();
		org.jfree.data.xy.XYDataset data = chart.getChartPanel().getChart().getXYPlot().getDataset();
		// eps = 12: n = sqrt(12), k = 0;  eps = -3 + 4i: |eps| = 5, n = 1, k = 2
		assertEquals(Math.sqrt(12), data.getYValue(0, 0), 1e-9);
		assertEquals(1.0, data.getYValue(0, 1), 1e-9);
		assertEquals(2.0, data.getYValue(1, 1), 1e-9);
	}
}
