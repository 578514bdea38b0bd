package com.welvitix.chemicalsample.subsearch;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.welvitix.chemicalsample.subsearch.helpers.Vector3D;

/** Substructure search on small graphs. */
public class MoleculeTest {

	private static Molecule chain(String... types) {
		Molecule m = new Molecule();
		Atom prev = null;
		for (String t : types) {
			Atom a = new Atom(null, m, new Vector3D.D(), t, null, 0, 0);
			m.addAtom(a);
			if (prev != null) {
				m.addBond(new Bond(null, prev, a, Bond.Type.SINGLE, Bond.Stereo.NONE));
			}
			prev = a;
		}
		return m;
	}

	@Test
	public void wildcardAngleIsFoundInBothDirections() {
		Molecule query = chain("*", "*", "*");
		Molecule butane = chain("C", "C", "C", "C");
		int hits = query.searchIn(butane, null, Molecule.SearchMode.ATOMS_ORDERED,
				new Molecule.SearchFlags[] { Molecule.SearchFlags.SAVE_RESULTS });
		assertEquals(4, hits);
		assertEquals(4, query.getAtomResults().size());
	}

	@Test
	public void typesAndBondOrdersRestrictMatches() {
		Molecule target = chain("C", "O", "C", "N");
		Molecule co = chain("C", "O");
		assertEquals(2, co.searchIn(target, null, Molecule.SearchMode.ATOMS_ORDERED, new Molecule.SearchFlags[0]));
		Molecule q = new Molecule();
		Atom c = new Atom(null, q, null, "C", null, 0, 0), n = new Atom(null, q, null, "N", null, 0, 0);
		q.addAtom(c);
		q.addAtom(n);
		q.addBond(new Bond(null, c, n, Bond.Type.DOUBLE, Bond.Stereo.NONE));
		assertEquals(0, q.searchIn(target, null, Molecule.SearchMode.ATOMS_ORDERED, null));
		assertEquals(1, q.searchIn(target, null, Molecule.SearchMode.ATOMS_ORDERED,
				new Molecule.SearchFlags[] { Molecule.SearchFlags.IGNORE_BOND_ORDER }));
	}
}
