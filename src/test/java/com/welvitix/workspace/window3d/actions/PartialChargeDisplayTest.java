package com.welvitix.workspace.window3d.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.visualization.ChemicalSampleDisplayTypeSetter;
import com.jogamp.opengl.awt.GLJPanel;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.CalculationHistory;
import com.welvitix.chemicalsample.DoubleProperty;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.StartedWorkspace;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;

/**
 * Display side: the partial charges left on a sample by a quantum calculation are shown
 * by Analyze &gt; Partial Charges: the atoms are coloured by their charge, the negative oxygen red
 * and the positive hydrogens blue; the dipole it calculated is drawn as an arrow by Analyze &gt;
 * Dipole.
 */
public class PartialChargeDisplayTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	/** @return {reddish, bluish} pixel counts of the picture the panel shows */
	private static int[] redAndBlue(final GLJPanel panel) throws Exception {
		Thread.sleep(300);
		final BufferedImage img = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> panel.paint(img.getGraphics()));
		int[] counts = new int[2];
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				int rgb = img.getRGB(x, y);
				int r = (rgb >> 16) & 0xff;
				int g = (rgb >> 8) & 0xff;
				int b = rgb & 0xff;
				if (r > 80 && r > b + 60 && r > g + 60) {
					counts[0]++;
				} else if (b > 80 && b > r + 60) {
					counts[1]++;
				}
			}
		}
		return counts;
	}

	@Test(timeout = 120000)
	public void atomsAreColouredByTheirPartialCharges() throws Exception {
		Workspace ws = StartedWorkspace.get();
		Workspace3DChildWindow window = DepictionControlTest.openSample(ws, m_temp.newFolder("Charges"), "ethanol.csf");
		ChemicalSample cs = window.getChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		boolean suppressed = WELVITIXPreferences.isSuppressHydrogens();
		WELVITIXPreferences.setSuppressHydrogens(false);
		try {
			showChargesAndDipole(ws, window, cs, atoms);
		} finally {
			WELVITIXPreferences.setSuppressHydrogens(suppressed);
		}
	}

	private static void showChargesAndDipole(Workspace ws, Workspace3DChildWindow window, ChemicalSample cs, Atoms atoms)
			throws Exception {
		int[] before = redAndBlue(window.getGLPanel());
		assertEquals("no blue atoms when coloured by element", 0, before[1]);

		// the charges a calculation leaves: O -0.6, the carbons slightly negative, hydrogens +0.2/+0.4
		for (int i = 0; i < atoms.size(); i++) {
			int z = atoms.getAtomicNumber(i);
			atoms.setPartialCharge(atoms.getPartRef(i), z == 8 ? -0.6 : z == 6 ? -0.1 : 0.2);
		}
		// the partial charges item without bond orders (the sample has no calculated ones)
		DepictionControlTest.act(new W3DViewPartialChgCalcBondOrderAction(ws.getMainFrame(), "VIEW_PARTIALCHARGES",
				"PartialChargesAndBondOrder.png", null, "VIEW_PARTIALCHARGES_TOOLTIP", false));
		assertEquals(ChemicalSampleDisplayTypeSetter.COLOR_BY_CHARGE,
				cs.getAtomAttributes(window.getWindowPartRef()).getColorAtomsBy());
		int[] after = redAndBlue(window.getGLPanel());
		assertTrue("the positive hydrogens are blue: " + after[1], after[1] > 100);
		assertTrue("the negative oxygen is red: " + after[0], after[0] > 20);

		// Analyze > Dipole with the dipole the calculation left in the history: an orange arrow
		CalculationHistory history = cs.getOrMakeSamplePart(DataDictionary.CALCULATIONID);
		PartRef calc = history.addNewPart();
		((DoubleProperty) history.getOrMakeProperty("dipoleVector")).set(calc, new double[] { 0.0, 2.5, 0.0 });
		((DoubleProperty) history.getOrMakeProperty("dipole")).set(calc, 2.5);
		DepictionControlTest.act(new W3DViewShowDipoleAction(ws.getMainFrame(), "ANALYZE_DIPOLE", "ANALYZE_DIPOLE"));
		assertTrue(cs.getViewSettings(window.getWindowPartRef()).getShowDipole());
		assertTrue("the dipole arrow is drawn", orange(window.getGLPanel()) > 30);
	}

	private static int orange(final GLJPanel panel) throws Exception {
		Thread.sleep(300);
		final BufferedImage img = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> panel.paint(img.getGraphics()));
		int count = 0;
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				int rgb = img.getRGB(x, y);
				int r = (rgb >> 16) & 0xff;
				int g = (rgb >> 8) & 0xff;
				int b = rgb & 0xff;
				if (r > 120 && g > r / 4 && g < r * 3 / 4 && b < g / 2) {
					count++;
				}
			}
		}
		return count;
	}
}
