package com.welvitix.jfreeproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.XYPlot;
import org.junit.Test;

/**
 * The energy chart of a running molecular dynamics calculation.
 */
public class EnergyPanelTest {

	@Test
	public void densityFollowsVolumeAndMolecularWeight() throws Exception {
		// 18.015 g/mol in 30 A^3: 18.015 / 6.02214076e23 / 3e-23 cm^3 = 0.99715 g/cm^3
		EnergyPanel panel = new EnergyPanel(true, false, 18.015);
		assertTrue(panel.isMD());
		SwingUtilities.invokeAndWait(() -> panel.add(1, null, -10.0, 300.0, 1.0, 30.0));
		assertFalse(panel.isReadyToDisplay());
		SwingUtilities.invokeAndWait(() -> panel.add(2, null, -11.0, 310.0, 1.0, 60.0));
		assertTrue(panel.isReadyToDisplay());
		panel.toggle(EnergyPanel.DataType.DENSITY);
		XYPlot plot = ((ChartPanel) panel.getPanel()).getChart().getXYPlot();
		assertEquals(0.99715, plot.getDataset(1).getYValue(0, 0), 1e-5);
		assertEquals(0.99715 / 2, plot.getDataset(1).getYValue(0, 1), 1e-5);
		assertEquals(-11.0, plot.getDataset(0).getYValue(0, 1), 0);
		// choosing the shown quantity again hides it
		panel.toggle(EnergyPanel.DataType.DENSITY);
		assertEquals(0, plot.getDataset(1).getSeriesCount());
		SwingUtilities.invokeAndWait(() -> panel.clearData());
		assertFalse(panel.isReadyToDisplay());
		assertEquals(0, plot.getDataset(0).getItemCount(0));
	}
}
