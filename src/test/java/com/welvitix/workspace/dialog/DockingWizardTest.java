package com.welvitix.workspace.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.TestWorkspace;

/**
 * Job 38: Action &gt; Protein &gt; Docking wizard. The action keeps a copy of the sample for
 * undo, then the wizard selects every atom to size the first docking box around the user's
 * selection: the box holds the selected atoms, and the copy kept for undo still has the user's
 * selection and coordinates.
 */
public class DockingWizardTest {

	@BeforeClass
	public static void application() throws Exception {
		TestWorkspace.setUp();
	}

	@Test(timeout = 60000)
	public void initialBoxAroundTheSelection() throws Exception {
		ChemicalSample cs = new ChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		PartRef[] site = new PartRef[4];
		for (int i = 0; i < 20; i++) {
			PartRef a = atoms.addAtom(6, new double[] { 1.5 * (i % 5), 1.5 * (i / 5), 0.3 * i }, null, 0, null);
			if (i < 4) {
				site[i] = a;
			}
		}
		cs.selectPartRefs(site);
		// W3DActionDockingWizardAction.performAction
		ChemicalSample copyForUndo = CACheUndoManager.copyAll(cs);
		final DockingWizardDialog[] wizard = new DockingWizardDialog[1];
		SwingUtilities.invokeAndWait(() -> wizard[0] = new DockingWizardDialog(null, cs));
		assertEquals("the wizard works on every atom", 20, cs.getSelectedAtoms().size());
		assertEquals("the copy keeps the user's selection", 4, copyForUndo.getSelectedAtoms().size());
		double[] center = new double[3];
		double[] size = new double[3];
		// the box the wizard's complex page makes around selected atoms
		assertTrue(new DefineComplexPanel(wizard[0], null, cs).calculateDockingBox(atoms, site, center, size));
		assertEquals(2.25, center[0], 0.01);
		assertTrue(size[0] >= 4.5);
	}
}
