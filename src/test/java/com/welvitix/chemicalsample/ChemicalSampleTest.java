package com.welvitix.chemicalsample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;

import com.commonplatform.dataio.CSFReader;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/** Rules of the molecule model: canonical handles, connectivity, selection, deep copies, file round trip. */
public class ChemicalSampleTest {

	/** Builds ethane-like C-C with one hydrogen on each carbon, grouped as one molecule. */
	private static ChemicalSample sample() {
		ChemicalSample cs = new ChemicalSample("test.csf", com.welvitix.CACheFileType.CSF);
		Atoms atoms = cs.getAtomsTable();
		PartRef c1 = atoms.addAtom(6, new double[] { 0, 0, 0 }, null, 0, AtomHybrid.SP3_Hybrid);
		PartRef c2 = atoms.addAtom(6, new double[] { 1.54, 0, 0 }, null, 0, AtomHybrid.SP3_Hybrid);
		PartRef h1 = atoms.addAtom(1, new double[] { -0.5, 0.9, 0 }, null, 0, null);
		PartRef h2 = atoms.addAtom(1, new double[] { 2.0, 0.9, 0.3 }, null, 0, null);
		cs.connectAtoms(c1, c2, BondType.Single);
		cs.connectAtoms(c1, h1, BondType.Single);
		cs.connectAtoms(c2, h2, BondType.Single);
		cs.getGroups().groupAtoms("mol", GroupType.MOLECULE, new PartRefList(atoms.getAllPartRefs()));
		return cs;
	}

	@Test
	public void handlesAndIdsAreCanonical() {
		assertSame(DataDictionary.ATOMID, DataDictionary.getInstance().getTableID("atom"));
		assertSame(PartRef.getPartRef(DataDictionary.ATOMID, 7), PartRef.getPartRef(DataDictionary.ATOMID, 7));
		ChemicalSample cs = sample();
		boolean interned = false;
		for (Object key : cs.getObjectClassKeys()) {
			interned |= key == "atom";
		}
		assertTrue(interned);
		assertSame(GroupType.MOLECULE, cs.getGroups().getGroupType(cs.getGroups().getPartRef(0)));
	}

	@Test
	public void connectivityAndDeletionCascade() {
		ChemicalSample cs = sample();
		Atoms atoms = cs.getAtomsTable();
		PartRef c1 = atoms.getPartRef(0);
		PartRef c2 = atoms.getPartRef(1);
		assertEquals(2, atoms.getBondedAtoms(c1).length);
		PartRef bond = cs.getBondsTable().getBondBetween(c1, c2);
		assertEquals(1.54, cs.getBondsTable().getLength(bond), 1e-9);
		cs.delete(c1);
		assertEquals(3, atoms.size());
		assertEquals(1, cs.getBondsTable().size());
		assertFalse(cs.partExists(bond));
		assertEquals(3, cs.getGroups().getGroupAtoms(cs.getGroups().getPartRef(0)).length);
	}

	@Test
	public void selectionFlagsAndSavedSelection() {
		ChemicalSample cs = sample();
		Atoms atoms = cs.getAtomsTable();
		cs.selectPartRef(atoms.getPartRef(2));
		cs.selectPartRef(atoms.getPartRef(0));
		PartRef[] ordered = cs.getOrderedSelectedPartRefs(DataDictionary.ATOMID, 3);
		assertSame(atoms.getPartRef(2), ordered[0]);
		assertSame(atoms.getPartRef(0), ordered[1]);
		assertNull("padded to the count asked for", ordered[2]);
		SavedSelection saved = cs.saveSelection();
		cs.selectAll();
		assertEquals(4, cs.getSelectedAtomCount());
		cs.restoreSelection(saved);
		assertEquals(2, cs.getSelectedAtomCount());
		cs.flagBondsBetweenFlaggedAtoms(SelFlag.USELECT);
		assertEquals(1, cs.getBondsTable().countSelected(SelFlag.USELECT));
	}

	@Test
	public void deepCopyIsIndependent() {
		ChemicalSample cs = sample();
		ChemicalSample copy = cs.copyAll();
		assertTrue(cs.contentEquals(copy));
		copy.getAtomsTable().moveAtom(copy.getAtomsTable().getPartRef(0), 1, 0, 0);
		assertEquals(0.0, cs.getAtomsTable().getAtomXYZ(0)[0], 0);
		assertFalse(cs.contentEquals(copy));
		assertNotSame(cs.getAtomsTable(), copy.getAtomsTable());
	}

	@Test
	public void pasteMapsOldToNew() {
		ChemicalSample cs = sample();
		ChemicalSample target = new ChemicalSample();
		double x = cs.getAtomsTable().getCenter(cs.getAtomsTable().getAllPartRefs())[0];
		Map<PartRef, PartRef> map = target.paste(null, cs, new double[] { 10, 0, 0 });
		assertEquals(4, target.getAtomCount());
		assertEquals(3, target.getBondCount());
		PartRef g = map.get(cs.getGroups().getPartRef(0));
		assertEquals(4, target.getGroups().getGroupAtoms(g).length);
		assertEquals("moved by the offset", x + 10.0, target.getAtomsTable().getCenter(target.getAtomsTable().getAllPartRefs())[0], 1e-9);
	}

