package com.welvitix.workspace.conformation3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.swing.JDialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.WELVITIXMap;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.chemicalsample.AtomHybrid;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MapDependent;
import com.welvitix.chemicalsample.MapFrame;
import com.welvitix.chemicalsample.MapIndependentVariable;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.procedure.WELVITIXMapMovieType;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.workspace.StartedWorkspace;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.conformationanalysis.actions.C3DFileSaveCurrentStructureAsAction;

/**
 * Job 49: a map of frames (a C=O pair whose oxygen moves, with an energy) opened through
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
}
