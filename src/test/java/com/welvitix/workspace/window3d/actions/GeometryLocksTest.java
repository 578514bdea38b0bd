package com.welvitix.workspace.window3d.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;

import org.junit.Test;

import com.welvitix.chemicalsample.AtomHybrid;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.DistanceLabel;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * Adjust > Lock keeps the value of the selected distance label, Adjust > Repair locks
 * restores it after the atoms moved; locking next to a search label first turns that label
 * into a plain one.
 */
public class GeometryLocksTest {

	@Test
	public void lockedLabelIsRepaired() throws Exception {
		SampleWindow w = new SampleWindow();
		ChemicalSample cs = w.sample();
		Atoms atoms = cs.getAtomsTable();
		PartRef c1 = atoms.addAtom(6, new double[] { 0, 0, 0 }, null, 0, AtomHybrid.SP3_Hybrid);
		PartRef c2 = atoms.addAtom(6, new double[] { 1.54, 0, 0 }, null, 0, AtomHybrid.SP3_Hybrid);
		PartRef o = atoms.addAtom(8, new double[] { 2.0, 1.4, 0 }, null, 0, AtomHybrid.SP3_Hybrid);
		cs.connectAtoms(c1, c2, BondType.Single);
		cs.connectAtoms(c2, o, BondType.Single);
		DistanceLabel labels = cs.getDistanceLabelTable();
		PartRef cc = labels.getOrMakeLabel(new PartRef[] { c1, c2 }, null);
		PartRef search = labels.getOrMakeSearchLabel(new PartRef[] { c2, o }, null, 1.3, 1.6, 4);
		assertTrue(cs.canLockAtoms());

		cs.selectPartRef(cc);
		ActionEvent event = new ActionEvent(this, 0, "lock");
		w.on(new W3DAdjustLockAction(null, "LOCK", "LOCK")).performAction(event, cs, w.m_undoManager);
		assertTrue(labels.isLocked(cc));
		assertFalse(labels.isLocked(search));

		atoms.setAtomXYZ(c2, new double[] { 1.9, 0, 0 });
		w.on(new W3DAdjustRepairLockedGeometryLabelsAction(null, "REPAIR", "REPAIR")).performAction(event, cs, w.m_undoManager);
		assertEquals(1.54, cs.measureDistance(c1, c2), 1e-6);

		// an atom of the search label selected: locking would stop the search
		cs.emptySelection();
		cs.selectPartRef(o);
		assertFalse(cs.canLockAtoms());
		cs.fixLockConflictingSearchLabels();
		assertFalse(labels.isSearchLabel(search));
		assertTrue(cs.canLockAtoms());
	}
}