	@Test
	public void geometryIsMeasuredAndAdjusted() {
		ChemicalSample cs = sample();
		Atoms a = cs.getAtomsTable();
		PartRef[] d = { a.getPartRef(2), a.getPartRef(0), a.getPartRef(1), a.getPartRef(3) };
		cs.flagObjectsMovedByThisAtom(SelFlag.TSELECT1, d[0], d[1]);
		cs.adjustGeom(DataDictionary.DIHEDRALID, d, Math.toRadians(60));
		assertEquals(60.0, Math.toDegrees(cs.measureDihedral(d[0], d[1], d[2], d[3])), 1e-6);
		PartRef[] t = { a.getPartRef(2), a.getPartRef(0), a.getPartRef(1) };
		cs.flagObjectsMovedByThisAtom(SelFlag.TSELECT1, t[0], t[1]);
		cs.adjustGeom(DataDictionary.BONDANGLEID, t, Math.toRadians(109.5));
		assertEquals(109.5, Math.toDegrees(cs.measureAngle(t[0], t[1], t[2])), 1e-6);
		DistanceLabel labels = cs.getDistanceLabelTable();
		PartRef l = labels.getOrMakeLabel(new PartRef[] { a.getPartRef(0), a.getPartRef(1) }, null);
		assertSame(l, labels.getLabel(new PartRef[] { a.getPartRef(1), a.getPartRef(0) }));
		labels.adjust(l, 1.40);
		assertEquals(1.40, cs.measureDistance(a.getPartRef(0), a.getPartRef(1)), 1e-9);
	}

	@Test
	public void nativeFileRoundTrip() throws Exception {
		ChemicalSample cs = sample();
		cs.getAtomsTable().setPartialCharge(cs.getAtomsTable().getPartRef(0), -0.25);
		SamplePart user = cs.getOrMakeSamplePart("user_results");
		user.getOrMakeProperty("comment").put(user.addNewPart(), "tab\there");
		StringWriter w = new StringWriter();
		CSFReader.write(cs, w);
		ChemicalSample back = new CSFReader().read(
				new ByteArrayInputStream(w.toString().getBytes(StandardCharsets.UTF_8)), "test.csf", null);
		assertTrue(cs.contentEquals(back));
		assertEquals(-0.25, back.getAtomsTable().getPartialCharge(back.getAtomsTable().getPartRef(0)), 0);
		assertEquals(2, back.getAtomsTable().getBondedAtoms(back.getAtomsTable().getPartRef(0)).length);
		assertNull(back.getSamplePart("crystal"));
		assertEquals("tab\there", back.getSamplePart("user_results").getProperty("comment").getAsString(0));
	}

	/**
	 * A flagged copy keeps the ids of its objects, so the map returned by pasting the copy
	 * finds the copies of the source's own references (the sequence superposition looks up its
	 * probe group this way).
	 */
	@Test
	public void copiedGroupIsFoundAfterPaste() {
		ChemicalSample probe = sample();
		PartRef o = probe.getAtomsTable().addAtom(8, new double[] { 9, 9, 9 }, null, 0, null);
		PartRef h = probe.getAtomsTable().addAtom(1, new double[] { 9.9, 9, 9 }, null, 0, null);
		probe.connectAtoms(o, h, BondType.Single);
		PartRefList water = new PartRefList();
		water.add(o);
		water.add(h);
		PartRef group = probe.getGroups().groupAtoms("w", GroupType.HOH, water);
		probe.clearAllSelectionFlag(SelFlag.TSELECT1);
		probe.getGroups().selectObjectsInGroup(group, SelFlag.TSELECT1, null);
		probe.getGroups().refreshGroupSelectionFlag(SelFlag.TSELECT1);
		ChemicalSample clip = probe.copy(null, SelFlag.TSELECT1);
		assertEquals(2, clip.getAtomCount());

		ChemicalSample target = sample();
		Map<PartRef, PartRef> map = target.pasteAndReturnOldToNewPartRefsMap(clip, null);
		PartRef copied = map.get(group);
		assertTrue("the probe's own group reference finds its copy", copied != null);
		assertEquals(2, target.getGroups().size());
		assertEquals(2, target.getGroups().getGroupAtoms(copied).length);
		assertSame(GroupType.HOH, target.getGroups().getGroupType(copied));
		assertTrue(target.partExists(map.get(o)));
	}
	/**
	 * Copying a molecule into a sample, as the molecule gun, the solvator and the reaction scenes
	 * do: every object is copied whatever the source's flags, the flag marks the copies in the
	 * target (atoms and bonds, not the atoms already there), and the copy lands centred on the
	 * point or with its anchor atom on it; the returned map holds the atoms.
	 */
	@Test
	public void copyIntoCopiesEverythingAndMarksTheCopies() {
		ChemicalSample molecule = sample();
		Atoms src = molecule.getAtomsTable();
		ChemicalSample cs = sample();
		Map<PartRef, PartRef> map = molecule.copyInto(cs, new double[] { 20, 0, 0 }, null, SelFlag.TSELECT3);
		assertEquals(8, cs.getAtomCount());
		assertEquals(6, cs.getBondCount());
		assertEquals(4, map.size());
		PartRef[] marked = cs.getAtomsTable().getSelectedPartRefs(SelFlag.TSELECT3);
		assertEquals(4, marked.length);
		assertEquals(3, cs.getBondsTable().getSelectedPartRefs(SelFlag.TSELECT3).length);
		assertTrue(java.util.Arrays.asList(marked).containsAll(map.values()));
		assertEquals(20.0, cs.getAtomsTable().getCenter(marked)[0], 1e-9);

		PartRef anchor = src.getPartRef(1);
		ChemicalSample scene = new ChemicalSample();
		map = molecule.copyInto(scene, anchor, new double[] { 1.5, 0, 0 }, null);
		assertEquals(4, scene.getAtomCount());
		assertEquals(1.5, scene.getAtomsTable().getAtomXYZ(map.get(anchor))[0], 1e-9);
		assertEquals(0.9, scene.getAtomsTable().getAtomXYZ(map.get(src.getPartRef(3)))[1], 1e-9);
	}
}
