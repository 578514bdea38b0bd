package com.welvitix.workspace.window3d.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.modelbuilders.ModelBuilder;
import com.welvitix.workspace.StartedWorkspace;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.WorkspaceMainFrame;

/**
 * The docking result: Analyze &gt; Docking result on a docked complex (an active site and
 * a ligand group) shows the site as thin cylinders around the selected ligand, and undo gives
 * the look from before back.
 */
public class DockingResultTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@Test(timeout = 120000)
	public void dockingResultAndUndo() throws Exception {
		final Workspace ws = StartedWorkspace.get();
		ChemicalSample cs = new ChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		double[][] site = { { 3.0, 0, 0 }, { -3.0, 0, 0 }, { 0, 3.0, 0 }, { 0, -3.0, 0.2 } };
		for (double[] p : site) {
			PartRef c = atoms.addAtom(6, p, null, 0, null);
			cs.connectAtoms(c, atoms.addAtom(1, new double[] { p[0] * 1.35, p[1] * 1.35, p[2] + 0.1 }, null, 0, null),
					BondType.Single);
		}
		PartRefList ligand = new PartRefList();
		PartRef o = atoms.addAtom(8, new double[] { 0.1, 0, 0.3 }, null, 0, null);
		PartRef h = atoms.addAtom(1, new double[] { 1.0, 0.2, 0.4 }, null, 0, null);
		cs.connectAtoms(o, h, BondType.Single);
		ligand.add(o);
		ligand.add(h);
		cs.getGroups().groupAtoms("Ligand", GroupType.LIG, ligand);
		File project = m_temp.newFolder("Docked");
		File file = ModelBuilder.saveSample(cs, null, "complex");
		File sample = new File(project, "complex.csf");
		assertTrue(file.renameTo(sample));

		final WorkspaceMainFrame frame = ws.getMainFrame();
		SwingUtilities.invokeAndWait(() -> {
			ProjectExplorer.getInstance().displayProject(project);
			try {
				ws.openChemicalSampleInThread(sample.getAbsolutePath());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		final Workspace3DChildWindow[] found = new Workspace3DChildWindow[1];
		for (int i = 0; i < 100 && found[0] == null; i++) {
			SwingUtilities.invokeAndWait(() -> {
				for (MDIChildWindow w : frame.getAllChildWindows()) {
					if (w instanceof Workspace3DChildWindow && w.isVisible()
							&& sample.getAbsolutePath().equals(((Workspace3DChildWindow) w).getChemicalSample().getPath())) {
						found[0] = (Workspace3DChildWindow) w;
					}
				}
			});
			Thread.sleep(100);
		}
		Workspace3DChildWindow window = found[0];
		assertNotNull("a 3D window on the complex", window);
		SwingUtilities.invokeAndWait(() -> {
			try {
				window.setSelected(true);
			} catch (java.beans.PropertyVetoException e) {
				throw new IllegalStateException(e);
			}
			ChemicalSample shown = window.getChemicalSample();
			double before = shown.getBondAttributes(window.getWindowPartRef()).getScaleFactor();
			new W3DAnalyzeDockingResultAction(frame, "ANALYZE_DOCKING", "ANALYZE_DOCKING_TOOLTIP")
					.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "docking"));
			ChemicalSample after = window.getChemicalSample();
			assertEquals("the ligand is selected", 2, after.getSelectedAtoms().size());
			assertEquals("thin active site bonds", 0.05, after.getBondAttributes(window.getWindowPartRef()).getScaleFactor(), 1e-9);
			assertTrue(Workspace.getInstance().getUndoManager().canUndo());
			Workspace.getInstance().getUndoManager().undo();
			assertEquals(before, window.getChemicalSample().getBondAttributes(window.getWindowPartRef()).getScaleFactor(), 1e-9);
		});
	}
}
