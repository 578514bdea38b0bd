package com.welvitix.chemicalsample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * Molecule gun: the molecule it shoots is grouped on its own (a partial grouping), gets a
 * compound of its own beside the box's molecules of the same kind, and keeps that compound (and
 * the box molecules their groups) through the full regroup the next shot starts with.
 * A full regroup (MD Potential's first step) keeps an unchanged compound, to which its potentials
 * are linked, also when renamed, lets a molecule of its kind grouped on its own join it, and rebuilds
 * a changed one; one kind of molecule makes one compound whatever the order of its atoms.
 */
public class GroupperTest {

	private static void water(ChemicalSample cs, double x) {
		PartRef o = cs.getAtomsTable().addAtom(8, new double[] { x, 0, 0 }, null, 0, null);
		cs.connectAtoms(o, cs.getAtomsTable().addAtom(1, new double[] { x + 0.96, 0, 0 }, null, 0, null), BondType.Single);
	}

	@Test
	public void shotMoleculeKeepsItsOwnCompound() {
		ChemicalSample cs = new ChemicalSample();
		water(cs, 0);
		water(cs, 5);
		new Groupper(cs).groupAtoms();
		Supergroups sgs = cs.getSupergroups();
		Groups groups = cs.getGroups();
		assertEquals(1, sgs.size());
		PartRef boxMolecule = groups.getAllGroupsOfType(GroupType.MOLECULE)[0];

		water(cs, 10);
		new Groupper(cs, true).groupAtoms();
		PartRef shot = cs.getConnectorsTable().getOnlyConnectedObjectOfType(cs.getAtomsTable().getPartRef(4),
				DataDictionary.MOLGROUPID);
		PartRef gun = sgs.getSupergroup(shot);
		assertNotSame(sgs.getSupergroup(boxMolecule), gun);
		((GunMoleculeInfoPart) cs.getOrMakeSamplePart(DataDictionary.GUNMOLECULEINFOID)).addInfo(new GunMoleculeInfo(0, 180, 0, 298, 1, 1), gun);

		new Groupper(cs).groupAtoms();
		assertEquals(3, groups.getAllGroupsOfType(GroupType.MOLECULE).length);
		assertSame(gun, sgs.getSupergroup(shot));
		assertEquals(1, sgs.getMembers(gun).length);
		assertEquals(2, sgs.size());
		assertEquals(2, sgs.getMembers(sgs.getSupergroup(boxMolecule)).length);
	}

	@Test
	public void regroupKeepsAnUnchangedCompoundOnly() {
		ChemicalSample cs = new ChemicalSample();
		water(cs, 0);
		water(cs, 5);
		new Groupper(cs).groupAtoms();
		Supergroups sgs = cs.getSupergroups();
		PartRef compound = sgs.getPartRef(0);

		water(cs, 10);
		new Groupper(cs, true).groupAtoms();
		assertEquals("a molecule grouped on its own (as an inserted file's)", 2, sgs.size());
		new Groupper(cs).groupAtoms();
		assertEquals(1, sgs.size());
		assertSame(compound, sgs.getPartRef(0));
		assertEquals(3, sgs.getMembers(compound).length);

		sgs.setName(compound, "water");
		new Groupper(cs).groupAtoms();
		assertSame("a compound renamed in the Model Explorer", compound, sgs.getPartRef(0));
		assertEquals("water", sgs.getName(compound));

		for (int i = 0; i < 6; i += 2) {
			cs.getAtomsTable().setAtomicNumber(cs.getAtomsTable().getPartRef(i), 16);
		}
		new Groupper(cs).groupAtoms();
		assertEquals(1, sgs.size());
		assertTrue(!compound.equals(sgs.getPartRef(0)));
		assertEquals("HS", sgs.getName(sgs.getPartRef(0)));
	}

	/** A molecule edited like one before it, but standing earlier in the table, joins that one's compound. */
	@Test
	public void moleculesEditedAlikeJoinTheCompoundKeptForTheirKind() {
		ChemicalSample cs = new ChemicalSample();
		water(cs, 0);
		water(cs, 5);
		water(cs, 10);
		new Groupper(cs).groupAtoms();
		Atoms a = cs.getAtomsTable();
		a.setAtomicNumber(a.getPartRef(4), 16);
		new Groupper(cs).groupAtoms();
		Supergroups sgs = cs.getSupergroups();
		PartRef edited = sgs.getSupergroup(cs.getConnectorsTable().getOnlyConnectedObjectOfType(a.getPartRef(4),
				DataDictionary.MOLGROUPID));
		a.setMEMDAtomType(a.getPartRef(4), com.welvitix.chemicalsample.atomtype.MDAtomType.forCode("S_3"));

		a.setAtomicNumber(a.getPartRef(0), 16);
		new Groupper(cs).groupAtoms();
		assertEquals(2, sgs.size());
		assertSame(edited, sgs.getSupergroup(cs.getConnectorsTable().getOnlyConnectedObjectOfType(a.getPartRef(0),
				DataDictionary.MOLGROUPID)));
		assertEquals("S_3", a.toMEMDString(a.getPartRef(0)));
		new Groupper(cs).groupAtoms();
		assertEquals(2, sgs.size());
		assertTrue(java.util.Arrays.asList(sgs.getAllPartRefs()).contains(edited));
	}

	/** Two ethyl methyl ether molecules whose atoms and bonds come in opposite orders make one compound. */
	@Test
	public void oneKindOfMoleculeIsOneCompoundWhateverItsAtomOrder() {
		// decalin: C0-C1 the shared bond of two six-rings; its atoms and bonds in five orders
		int[][] ring = { { 0, 1 }, { 0, 2 }, { 2, 3 }, { 3, 4 }, { 4, 5 }, { 5, 1 }, { 1, 6 }, { 6, 7 }, { 7, 8 },
				{ 8, 9 }, { 9, 0 } };
		ChemicalSample cs = new ChemicalSample();
		java.util.Random random = new java.util.Random(7);
		for (int m = 0; m < 5; m++) {
			java.util.List<int[]> bonds = new java.util.ArrayList<>(java.util.Arrays.asList(ring));
			for (int c = 0, h = 10; c < 10; c++) {
				for (int k = c < 2 ? 1 : 2; k > 0; k--) {
					bonds.add(new int[] { c, h++ });
				}
			}
			java.util.List<Integer> order = new java.util.ArrayList<>();
			for (int i = 0; i < 28; i++) {
				order.add(i);
			}
			java.util.Collections.shuffle(order, random);
			java.util.Collections.shuffle(bonds, random);
			PartRef[] atoms = new PartRef[28];
			for (int i : order) {
				atoms[i] = cs.getAtomsTable().addAtom(i < 10 ? 6 : 1, new double[] { i, 10 * m, 0 }, null, 0, null);
			}
			for (int[] bond : bonds) {
				cs.connectAtoms(atoms[bond[0]], atoms[bond[1]], BondType.Single);
			}
		}
		assertTrue(new Groupper(cs).groupAtoms());
		assertEquals(1, cs.getSupergroups().size());
		assertEquals("C10H18", cs.getSupergroups().getName(cs.getSupergroups().getPartRef(0)));
	}
}
