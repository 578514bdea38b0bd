package com.welvitix.workspace.window3d.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.StartedWorkspace;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.dialog.SolvateMoleculeDialog;

/**
 * Action &gt; Solvate Molecule on ethanol as opened (nothing selected), OK on the dialog's
 * defaults (the predefined water box, solvent within 1.4 A deleted): the solute sits at the centre
 * of the box, and the water molecules that came within 1.4 A of it are gone, whole.
 */
public class SolvateMoleculeTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@Test(timeout = 180000)
	public void soluteIsCentredAndTheWaterNearItRemoved() throws Exception {
		final Workspace ws = StartedWorkspace.get();
		final Workspace3DChildWindow window = DepictionControlTest.openSample(ws, m_temp.newFolder("Solvate"), "ethanol.csf");
		final List<PartRef> solute = Arrays.asList(window.getChemicalSample().getAtomsTable().getAllPartRefs());
		solvateOnDefaults(ws, window);

		ChemicalSample cs = window.getChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		MDBox box = cs.getMDBox();
		double[] centre = box.toCartesian(new double[] { 0.5, 0.5, 0.5 });
		double[] c = atoms.getCenterOfMass(solute.toArray(new PartRef[0]));
		for (int k = 0; k < 3; k++) {
			assertEquals("solute at the box centre", centre[k], c[k], 1e-6);
		}
		int water = atoms.size() - solute.size();
		assertTrue("water around it: " + water, water > 300 && water % 3 == 0);
		assertEquals("whole water molecules", 8 + 2 * water / 3, cs.getBondCount());
		for (PartRef a : atoms.getAllPartRefs()) {
			for (PartRef s : solute) {
				assertTrue(solute.contains(a) || cs.measureDistance(a, s) > 1.4);
			}
		}
	}

	/**
	 * A sample with its own MD box (20 A, more than two 9.32 A tiles of the water box) is
	 * filled throughout, about 20^3 x 27 / 809.6 = 267 waters less the few near the solute.
	 */
	@Test(timeout = 180000)
	public void waterFillsTheSamplesOwnMDBox() throws Exception {
		final Workspace ws = StartedWorkspace.get();
		final Workspace3DChildWindow window = DepictionControlTest.openSample(ws, m_temp.newFolder("SolvateBox"), "ethanol.csf");
		final ChemicalSample cs = window.getChemicalSample();
		SwingUtilities.invokeAndWait(() -> {
			double[] c = cs.getAtomsTable().getCenter(cs.getAtomsTable().getAllPartRefs());
			cs.getMDBoxPart().setBox(new MDBox(new double[] { c[0] - 10, c[1] - 10, c[2] - 10 }, true, 20, 20, 20, 90, 90, 90));
			cs.setIsModified(false);
		});
		solvateOnDefaults(ws, window);

		int water = (cs.getAtomsTable().size() - 9) / 3;
		assertTrue("waters in the box: " + water, water > 240);
	}

	/**
	 * Runs the action on the window, selected in the same event as the action, so that a late focus
	 * change cannot make the previous test's solvated (modified) window the active one first.
	 */
	private static void solvateOnDefaults(Workspace ws, final Workspace3DChildWindow window) throws Exception {
		final W3DActionSolvateMoleculeAction action = new W3DActionSolvateMoleculeAction(ws.getMainFrame(), "SOLVATE_MOLECULE",
				"SOLVATE_MOLECULE");
		final boolean[] done = { false };
		SwingUtilities.invokeLater(() -> {
			try {
				window.setSelected(true);
			} catch (java.beans.PropertyVetoException e) {
				throw new IllegalStateException(e);
			}
			action.actionPerformed(new ActionEvent(action, ActionEvent.ACTION_PERFORMED, ""));
			done[0] = true;
		});
		final boolean[] ok = { false };
		for (int i = 0; i < 1500 && !done[0]; i++) {
			Thread.sleep(100);
			if (!ok[0]) {
				SwingUtilities.invokeAndWait(() -> {
					for (Window w : Window.getWindows()) {
						if (w instanceof SolvateMoleculeDialog && w.isShowing()) {
							((AbstractButton) ((SolvateMoleculeDialog) w).getRootPane().getDefaultButton()).doClick();
							ok[0] = true;
						}
					}
				});
			}
		}
		final StringBuilder shown = new StringBuilder();
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof Dialog && w.isShowing()) {
					shown.append(" [").append(((Dialog) w).getTitle()).append(']');
				}
			}
		});
		assertTrue("the solvation ended; dialogs shown:" + shown, done[0]);
	}
}
