package com.commonplatform.visualization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;

import org.junit.Assume;
import org.junit.Test;

import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLException;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.PeriodicTable;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * Saving an image of a window off screen (as File > Save Image does for other sizes): the atoms
 * are drawn where the window's camera puts them, in their element colours, on the background.
 * Needs an X display with OpenGL (Xvfb and Mesa); skipped without one.
 */
public class ChemicalSampleOffScreenDisplayTest {

	@Test
	public void savedImageShowsTheAtomsInTheirColours() {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		ChemicalSample cs = new ChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		PartRef c = atoms.addAtom(6, new double[] { -1.0, 0, 0 }, null, 0, null);
		PartRef o = atoms.addAtom(8, new double[] { 1.0, 0, 0 }, null, 0, null);
		cs.bondAtoms(c, o, BondType.Double);
		PartRef window = cs.getWindowViewTable().addNewPart();
		ChemicalSampleDisplayTypeSetter.displayAsSpaceFilling(cs, window);
		ChemicalSampleRenderer.displayReshape(cs, null, window, 0, 0, 200, 100);
		ChemicalSampleRenderer.fitInWindow(cs, ViewSettings.ResetViewStyle.RESET, window);
		ViewSettings vs = cs.getViewSettings(window);
		int[] viewport = vs.getViewport();

		GLCapabilities caps = GLDisplay.getGLCapabilities();
		caps.setSampleBuffers(false);
		caps.setOnscreen(false);
		ChemicalSampleOffScreenDisplay display;
		try {
			display = new ChemicalSampleOffScreenDisplay(cs, caps, 320, 240, window);
		} catch (GLException e) {
			Assume.assumeNoException(e);
			return;
		}
		display.startImageCapture(false);
		display.getGLCanvas().display();
		display.stopImageCapture();
		// The picture uses the image size, drawn with the window's camera.
		double[] oxygen = vs.project(atoms.getAtomXYZ(o), ViewSettings.ScreenYStyle.AWT);
		double[] carbon = vs.project(atoms.getAtomXYZ(c), ViewSettings.ScreenYStyle.AWT);
		display.destroy();
		BufferedImage image = display.getSnapshot();
		assertNotNull(image);
		assertEquals(320, image.getWidth());
		assertEquals(240, image.getHeight());
		assertArrayEquals("viewport given back", viewport, vs.getViewport());

		Color red = new Color(image.getRGB((int) oxygen[0], (int) oxygen[1]));
		Color grey = new Color(image.getRGB((int) carbon[0], (int) carbon[1]));
		Color corner = new Color(image.getRGB(2, 2));
		assertTrue("oxygen is red: " + red, red.getRed() > 2 * red.getBlue() && red.getRed() > 100);
		assertTrue("carbon is lit: " + grey, grey.getRed() + grey.getGreen() + grey.getBlue() > 150);
		float[] bg = vs.getBackgroundColor();
		assertEquals(Math.round(bg[0] * 255), corner.getRed(), 2);
		assertTrue(PeriodicTable.getColor(8).getRed() > 200);
	}
}
