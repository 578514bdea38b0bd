package com.welvitix.workspace.window3d.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.event.ActionEvent;

import org.junit.Test;

import com.welvitix.chemicalsample.AtomHybrid;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * Action > Form bond joins the two selected atoms (then beautifies), Edit > Connect
 * atoms does the same without beautifying; Edit > Mirror reflects the model through the screen
 * plane and is undone.
 */
public class AssembleMoleculesTest {

	@Test
	public void formBondsThenMirrorAndUndo() throws Exception {
		SampleWindow w = new SampleWindow();
		ChemicalSample cs = w.sample();
		Atoms atoms = cs.getAtomsTable();
		PartRef c1 = atoms.addAtom(6, new double[] { 0, 0, 0 }, null, 0, AtomHybrid.SP3_Hybrid);
		PartRef c2 = atoms.addAtom(6, new double[] { 1.53, 0, 0.2 }, null, 0, AtomHybrid.SP3_Hybrid);
		PartRef o = atoms.addAtom(8, new double[] { 2.0, 1.35, 0.6 }, null, 0, AtomHybrid.SP3_Hybrid);
		ActionEvent event = new ActionEvent(this, 0, "edit");

		cs.selectPartRef(c1);
		cs.selectPartRef(c2);
		w.on(new W3DActionFormBondAction(null, "FORM_BOND", "FORM_BOND")).performAction(event, cs, w.m_undoManager);
		assertNotNull(cs.getBondsTable().getBondBetween(c1, c2));
		cs.emptySelection();
		cs.selectPartRef(c2);
		cs.selectPartRef(o);
		w.on(new W3DEditConnectAtomsAction(null, "CONNECT", null, null, "CONNECT", 'K')).performAction(event, cs,
				w.m_undoManager);
		assertNotNull(cs.getBondsTable().getBondBetween(c2, o));

		double[] before = atoms.getAtomXYZ(o).clone();
		double centerZ = atoms.getCenter(atoms.getAllPartRefs())[2];
		cs.emptySelection();
		w.on(new W3DEditMirrorAction(null, "MIRROR", "MIRROR", 'M')).performAction(event, cs, w.m_undoManager);
		double[] after = cs.getAtomsTable().getAtomXYZ(o);
		assertEquals(before[0], after[0], 1e-9);
		assertEquals(2 * centerZ - before[2], after[2], 1e-9);

		w.m_edits.get(w.m_edits.size() - 1).undo();
		assertEquals(before[2], w.sample().getAtomsTable().getAtomXYZ(o)[2], 1e-9);
	}

	/** Edit > Fuse atoms: the second selected atom goes, its bonds pass to the first. */
	@Test
	public void fuseTwoSelectedAtoms() throws Exception {
		SampleWindow w = new SampleWindow();
		ChemicalSample cs = w.sample();
		Atoms atoms = cs.getAtomsTable();
		PartRef c1 = atoms.addAtom(6, new double[] { 0, 0, 0 }, null, 0, AtomHybrid.SP3_Hybrid);
		PartRef c2 = atoms.addAtom(6, new double[] { 1.53, 0, 0 }, null, 0, AtomHybrid.SP3_Hybrid);
		PartRef c3 = atoms.addAtom(6, new double[] { 1.6, 0.1, 0 }, null, 0, AtomHybrid.SP3_Hybrid);
		PartRef o = atoms.addAtom(8, new double[] { 2.1, 1.4, 0 }, null, 0, AtomHybrid.SP3_Hybrid);
		cs.connectAtoms(c1, c2, com.welvitix.chemicalsample.BondType.Single);
		cs.connectAtoms(c3, o, com.welvitix.chemicalsample.BondType.Single);
		cs.selectPartRef(c2);
		cs.selectPartRef(c3);
		w.on(new W3DEditFuseAtomsAction(null, "EDIT_FUSEATOMS", "EDIT_FUSEATOMS_TOOLTIP")).performAction(new ActionEvent(this, 0, "fuse"), cs,
				w.m_undoManager);
		assertEquals(false, cs.partExists(c3));
		assertNotNull(cs.getBondsTable().getBondBetween(c2, o));
		assertNotNull(cs.getBondsTable().getBondBetween(c1, c2));
	}
}
