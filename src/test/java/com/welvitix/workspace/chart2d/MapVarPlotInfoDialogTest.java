package com.welvitix.workspace.chart2d;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTextArea;

import org.junit.Test;

import com.welvitix.jfreeproxy.ExtractedData;

/**
 * Plot Info of a map variable chart: the point's X and Y, and the bounds and statistics of a range.
 */
public class MapVarPlotInfoDialogTest {

	private static String text(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JTextArea) {
				return ((JTextArea) child).getText();
			}
			if (child instanceof Container && text((Container) child) != null) {
				return text((Container) child);
			}
		}
		return null;
	}

	@Test
	public void pointAndRangeShowTheirNumbers() {
		ExtractedData data = new ExtractedData();
		double[] y = { 2.0, 4.0, 4.0, 6.0 };
		for (int i = 0; i < y.length; i++) {
			data.add("Energy", i, y[i]);
		}
		MapVarPlotInfoDialog dialog = new MapVarPlotInfoDialog(null);
		dialog.display(data, 1.0, Double.NaN);
		String point = text(dialog.getContentPane());
		assertTrue(point, point.contains("X, Y: 1.00000, 4.00000"));
		// frames 1 to 3: y 4, 4, 6, mean 14/3, population sd sqrt(8/9)
		dialog.display(data, 1.0, 3.0);
		String range = text(dialog.getContentPane());
		assertTrue(range, range.contains("From: X = 1.00000, Y = 4.00000") && range.contains("To: X = 3.00000, Y = 6.00000"));
		assertTrue(range, range.contains("Maximum: 6.00000") && range.contains("Minimum: 4.00000"));
		assertTrue(range, range.contains("Average: 4.66667") && range.contains("Standard deviation: 0.942809"));
		dialog.dispose();
	}
}
