package com.welvitix.workspace.window3d.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.jogamp.opengl.awt.GLJPanel;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GraphicsFiles;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.StartedWorkspace;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;

/**
 * Display side: Analyze &gt; Surfaces &gt; Crevice Surface writes the dots of the
 * sample's crevices and the 3D window draws them; a grid surface of an orbital is drawn at its
 * positive and negative values in the two colours of its colour table.
 */
public class SurfaceDisplayTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@Test(timeout = 180000)
	public void creviceAndGridSurfacesAreDrawn() throws Exception {
		Workspace ws = StartedWorkspace.get();
		Workspace3DChildWindow window = DepictionControlTest.openSample(ws, m_temp.newFolder("Surfaces"), "Ala-Gly-Ser.csf");
		ChemicalSample cs = window.getChemicalSample();
		int before = DepictionControlTest.litPixels(window.getGLPanel());

		// the surface is built on a worker thread; its end on the event thread records the undo entry
		final W3DAnalyzeCreviceSurfaceAction crevice = new W3DAnalyzeCreviceSurfaceAction(ws.getMainFrame(),
				"VIEW_CREVICE_SURFACE", "VIEW_CREVICE_SURFACE_TOOLTIP");
		final CountDownLatch built = new CountDownLatch(1);
		ws.getUndoManager().addUndoableEditListener(e -> {
			if (e.getSource() == crevice) {
				built.countDown();
			}
		});
		DepictionControlTest.act(crevice);
		assertTrue("the crevice surface was built", built.await(120, TimeUnit.SECONDS));
		final GraphicsFiles gf = cs.getGraphicsFilesTable();
		assertEquals(1, gf.size());
		List<String> lines = Files.readAllLines(new File(gf.getProperty(GraphicsFiles.FILENAME).getAsString(gf.getPartRef(0))).toPath());
		int dots = Integer.parseInt(lines.get(0).split(" ")[1]);
		assertTrue("the crevices between the residues have dots: " + dots, dots > 10);
		assertEquals(dots + 1, lines.size());
		int lit = 0;
		for (int i = 0; i < 60 && lit <= before + dots / 4; i++) {
			lit = DepictionControlTest.litPixels(window.getGLPanel());
		}
		assertTrue("the dots are drawn: " + lit, lit > before + dots / 4);

		// a HOMO grid: a positive lobe on one side of the first atom, a negative one on the other,
		// drawn in the positive and negative colours of the orbital's colour table
		SwingUtilities.invokeAndWait(() -> gf.getSurfaceView(gf.getPartRef(0), window.getWindowPartRef()));
		cs.getSurfaceViewTable().setVisible(gf.getSurfaceView(gf.getPartRef(0), window.getWindowPartRef()), false);
		double[] c = cs.getAtomsTable().getAtomXYZ(0);
		File grid = new File(m_temp.getRoot(), "mo_HOMO.grd");
		try (PrintWriter w = new PrintWriter(grid, "UTF-8")) {
			w.println("WELVITIXMAP\t1");
			w.println("source\tCACHE");
			int n = 21;
			for (int k = 2; k >= 0; k--) {
				w.println("axis\t" + "xyz".charAt(k) + "\tangstrom\t" + (c[k] - 5) + "\t" + n + "\t" + (c[k] + 5) + "\tfalse");
			}
			w.println("dependent\tcalculation\tHOMO\t");
			w.println("sample\t1");
			w.println("CSF\t1");
			for (int z = 0; z < n; z++) {
				for (int y = 0; y < n; y++) {
					for (int x = 0; x < n; x++) {
						double dx = (x - 10) * 0.5, dy = (y - 10) * 0.5, dz = (z - 10) * 0.5;
						double r2 = dy * dy + dz * dz;
						w.println("frame\t" + (0.3 * Math.exp(-(dx - 2) * (dx - 2) - r2) - 0.3 * Math.exp(-(dx + 2) * (dx + 2) - r2)));
					}
				}
			}
		}
		SwingUtilities.invokeAndWait(() -> {
			PartRef homo = gf.addNewPart();
			gf.getOrMakeProperty(GraphicsFiles.FILENAME).put(homo, grid.getAbsolutePath());
			gf.setName(homo, "HOMO");
			cs.getSurfaceViewTable().setVisible(gf.getSurfaceView(homo, window.getWindowPartRef()), true);
			cs.fireAllTablesDataChanged();
		});
		int[] lobes = lobes(window.getGLPanel());
		for (int i = 0; i < 60 && (lobes[0] <= 200 || lobes[1] <= 200); i++) {
			lobes = lobes(window.getGLPanel());
		}
		assertTrue("positive lobe in the table's positive colour (blue): " + lobes[0], lobes[0] > 200);
		assertTrue("negative lobe in the table's negative colour (green): " + lobes[1], lobes[1] > 200);
	}

	/** @return the counts of bluish and greenish pixels */
	private static int[] lobes(final GLJPanel panel) throws Exception {
		Thread.sleep(500);
		final BufferedImage img = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> panel.paint(img.getGraphics()));
		int[] counts = new int[2];
		for (int rgb : img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth())) {
			Color c = new Color(rgb);
			boolean blue = c.getBlue() > 60 && c.getBlue() > c.getRed() + 40 && c.getBlue() >= c.getGreen();
			boolean green = c.getGreen() > 60 && c.getGreen() > c.getRed() + 40 && c.getGreen() > c.getBlue() + 40;
			counts[0] += blue ? 1 : 0;
			counts[1] += green ? 1 : 0;
		}
		return counts;
	}
}
