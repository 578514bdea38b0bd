package com.welvitix.workspace.conformation3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.swing.JDialog;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.WELVITIXMap;
import com.commonplatform.dataio.api.CreateMapAPI;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.CACheFileType;
import com.welvitix.Explorers.ui.ImportFilesUtil;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.ImportFileSpec;
import com.welvitix.chemicalsample.AtomHybrid;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MapDependent;
import com.welvitix.chemicalsample.MapFrame;
import com.welvitix.chemicalsample.MapIndependentVariable;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.dialog.CACheFileChooser;
import com.welvitix.procedure.WELVITIXMapMovieType;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.workspace.StartedWorkspace;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.conformation3d.actions.C3DFileSaveSelectionAsAction;
import com.welvitix.workspace.conformation3d.menus.C3DFileMenu;
import com.welvitix.workspace.conformationanalysis.actions.C3DFileSaveCurrentStructureAsAction;

/**
 * A map of frames (a C=O pair whose oxygen moves, with an energy) opened through
 * Workspace's file path shows in a conformation window; moving to the last frame moves the atoms
 * of the window's sample, and File &gt; Save Current Structure As writes that structure as a
 * sample beside the map.
 */
public class BrowseMapFramesTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	/** Writes a map of five frames: the oxygen at x = 1.2 + 0.3 f, y = 0.2 f. */
	public static File writeMap(File dir) throws Exception {
		return writeMap(dir, 1);
	}

	/**
	 * Writes a map of a C=O pair whose oxygen is at x = 1.2 + 0.3 f, y = 0.2 f in frame f.
	 * @param dir the folder
	 * @param axes 1: five frames along Time; 2: a 4 x 4 grid of two angles (energy lowest at 2, 2)
	 * @return the map file
	 */
	public static File writeMap(File dir, int axes) throws Exception {
		File mapFile = new File(dir, axes == 1 ? "pair.map" : "grid.map");
		ChemicalSample cs = new ChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		PartRef[] refs = { atoms.addAtom(6, new double[] { 0, 0, 0 }, null, 0, AtomHybrid.Unknown_Hybrid),
				atoms.addAtom(8, new double[] { 1.2, 0, 0 }, null, 0, AtomHybrid.Unknown_Hybrid) };
		cs.bondAtoms(refs[0], refs[1], BondType.Double);
		WELVITIXMap map = new WELVITIXMap(new ChemSampSharedContainer(cs), WELVITIXMapMovieType.FIXED_CONTENT);
		int frames = axes == 1 ? 5 : 16;
		if (axes == 1) {
			map.addMapIndependentVariable(new MapIndependentVariable("Time", "ps", 0.0, 5, 0.4, false));
		} else {
			map.addMapIndependentVariable(new MapIndependentVariable("Angle1", "deg", 0.0, 4, 120, false));
			map.addMapIndependentVariable(new MapIndependentVariable("Angle2", "deg", 0.0, 4, 120, false));
		}
		map.addMapDependent(new MapDependent(DataDictionary.ATOMID, atoms.getOrMakeProperty("xyz_coordinates"), refs));
		map.addMapDependent(new MapDependent(DataDictionary.ATOMID, "Energy", "kcal/mol", 1, new PartRef[] { refs[0] }));
		for (int f = 0; f < frames; f++) {
			MapFrame frame = new MapFrame(7);
			frame.addValue(0);
			frame.addValue(0);
			frame.addValue(0);
			frame.addValue(1.2 + 0.3 * f);
			frame.addValue(0.2 * f);
			frame.addValue(0);
			frame.addValue(axes == 1 ? -10.0 + (f - 2) * (f - 2) : -10.0 + (f % 4 - 2) * (f % 4 - 2) + (f / 4 - 2) * (f / 4 - 2));
			map.addCACheMapFrame(frame);
		}
		MoleculeIO.write(cs, mapFile.getPath());
		return mapFile;
	}

	/** @return the conformation window on the map, waiting for it to open */
	public static Conformation3DChildWindow openMap(final Workspace ws, final File map) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			try {
				ws.openFiles(new File[] { map });
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		final Conformation3DChildWindow[] found = new Conformation3DChildWindow[1];
		for (int i = 0; i < 100 && found[0] == null; i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				for (MDIChildWindow w : ws.getMainFrame().getAllChildWindows()) {
					if (w instanceof Conformation3DChildWindow
							&& map.getAbsolutePath().equals(((Conformation3DChildWindow) w).getChemicalSample().getPath())) {
						found[0] = (Conformation3DChildWindow) w;
					}
				}
			});
		}
		assertNull("no error shown", StartedWorkspace.answerDialogs(new java.util.ArrayList<String>()));
		assertNotNull("a conformation window on " + map, found[0]);
		SwingUtilities.invokeAndWait(() -> {
			try {
				found[0].setSelected(true);
			} catch (java.beans.PropertyVetoException e) {
				throw new IllegalStateException(e);
			}
		});
		return found[0];
	}

	@Test(timeout = 120000)
	public void lastFrameIsShownAndSavedAsASample() throws Exception {
		final Workspace ws = StartedWorkspace.get();
		File map = writeMap(m_temp.getRoot());
		final Conformation3DChildWindow window = openMap(ws, map);
		assertEquals(5, window.getAnimatedView().getCurrentAxisSize());

		SwingUtilities.invokeAndWait(() -> window.getAnimatedView().setCurrentPositionOnCurrentAxis(4));
		final ChemicalSample cs = window.getChemicalSample();
		double[] oxygen = cs.getAtomsTable().getAtomXYZ(1);
		assertEquals(2.4, oxygen[0], 1e-6);
		assertEquals(0.8, oxygen[1], 1e-6);

		// File > Save Current Structure As, answering its name prompt
		final C3DFileSaveCurrentStructureAsAction save = new C3DFileSaveCurrentStructureAsAction(ws.getMainFrame(),
				"FILE_SAVE_CURRENT_STRUCTURE_AS", "FILE_SAVE_CURRENT_STRUCTURE_AS");
		SwingUtilities.invokeLater(() -> save.actionPerformed(new ActionEvent(save, ActionEvent.ACTION_PERFORMED, "")));
		boolean answered = false;
		for (int i = 0; i < 100 && !answered; i++) {
			Thread.sleep(100);
			final boolean[] done = new boolean[1];
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponentCount() > 0
							&& ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
						JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
						pane.setInputValue("last frame");
						pane.setValue(JOptionPane.OK_OPTION);
						done[0] = true;
					}
				}
			});
			answered = done[0];
		}
		assertTrue("the name was asked", answered);
		File saved = new File(m_temp.getRoot(), "last frame.csf");
		for (int i = 0; i < 100 && !saved.isFile(); i++) {
			Thread.sleep(100);
		}
		assertTrue(saved + " written", saved.isFile());
		ChemicalSample back = MoleculeIO.createChemicalSample(saved.getPath());
		assertEquals(2, back.getAtomsTable().size());
		assertEquals(2.4, back.getAtomsTable().getAtomXYZ(1)[0], 1e-6);
		assertEquals(0.8, back.getAtomsTable().getAtomXYZ(1)[1], 1e-6);
	}
	/**
	 * Maps that have no scalar of their own open in a conformation window: a LAMMPS
	 * dump converted beside its sample, a .gro trajectory imported without an energy file (its
	 * cell taken from the box line), an MD map whose only dependent is its cell, and a sample
	 * written as a map.
	 */
	@Test(timeout = 120000)
	public void mapsWithoutAScalarOfTheirOwnOpen() throws Exception {
		final Workspace ws = StartedWorkspace.get();
		final File dir = m_temp.getRoot();
		File naclCsf = new File("install/StartupProject/NaCl cell.csf");
		Files.copy(naclCsf.toPath(), new File(dir, "nacl.csf").toPath());
		ChemicalSample nacl = MoleculeIO.createChemicalSample(naclCsf.getAbsolutePath());
		StringBuilder dump = new StringBuilder("ITEM: TIMESTEP\n0\nITEM: NUMBER OF ATOMS\n8\nITEM: BOX BOUNDS pp pp pp\n"
				+ "0 5.64\n0 5.64\n0 5.64\nITEM: ATOMS id type x y z\n");
		StringBuilder gro = new StringBuilder("NaCl t= 0.0\n8\n");
		for (int i = 0; i < 8; i++) {
			double[] p = nacl.getAtomsTable().getAtomXYZ(i);
			dump.append(String.format(Locale.US, "%d %d %.3f %.3f %.3f%n", i + 1, i < 4 ? 1 : 2, p[0], p[1], p[2]));
			gro.append(String.format(Locale.US, "%5d%-5s%5s%5d%8.3f%8.3f%8.3f%n", i + 1, i < 4 ? "NA" : "CL", i < 4 ? "NA" : "CL", i + 1,
					p[0] / 10, p[1] / 10, p[2] / 10));
		}
		final File bdl = new File(dir, "nacl.bdl");
		Files.write(bdl.toPath(), dump.toString().getBytes(StandardCharsets.US_ASCII));
		final File groFile = new File(dir, "nacl.gro");
		Files.write(groFile.toPath(), gro.append("   0.56400   0.56400   0.56400\n").toString().getBytes(StandardCharsets.US_ASCII));
		WELVITIXMap cellOnly = new WELVITIXMap(new ChemSampSharedContainer(nacl), WELVITIXMapMovieType.FIXED_CONTENT);
		CreateMapAPI.set_time_axis(cellOnly, 0, 0.001, 2);
		MapDependent cell = CreateMapAPI.add_map_dependent(cellOnly, CreateMapAPI.H_MATRIX);
		for (int f = 0; f < 2; f++) {
			MapFrame frame = CreateMapAPI.create_data_frame(cellOnly);
			CreateMapAPI.set_data(cellOnly, frame, cell, CreateMapAPI.get_h_matrix(5.64 + 0.01 * f, 5.64, 5.64, 90.0, 90.0, 90.0),
					CreateMapAPI.H_MATRIX);
			CreateMapAPI.add_data_frame(cellOnly, frame);
		}
		final File cellMap = new File(dir, "cell.map");
		cellOnly.write(null, cellMap);
		final File written = new File(dir, "ethanol.map");
		MoleculeIO.write(MoleculeIO.createChemicalSample(new File("install/StartupProject/ethanol.csf").getAbsolutePath()), written.getPath());

		newWindow(ws, () -> ws.openFiles(new File[] { bdl }));
		Conformation3DChildWindow groWindow = newWindow(ws, () -> ws.importFiles(new ImportFileSpec[] {
				new ImportFileSpec(groFile, CACheFileType.GRO_MAP, CACheFileType.MAP) }, ImportFileSpec.ImportType.CONVERT_TO_SIM_MAP, dir, null));
		assertEquals(5.64, groWindow.getChemicalSample().getMDBox().getA(), 1e-6);
		assertEquals(11, groWindow.getChemicalSample().getAtomsTable().getAtomicNumber(0));
		assertEquals(17, groWindow.getChemicalSample().getAtomsTable().getAtomicNumber(7));
		newWindow(ws, () -> ws.openFiles(new File[] { cellMap }));
		newWindow(ws, () -> ws.openFiles(new File[] { written }));
	}

	/**
	 * Two waters of a .gro trajectory imported as File &gt; Import imports it; the second
	 * water selected whole, File &gt; Save Selection As (shown for the imported map) writes a map of just its three atoms in
	 * each of the three frames.
	 */
	@Test(timeout = 120000)
	public void wholeMoleculeOfAGroSavedAsSelection() throws Exception {
		final Workspace ws = StartedWorkspace.get();
		final File dir = m_temp.getRoot();
		StringBuilder gro = new StringBuilder();
		for (int f = 0; f < 3; f++) {
			gro.append("waters t= " + f + ".0\n6\n");
			for (int i = 0; i < 6; i++) {
				gro.append(String.format(Locale.US, "%5d%-5s%5s%5d%8.3f%8.3f%8.3f%n", i / 3 + 1, "SOL", new String[] { "OW", "HW1", "HW2" }[i % 3],
						i + 1, (i < 3 ? 0.1 * f : 0.5) + (i % 3 == 1 ? 0.096 : 0), 1.0 + (i % 3 == 2 ? 0.096 : 0), 1.0));
			}
			gro.append("   2.00000   2.00000   2.00000\n");
		}
		final File groFile = new File(dir, "waters.gro");
		Files.write(groFile.toPath(), gro.toString().getBytes(StandardCharsets.US_ASCII));
		final Conformation3DChildWindow window = newWindow(ws, () -> ImportFilesUtil.importFiles(ProjectExplorer.getInstance(), dir,
				new File[] { groFile }, null, CACheFileChooser.SpecialRequest.NONE));
		final JMenuItem[] item = new JMenuItem[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				window.setSelected(true);
			} catch (java.beans.PropertyVetoException e) {
				throw new IllegalStateException(e);
			}
			for (int i = 3; i < 6; i++) {
				window.getChemicalSample().getAtomsTable().selectPart(window.getChemicalSample().getAtomsTable().getPartRef(i));
			}
			// the File menu as it opens
			for (MenuElement m : ws.getMainFrame().getJMenuBar().getSubElements()) {
				if (m instanceof C3DFileMenu) {
					for (MenuListener l : ((C3DFileMenu) m).getMenuListeners()) {
						l.menuSelected(new MenuEvent(m));
					}
					for (Component c : ((C3DFileMenu) m).getMenuComponents()) {
						item[0] = c instanceof JMenuItem && ((JMenuItem) c).getAction() instanceof C3DFileSaveSelectionAsAction ? (JMenuItem) c : item[0];
					}
				}
			}
		});
		assertTrue("Save Selection As shown for " + window.getChemicalSample().getPath(), item[0].isVisible());
		SwingUtilities.invokeLater(item[0]::doClick);
		File saved = new File(dir, "water2.map");
		final List<Object> asked = new ArrayList<Object>();
		for (int i = 0; i < 100 && !saved.isFile(); i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
						JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
						asked.add(pane.getMessage());
						pane.setInputValue("water2");
						pane.setValue(JOptionPane.OK_OPTION);
					}
				}
			});
		}
		// the save, on the event thread, has ended (the file exists as soon as it is opened)
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(saved + " written; asked " + asked, saved.isFile());
		WELVITIXMap back = new WELVITIXMap(saved);
		assertEquals(3, back.getChemicalSample().getAtomsTable().size());
		assertEquals(3, back.getNumberOfFrames());
		int at = 0;
		for (int d = 0; !back.getMapDependents().get(d).getDependentVariableName().equals("xyz_coordinates"); d++) {
			at += back.getMapDependents().get(d).getDependentCount() * back.getMapDependents().get(d).getVecLen();
		}
		for (int f = 0; f < 3; f++) {
			assertEquals(3 * 3 + 1, back.getFrame(f).size());
			assertEquals(5.0, back.getFrame(f).valueAt(at), 1e-6);
			assertEquals(5.96, back.getFrame(f).valueAt(at + 3), 1e-6);
		}
	}

	/** Opening or importing a file. */
	private interface Opening {
		void open() throws Exception;
	}

	/** @return the conformation window that opening a file opens, its notices closed (an error fails) */
	private static Conformation3DChildWindow newWindow(final Workspace ws, final Opening opening) throws Exception {
		final List<MDIChildWindow> before = new ArrayList<MDIChildWindow>();
		SwingUtilities.invokeAndWait(() -> {
			before.addAll(Arrays.asList(ws.getMainFrame().getAllChildWindows()));
			try {
				opening.open();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		final Conformation3DChildWindow[] found = new Conformation3DChildWindow[1];
		final List<String> dialogs = new ArrayList<String>();
		for (int i = 0, end = 100; i < end; i++) {
			Thread.sleep(100);
			end = found[0] == null ? end : Math.min(end, i + 10);
			SwingUtilities.invokeAndWait(() -> {
				for (MDIChildWindow w : ws.getMainFrame().getAllChildWindows()) {
					if (w instanceof Conformation3DChildWindow && !before.contains(w)) {
						found[0] = (Conformation3DChildWindow) w;
					}
				}
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						dialogs.add(((JDialog) w).getTitle());
						w.dispose();
					}
				}
			});
		}
		assertTrue("dialogs " + dialogs, !dialogs.toString().contains("rror"));
		assertNotNull("a conformation window; dialogs " + dialogs, found[0]);
		return found[0];
	}
}
