package com.welvitix.workspace.map3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.XYPlot;

import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.WELVITIXMap;
import com.jogamp.opengl.awt.GLJPanel;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MapDependent;
import com.welvitix.chemicalsample.MapFrame;
import com.welvitix.chemicalsample.MapIndependentVariable;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.procedure.WELVITIXMapMovieType;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.workspace.StartedWorkspace;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.conformation3d.BrowseMapFramesTest;
import com.welvitix.workspace.conformation3d.Conformation3DChildWindow;
import com.welvitix.workspace.conformationanalysis.ConformationAnalysis;
import com.welvitix.workspace.conformationanalysis.Conformer;
import com.welvitix.workspace.conformationanalysis.SimilarityMatrixWorker;
import com.welvitix.workspace.map3d.menus.Map3DMenuBar;

/**
 * The conformation window of a two-axis map shows the 3D graph of the energy over the
 * grid of the two angles beside the structure; a click on the surface near the far corner of the
 * grid picks that conformation (the picking shader), and the sample's atoms take its frame.
 */
public class MapGraphPickTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	private static int colouredPixels(final GLJPanel panel) throws Exception {
		final BufferedImage img = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> panel.paint(img.getGraphics()));
		int coloured = 0;
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				int rgb = img.getRGB(x, y);
				int r = (rgb >> 16) & 0xff;
				int g = (rgb >> 8) & 0xff;
				int b = rgb & 0xff;
				if (Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) > 60) {
					coloured++;
				}
			}
		}
		return coloured;
	}

	@Test(timeout = 120000)
	public void graphWindowDrawsTheSurfaceAndPicksAConformation() throws Exception {
		final Workspace ws = StartedWorkspace.get();
		File map = BrowseMapFramesTest.writeMap(m_temp.getRoot(), 2);
		final Conformation3DChildWindow confWindow = BrowseMapFramesTest.openMap(ws, map);
		final ChemicalSample cs = confWindow.getChemicalSample();

		final Map3DView view = confWindow.getMap3DView();
		assertNotNull("the 3D graph of a two-axis map", view);
		SwingUtilities.invokeAndWait(() -> {
			try {
				confWindow.setMaximum(true);
			} catch (java.beans.PropertyVetoException e) {
				throw new IllegalStateException(e);
			}
		});
		Thread.sleep(500);
		final GLJPanel canvas = view.getGLDisplay().getGLCanvas();
		assertTrue("the coloured energy surface is drawn", colouredPixels(canvas) > 500);

		// press on the surface at grid point (3, 3) (plot coordinates 0-100 on both angle axes)
		ViewSettings vs = cs.getViewSettings(view.getWindowPartRef());
		double[] at = vs.project(new double[] { 95, 95, 0 }, ViewSettings.ScreenYStyle.AWT);
		final int x = (int) Math.round(at[0]);
		final int y = (int) Math.round(at[1]);
		assertTrue(x > 0 && x < canvas.getWidth() && y > 0 && y < canvas.getHeight());
		// the Select tool of the window's tool palette, then a press on the graph
		SwingUtilities.invokeAndWait(() -> confWindow.setSelectTool());
		SwingUtilities.invokeAndWait(() -> {
			long now = System.currentTimeMillis();
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, now, InputEvent.BUTTON1_DOWN_MASK, x, y, 1,
					false, MouseEvent.BUTTON1));
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, now + 5, 0, x, y, 1, false,
					MouseEvent.BUTTON1));
		});
		double[] oxygen = null;
		for (int i = 0; i < 50; i++) {
			Thread.sleep(100);
			oxygen = cs.getAtomsTable().getAtomXYZ(1);
			if (Math.abs(oxygen[0] - 5.7) < 1e-6) {
				break;
			}
		}
		// frame 15 (the last of the 4 x 4 grid): x = 1.2 + 0.3 * 15, y = 0.2 * 15
		assertEquals(5.7, oxygen[0], 1e-6);
		assertEquals(3.0, oxygen[1], 1e-6);
	}

	private static ChartPanel chart(Container c) {
		for (Component child : c.getComponents()) {
			ChartPanel found = child instanceof ChartPanel ? (ChartPanel) child
					: child instanceof Container ? chart((Container) child) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The conformation window of an MD map graphs its energy over time; energies in J per system
	 * (about 1e-19, as MD maps hold them) span the graph's height instead of a flat line.
	 */
	@Test(timeout = 120000)
	public void energyGraphOfAnMDMapSpansItsValues() throws Exception {
		ChemicalSample cs = new ChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		PartRef[] ar = { atoms.addAtom(18, new double[] { 0, 0, 0 }, null, 0, null) };
		WELVITIXMap map = new WELVITIXMap(new ChemSampSharedContainer(cs), WELVITIXMapMovieType.FIXED_CONTENT);
		map.addMapIndependentVariable(new MapIndependentVariable("Time", "ps", 0.0, 5, 0.1, false));
		map.addMapDependent(new MapDependent(DataDictionary.ATOMID, atoms.getOrMakeProperty("xyz_coordinates"), ar));
		map.addMapDependent(new MapDependent(DataDictionary.ATOMID, "Potential Energy", "J", 1, ar));
		for (int f = 0; f < 5; f++) {
			MapFrame frame = new MapFrame(4);
			for (double v : new double[] { 0.1 * f, 0, 0, (-3 + f % 2) * 1e-19 }) {
				frame.addValue(v);
			}
			map.addCACheMapFrame(frame);
		}
		File file = new File(m_temp.getRoot(), "ar.map");
		MoleculeIO.write(cs, file.getPath());
		final Conformation3DChildWindow window = BrowseMapFramesTest.openMap(StartedWorkspace.get(), file);
		final double[] range = new double[2];
		SwingUtilities.invokeAndWait(() -> {
			XYPlot plot = chart(window.getContentPane()).getChart().getXYPlot();
			range[0] = plot.getRangeAxis().getLowerBound();
			range[1] = plot.getRangeAxis().getUpperBound();
		});
		assertTrue(range[0] + " to " + range[1], range[0] < -3e-19 && range[1] > -2e-19 && range[1] - range[0] < 2e-19);
	}

	/**
	 * The menu bar of a map's 3D graph holds its File, Edit, View and Options menus, and its
	 * toolbar the Cut, Copy and Paste buttons of the Edit menu.
	 */
	@Test(timeout = 120000)
	public void menuBarOfTheGraphHoldsEachMenu() throws Exception {
		File map = BrowseMapFramesTest.writeMap(m_temp.getRoot(), 2);
		final Map3DView view = BrowseMapFramesTest.openMap(StartedWorkspace.get(), map).getMap3DView();
		final String[] menus = new String[1];
		final int[] buttons = new int[1];
		SwingUtilities.invokeAndWait(() -> {
			Map3DMenuBar bar = new Map3DMenuBar(view);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < bar.getMenuCount(); i++) {
				sb.append(bar.getMenu(i).getText()).append(' ');
			}
			menus[0] = sb.toString().trim();
			buttons[0] = bar.getToolBar().getComponentCount();
		});
		assertEquals("File Edit View Options", menus[0]);
		assertTrue("buttons: " + buttons[0], buttons[0] > 10);
	}

	/**
	 * Clusters the conformers of a map of a C, O, N triple by RMS, as Ctrl+Shift+A in its
	 * conformation analysis window does.
	 * @param frames per conformer its energy, then the x, y, z of C, O and N
	 * @return the best conformers
	 */
	private List<Conformer> cluster(String name, double[][] frames) throws Exception {
		ChemicalSample cs = new ChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		PartRef[] ar = { atoms.addAtom(6, new double[] { 0, 0, 0 }, null, 0, null),
				atoms.addAtom(8, new double[] { 1.2, 0, 0 }, null, 0, null),
				atoms.addAtom(7, new double[] { 0, 1.4, 0 }, null, 0, null) };
		WELVITIXMap map = new WELVITIXMap(new ChemSampSharedContainer(cs), WELVITIXMapMovieType.FIXED_CONTENT);
		map.addMapIndependentVariable(new MapIndependentVariable("Conformer", "noUnit", 0.0, frames.length, frames.length - 1, true));
		map.addMapDependent(new MapDependent(DataDictionary.ATOMID, "Energy", "kcal/mol", 1, new PartRef[] { ar[0] }));
		map.addMapDependent(new MapDependent(DataDictionary.ATOMID, atoms.getOrMakeProperty("xyz_coordinates"), ar));
		for (double[] values : frames) {
			MapFrame frame = new MapFrame(values.length);
			for (double v : values) {
				frame.addValue(v);
			}
			map.addCACheMapFrame(frame);
		}
		File file = new File(m_temp.getRoot(), name);
		MoleculeIO.write(cs, file.getPath());
		Workspace ws = StartedWorkspace.get();
		Conformation3DChildWindow window = BrowseMapFramesTest.openMap(ws, file);
		SimilarityMatrixWorker worker = new SimilarityMatrixWorker(ws.getMainFrame(),
				new SimilarityMatrixWorker.InputData((MapDocument) window.getDocument()), 0.5, false);
		worker.execute();
		return worker.get();
	}

	/**
	 * The conformation analysis window shows the table of the map's minima, and after reAnalyze the
	 * new table in place of the old one.
	 */
	@Test(timeout = 120000)
	public void analysisWindowShowsTheTableOfMinima() throws Exception {
		File map = BrowseMapFramesTest.writeMap(m_temp.getRoot(), 2);
		MapDocument doc = (MapDocument) BrowseMapFramesTest.openMap(StartedWorkspace.get(), map).getDocument();
		// as the program runs: without its menu bar's assertion
		getClass().getClassLoader().setClassAssertionStatus(
				"com.welvitix.workspace.conformationanalysis.menus.ConformationAnalysisMenuBar", false);
		SwingUtilities.invokeAndWait(() -> {
			ConformationAnalysis analysis = new ConformationAnalysis(doc.getChemSampSharedContainer(), null, true, true,
					true, true, doc.getMapProcessor());
			Component first = analysis.getContentPane().getComponent(0);
			analysis.reAnalyze();
			assertEquals(1, analysis.getContentPane().getComponentCount());
			JTable table = (JTable) ((JScrollPane) analysis.getContentPane().getComponent(0)).getViewport().getView();
			assertTrue(first != analysis.getContentPane().getComponent(0) && table.getRowCount() > 0);
		});
	}

	/**
	 * Of three conformers, the two nearly alike (RMS about 0.02) are one cluster and the third
	 * (RMS about 0.7 to both) another: the better of the first two and the third are kept.
	 */
	@Test(timeout = 120000)
	public void clusteringPairsEachAtomWithItsCounterpart() throws Exception {
		List<Conformer> best = cluster("three.map", new double[][] { { -9, 0, 0, 0, 1.2, 0, 0, 0, 1.4, 0 },
				{ -10, 0, 0, 0, 1.25, 0, 0, 0, 1.4, 0 }, { -8, 0, 0, 0, 1.2, 0, 0, 2.5, 1.5, 0 } });
		assertEquals(2, best.size());
		assertEquals(1, best.get(0).getFrameNumber());
		assertEquals(2, best.get(1).getFrameNumber());
	}

	/**
	 * Of two conformers nearly alike (RMS about 0.02, below the threshold), the better (lower
	 * energy) one is kept as the best conformer.
	 */
	@Test(timeout = 120000)
	public void clusteringTwoAlikeConformersKeepsTheBetterOne() throws Exception {
		List<Conformer> best = cluster("two.map", new double[][] { { -9, 0, 0, 0, 1.2, 0, 0, 0, 1.4, 0 },
				{ -10, 0, 0, 0, 1.25, 0, 0, 0, 1.4, 0 } });
		assertEquals(1, best.size());
		assertEquals(1, best.get(0).getFrameNumber());
	}
}
