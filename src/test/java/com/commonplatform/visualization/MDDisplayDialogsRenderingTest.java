package com.commonplatform.visualization;

import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;

import org.junit.Assume;
import org.junit.Test;

import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLException;
import com.welvitix.chemicalsample.AtomView;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ColorLegend;
import com.welvitix.chemicalsample.ColorLegendPart;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * What the MD map window's display dialogs store is drawn (off screen, as File &gt; Save Image
 * draws a window): the cell fragment, atoms coloured by temperature on the legend's scale, velocity
 * vectors. Needs an X display with OpenGL (Xvfb and Mesa); skipped without one.
 */
public class MDDisplayDialogsRenderingTest {

	private ChemicalSample m_cs = new ChemicalSample();
	private PartRef m_window = m_cs.getWindowViewTable().addNewPart();
	private ViewSettings m_vs;

	/** Draws the window at 320x240; the colours at the given positions (Angstrom). */
	private Color[] draw(double[]... points) {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		ChemicalSampleRenderer.displayReshape(m_cs, null, m_window, 0, 0, 320, 240);
		ChemicalSampleRenderer.fitInWindow(m_cs, ViewSettings.ResetViewStyle.RESET, m_window);
		m_vs = m_cs.getViewSettings(m_window);
		GLCapabilities caps = GLDisplay.getGLCapabilities();
		caps.setSampleBuffers(false);
		caps.setOnscreen(false);
		ChemicalSampleOffScreenDisplay display = null;
		try {
			display = new ChemicalSampleOffScreenDisplay(m_cs, caps, 320, 240, m_window);
		} catch (GLException e) {
			Assume.assumeNoException(e);
		}
		display.startImageCapture(false);
		display.getGLCanvas().display();
		display.stopImageCapture();
		Color[] colors = new Color[points.length];
		BufferedImage image = display.getSnapshot();
		for (int i = 0; i < points.length; i++) {
			double[] s = points[i].length == 2 ? points[i] : m_vs.project(points[i], ViewSettings.ScreenYStyle.AWT);
			colors[i] = new Color(image.getRGB((int) Math.round(s[0]), (int) Math.round(s[1])));
		}
		display.destroy();
		return colors;
	}

	private static boolean background(Color c) {
		return c.getRed() + c.getGreen() + c.getBlue() < 30;
	}

	@Test
	public void atomsOutsideTheCellFragmentAreNotDrawn() {
		m_cs.getMDBoxPart().setBox(new MDBox(new double[3], true, 10, 10, 10, 90.0, 90.0, 90.0));
		Atoms atoms = m_cs.getAtomsTable();
		atoms.addAtom(6, new double[] { 2, 5, 5 }, null, 0, null);
		atoms.addAtom(6, new double[] { 8, 5, 5 }, null, 0, null);
		// View > Cell Fragment: X from 50 %
		m_cs.getMDBoxPart().getRestrictedVisibility().setLowLimit(MDBox.Param.A, 50);
		Color[] c = draw(new double[] { 2, 5, 5 }, new double[] { 8, 5, 5 });
		assertTrue("atom at x 20 % drawn: " + c[0], background(c[0]));
		assertTrue("atom at x 80 % not drawn: " + c[1], !background(c[1]));
	}

	@Test
	public void atomsAreColouredByTheirTemperatureOnTheLegendsScale() {
		Atoms atoms = m_cs.getAtomsTable();
		PartRef cold = atoms.addAtom(1, new double[] { 0, -3, 0 }, null, 0, null);
		PartRef hot = atoms.addAtom(1, new double[] { 0, 3, 0 }, null, 0, null);
		// the frame's velocities (Angstrom/ps): 10 K and 364 K
		atoms.setVelocity(cold, new double[] { 5, 0, 0 });
		atoms.setVelocity(hot, new double[] { 0, 30, 0 });
		// Atomic Properties > Coloring: Temperature, Manual 0-400 K, 7 colours
		((ColorLegendPart) m_cs.getOrMakeSamplePart(DataDictionary.COLORLEGENDID))
				.setLegend(new ColorLegend(ColorLegend.Source.ATOMICPROPERTIES, "Temperature", 7, 0f, 0.7f, 0, 400, 5, false));
		m_cs.getAtomViewTable().colorPartRefsBy(m_window, new PartRef[] { cold, hot }, 5, 0, true);
		Color[] c = draw(new double[] { 0, -3, 0 }, new double[] { 0, 3, 0 });
		assertTrue("the cold atom is red: " + c[0], c[0].getRed() > 2 * c[0].getBlue() && c[0].getRed() > 2 * c[0].getGreen());
		assertTrue("the hot atom is blue: " + c[1], c[1].getBlue() > 2 * c[1].getRed() && c[1].getBlue() > 2 * c[1].getGreen());
	}

	@Test
	public void velocityVectorsAreDrawnInTheirSpeedsColourWithTheirLegend() {
		Atoms atoms = m_cs.getAtomsTable();
		atoms.addAtom(6, new double[] { -3, 0, 0 }, null, 0, null);
		PartRef moving = atoms.addAtom(6, new double[] { 0, 0, 0 }, null, 0, null);
		atoms.addAtom(6, new double[] { 3, 0, 0 }, null, 0, null);
		atoms.setVelocity(moving, new double[] { 0, 20, 0 });
		// Velocity Vectors > Coloring: Velocity, Manual 0-20, 7 colours (the fastest blue)
		((ColorLegendPart) m_cs.getOrMakeSamplePart(DataDictionary.COLORLEGENDID))
				.setLegend(new ColorLegend(ColorLegend.Source.VELOCITYVECTORS, "Velocity", 7, 0f, 0.7f, 0, 20, 9, false));
		AtomView views = m_cs.getAtomViewTable();
		views.setDrawVelocityVector(views.getAtomView(moving, m_window, true), true);
		views.setColorVectorBy(views.getAtomView(moving, m_window, true), 9);
		// 0.2 ps at 20 Angstrom/ps: the head ends 4 Angstrom away; the legend's top colour is at
		// the right of the window
		Color[] c = draw(new double[] { 0, 3.8, 0 }, new double[] { 320 - 90 + 8, 30 + 5 });
		assertTrue("no blue vector: " + c[0], c[0].getBlue() > 2 * c[0].getRed() && c[0].getBlue() > 100);
		assertTrue("no legend: " + c[1], c[1].getBlue() > 2 * c[1].getRed() && c[1].getBlue() > 100);
	}
}
