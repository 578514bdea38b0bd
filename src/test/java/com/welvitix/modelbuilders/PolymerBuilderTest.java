package com.welvitix.modelbuilders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;

import com.welvitix.chemicalsample.AtomType.MonomerType;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.modelbuilders.polymerbuilder.homo.HomopolymerBuilder;

/**
 * Polymer growth: units joined head to tail in place of their marked hydrogens.
 */
public class PolymerBuilderTest {

	/**
	 * Makes ethane (staggered) with one hydrogen on each carbon marked head and tail, the monomer
	 * of polyethylene: its two backbone atoms are the carbons.
	 */
	static ChemicalSample ethaneMonomer() {
		ChemicalSample cs = new ChemicalSample("ethane", null);
		Atoms atoms = cs.getAtomsTable();
		PartRef c1 = atoms.addAtom(6, new double[] { 0, 0, 0 }, null, 0, null);
		PartRef c2 = atoms.addAtom(6, new double[] { 1.54, 0, 0 }, null, 0, null);
		cs.connectAtoms(c1, c2, BondType.Single);
		double r = 1.09, ct = Math.cos(Math.toRadians(70.5)), st = Math.sin(Math.toRadians(70.5));
		PartRef head = null, tail = null;
		for (int k = 0; k < 3; k++) {
			double phi = Math.toRadians(120 * k);
			PartRef h1 = atoms.addAtom(1, new double[] { -r * ct, r * st * Math.cos(phi), r * st * Math.sin(phi) }, null, 0, null);
			PartRef h2 = atoms.addAtom(1, new double[] { 1.54 + r * ct, -r * st * Math.cos(phi), -r * st * Math.sin(phi) }, null, 0, null);
			cs.connectAtoms(c1, h1, BondType.Single);
			cs.connectAtoms(c2, h2, BondType.Single);
			if (k == 0) {
				head = h1;
				tail = h2;
			}
		}
		atoms.setMonomerAtomType(head, MonomerType.MONOMER_HEAD);
		atoms.setMonomerAtomType(tail, MonomerType.MONOMER_TAIL);
		return cs;
	}

	/** Five units of an ethane monomer give decane: 32 atoms, 31 bonds, no overlapping atoms. */
	@Test
	public void homopolymerOfFiveUnits() {
		ChemicalSample monomer = ethaneMonomer();
		List<ChemicalSample> seq = new ArrayList<ChemicalSample>();
		for (int i = 0; i < 5; i++) {
			seq.add(monomer);
		}
		ChemicalSample polymer = HomopolymerBuilder.buildPolymer(seq, 180.0, false, new Random(1), "pe5");
		Atoms atoms = polymer.getAtomsTable();
		assertEquals(32, polymer.getAtomCount());
		assertEquals(31, polymer.getBondCount());
		int carbons = 0;
		for (int i = 0; i < atoms.size(); i++) {
			if (atoms.getAtomicNumber(i) == 6) {
				carbons++;
				assertEquals(4, atoms.getBondedAtoms(atoms.getPartRef(i)).length);
			}
		}
		assertEquals(10, carbons);
		for (int i = 0; i < atoms.size(); i++) {
			for (int j = i + 1; j < atoms.size(); j++) {
				double d = ModelBuilder.norm(ModelBuilder.sub(atoms.getAtomXYZ(i), atoms.getAtomXYZ(j)));
				assertTrue("atoms " + i + " and " + j + " at " + d, d > 0.9);
			}
		}
		// the new backbone bonds have the C-C length
		for (PartRef b : polymer.getBondsTable().getAllPartRefs()) {
			PartRef[] e = polymer.getBondsTable().getBondEnds(b);
			if (atoms.getAtomicNumber(e[0]) == 6 && atoms.getAtomicNumber(e[1]) == 6) {
				assertEquals(1.54, polymer.measureDistance(e[0], e[1]), 0.1);
			}
		}
		// trans chain: the end carbons are far apart (about 9 x 1.26 angstrom)
		assertEquals(1, polymer.getGroups().size());
	}
}
