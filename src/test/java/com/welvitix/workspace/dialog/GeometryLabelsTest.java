package com.welvitix.workspace.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.welvitix.chemicalsample.AtomHybrid;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.DihedralLabel;
import com.welvitix.chemicalsample.DistanceLabel;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.ChemicalSampleView;

/**
 * Adjust > Atom distance on two selected atoms sets the distance (moving the second
 * atom's side), and defines a locked distance label showing the new value; Adjust > Dihedral
 * on a selected bond turns the second atom's side of it whole; a dihedral label selected alone
 * (as a double-click in the Model Explorer leaves it) can be adjusted through its dialog.
 */
public class GeometryLabelsTest {

	private static ChemicalSampleChildWindow newWindow() {
		ChemicalSampleDocument document = new ChemicalSampleDocument();
		document.createNew();
		return new ChemicalSampleChildWindow(new ChemicalSampleView(document), null);
	}

	@Test
	public void adjustDistanceDefinesALockedLabel() {
		ChemicalSampleChildWindow window = newWindow();
		ChemicalSample cs = window.getChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		PartRef c1 = atoms.addAtom(6, new double[] { 0, 0, 0 }, null, 0, AtomHybrid.SP3_Hybrid);
		PartRef c2 = atoms.addAtom(6, new double[] { 1.54, 0, 0 }, null, 0, AtomHybrid.SP3_Hybrid);
		PartRef o = atoms.addAtom(8, new double[] { 2.0, 1.4, 0 }, null, 0, AtomHybrid.SP3_Hybrid);
		cs.connectAtoms(c1, c2, BondType.Single);
		cs.connectAtoms(c2, o, BondType.Single);
		cs.selectPartRef(c1);
		cs.selectPartRef(c2);

		AdjustDistanceDialog dialog = new AdjustDistanceDialog(window, cs);
		assertEquals(1.54, dialog.getMeasurement(), 1e-9);
		dialog.setMeasurement(2.0);
		// as the user clicks: define the label, then lock it
		dialog.m_defineCheckBox.doClick();
		dialog.m_lock.doClick();
		assertTrue(dialog.doApply());
		dialog.dispose();

		assertEquals(2.0, cs.measureDistance(c1, c2), 1e-6);
		assertEquals("the bond C2-O keeps its length", Math.hypot(0.46, 1.4), cs.measureDistance(c2, o), 1e-6);
		DistanceLabel labels = (DistanceLabel) cs.getSamplePart(DataDictionary.ATOMDISTANCEID);
		PartRef label = labels.getLabel(new PartRef[] { c1, c2 });
		assertNotNull(label);
		assertTrue(labels.isLocked(label));
		assertFalse(labels.isSearchLabel(label));
		assertEquals(2.0, labels.measureValue(label), 1e-6);
	}

	@Test
	public void adjustDihedralOnABondKeepsTheAngles() {
		ChemicalSampleChildWindow window = newWindow();
		ChemicalSample cs = window.getChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		PartRef c1 = atoms.addAtom(6, new double[] { 0, 0, 0 }, null, 0, AtomHybrid.SP3_Hybrid);
		PartRef c2 = atoms.addAtom(6, new double[] { 1.54, 0, 0 }, null, 0, AtomHybrid.SP3_Hybrid);
		PartRef o = atoms.addAtom(8, new double[] { 2.0, 1.4, 0 }, null, 0, AtomHybrid.SP3_Hybrid);
		PartRef h1 = atoms.addAtom(1, new double[] { -0.5, 0.9, 0 }, null, 0, null);
		PartRef h2 = atoms.addAtom(1, new double[] { -0.5, -0.5, 0.8 }, null, 0, null);
		cs.selectPartRef(cs.connectAtoms(c1, c2, BondType.Single));
		cs.connectAtoms(c2, o, BondType.Single);
		cs.connectAtoms(c1, h1, BondType.Single);
		cs.connectAtoms(c1, h2, BondType.Single);
		double hch = cs.measureAngle(h1, c1, h2);

		AdjustDihedralDialog dialog = new AdjustDihedralDialog(window, cs);
		dialog.setMeasurement(60.0);
		assertTrue(dialog.doApply());
		dialog.dispose();

		PartRef[] d = dialog.m_atomPartRefs;
		assertEquals(60.0, Math.toDegrees(cs.measureDihedral(d[0], d[1], d[2], d[3])), 1e-6);
		assertEquals("H-C-H turns whole", hch, cs.measureAngle(h1, c1, h2), 1e-9);
	}

	@Test
	public void adjustDihedralOfASelectedLabel() {
		ChemicalSampleChildWindow window = newWindow();
		ChemicalSample cs = window.getChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		PartRef c1 = atoms.addAtom(6, new double[] { 0, 0, 0 }, null, 0, AtomHybrid.SP3_Hybrid);
		PartRef c2 = atoms.addAtom(6, new double[] { 1.54, 0, 0 }, null, 0, AtomHybrid.SP3_Hybrid);
		PartRef c3 = atoms.addAtom(6, new double[] { 2.05, 1.45, 0 }, null, 0, AtomHybrid.SP3_Hybrid);
		PartRef c4 = atoms.addAtom(6, new double[] { 3.59, 1.45, 0 }, null, 0, AtomHybrid.SP3_Hybrid);
		cs.connectAtoms(c1, c2, BondType.Single);
		cs.connectAtoms(c2, c3, BondType.Single);
		cs.connectAtoms(c3, c4, BondType.Single);
		DihedralLabel labels = (DihedralLabel) cs.getOrMakeSamplePart(DataDictionary.DIHEDRALID);
		PartRef label = labels.getOrMakeLabel(new PartRef[] { c1, c2, c3, c4 }, null);
		cs.selectPartRef(label);
		double angle = cs.measureAngle(c2, c3, c4);

		// Workspace.editPartRef and the Adjust menus open the dialog only when this holds
		assertTrue(cs.canAdjustMolGeometry(DataDictionary.DIHEDRALID));
		AdjustDihedralDialog dialog = new AdjustDihedralDialog(window, cs);
		assertEquals(180.0, Math.abs(dialog.getMeasurement()), 1e-6);
		dialog.setMeasurement(60.0);
		assertTrue(dialog.doApply());
		dialog.dispose();

		assertEquals(60.0, Math.toDegrees(cs.measureDihedral(c1, c2, c3, c4)), 1e-6);
		assertEquals(angle, cs.measureAngle(c2, c3, c4), 1e-9);
	}
}
