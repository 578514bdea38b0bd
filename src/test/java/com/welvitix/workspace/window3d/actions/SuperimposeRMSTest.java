package com.welvitix.workspace.window3d.actions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;

import org.junit.Test;

import com.welvitix.chemicalsample.AtomHybrid;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SuperpositionLabel;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * The RMS error of two placed copies of a molecule (the atoms of one, then their
 * partners in the other, picked on the selection stack) and their superposition, through the
 * Analyze menu's actions.
 */
public class SuperimposeRMSTest {

	private static PartRef[] molecule(Atoms atoms, double[] shift, boolean rotate) {
		double[][] xyz = { { 0, 0, 0 }, { 1.5, 0, 0 }, { 2.0, 1.4, 0 }, { 3.5, 1.4, 0.3 } };
		PartRef[] refs = new PartRef[xyz.length];
		for (int i = 0; i < xyz.length; i++) {
			double[] p = xyz[i].clone();
			if (rotate) { // 90 degrees about z
				p = new double[] { -p[1], p[0], p[2] };
			}
			refs[i] = atoms.addAtom(6, new double[] { p[0] + shift[0], p[1] + shift[1], p[2] + shift[2] }, null, 0,
					AtomHybrid.SP3_Hybrid);
		}
		return refs;
	}

	@Test
	public void rmsErrorThenSuperimpose() throws Exception {
		SampleWindow w = new SampleWindow();
		ChemicalSample cs = w.sample();
		Atoms atoms = cs.getAtomsTable();
		PartRef[] a = molecule(atoms, new double[3], false);
		PartRef[] b = molecule(atoms, new double[] { 10, 5, -3 }, true);
		for (int i = 0; i + 1 < a.length; i++) {
			cs.connectAtoms(a[i], a[i + 1], BondType.Single);
			cs.connectAtoms(b[i], b[i + 1], BondType.Single);
		}
		for (PartRef r : a) {
			cs.selectPartRef(r);
		}
		for (PartRef r : b) {
			cs.selectPartRef(r);
		}
		double[] before = atoms.getAtomXYZ(b[2]).clone();
		ActionEvent event = new ActionEvent(this, 0, "rms");

		w.on(new W3DAnalyzeCalculateRMSErrorAction(null, "RMS", "RMS")).performAction(event, cs, w.m_undoManager);
		SuperpositionLabel labels = (SuperpositionLabel) cs.getSamplePart(DataDictionary.SUPERPOSITIONID);
		assertNotNull(labels);
		assertEquals(1, labels.size());
		double sum = 0;
		for (int i = 0; i < a.length; i++) {
			double[] p = atoms.getAtomXYZ(a[i]);
			double[] q = atoms.getAtomXYZ(b[i]);
			sum += (p[0] - q[0]) * (p[0] - q[0]) + (p[1] - q[1]) * (p[1] - q[1]) + (p[2] - q[2]) * (p[2] - q[2]);
		}
		assertEquals("RMS error of the pairs where they are", Math.sqrt(sum / a.length),
				labels.getRMSValue(labels.getPartRef(0)), 1e-9);
		assertArrayEquals("measuring moves nothing", before, atoms.getAtomXYZ(b[2]), 1e-12);

		// the same pairs again, now superimposed
		cs.emptySelection();
		for (PartRef r : a) {
			cs.selectPartRef(r);
		}
		for (PartRef r : b) {
			cs.selectPartRef(r);
		}
		w.on(new W3DAnalyzeSuperimposeAction(null, "SUP", "SUP")).performAction(event, cs, w.m_undoManager);
		double moved = 0;
		for (int i = 0; i < a.length; i++) {
			double[] p = atoms.getAtomXYZ(a[i]);
			double[] q = atoms.getAtomXYZ(b[i]);
			moved = Math.max(moved, Math.abs(p[0] - q[0]) + Math.abs(p[1] - q[1]) + Math.abs(p[2] - q[2]));
		}
		assertTrue("pairs coincide after superposition: " + moved, moved < 1e-6);
	}
}
