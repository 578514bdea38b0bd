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
		// all-trans chain: the end carbons are 9 x 1.26 angstrom apart
		double farthest = 0;
		for (int i = 0; i < atoms.size(); i++) {
			for (int j = 0; j < atoms.size(); j++) {
				if (atoms.getAtomicNumber(i) == 6 && atoms.getAtomicNumber(j) == 6) {
					farthest = Math.max(farthest, ModelBuilder.norm(ModelBuilder.sub(atoms.getAtomXYZ(i), atoms.getAtomXYZ(j))));
				}
			}
		}
		assertEquals(9 * 1.54 * Math.sin(Math.toRadians(109.47 / 2)), farthest, 0.3);
		assertEquals(1, polymer.getGroups().size());
	}

	/** Ethanol with a hydrogen of C0 marked head and one of C1 marked tail, as a user marks it. */
	static ChemicalSample ethanol() {
		ChemicalSample cs = com.commonplatform.dataio.MoleculeIO.createChemicalSample("install/StartupProject/ethanol.csf");
		cs.getAtomsTable().setMonomerAtomType(cs.getAtomsTable().getPartRef(3), MonomerType.MONOMER_HEAD);
		cs.getAtomsTable().setMonomerAtomType(cs.getAtomsTable().getPartRef(6), MonomerType.MONOMER_TAIL);
		return cs;
	}

	/** Staggered propane, a hydrogen of each end carbon marked head (atom head, 3 to 5) and tail. */
	static ChemicalSample propane(int head) {
		double[][] xyz = { { 0, 0, 0 }, { 1.53, 0, 0 }, { 2.04, 1.443, 0 }, { -.363, -1.028, 0 }, { -.363, .514, .89 },
				{ -.363, .514, -.89 }, { 1.894, -.514, .89 }, { 1.894, -.514, -.89 }, { 3.13, 1.443, 0 }, { 1.677, 1.956, -.89 },
				{ 1.677, 1.956, .89 } };
		int[] to = { -1, 0, 1, 0, 0, 0, 1, 1, 2, 2, 2 };
		ChemicalSample cs = new ChemicalSample("propane", null);
		Atoms atoms = cs.getAtomsTable();
		for (int i = 0; i < xyz.length; i++) {
			PartRef a = atoms.addAtom(i < 3 ? 6 : 1, xyz[i], null, 0, null);
			if (i > 0) {
				cs.connectAtoms(atoms.getPartRef(to[i]), a, BondType.Single);
			}
		}
		atoms.setMonomerAtomType(atoms.getPartRef(head), MonomerType.MONOMER_HEAD);
		atoms.setMonomerAtomType(atoms.getPartRef(8), MonomerType.MONOMER_TAIL);
		return cs;
	}

	/** Returns the atoms on the shortest path from one atom to another, both included. */
	static List<PartRef> path(Atoms atoms, PartRef from, PartRef to) {
		java.util.Map<PartRef, PartRef> previous = new java.util.HashMap<PartRef, PartRef>();
		java.util.ArrayDeque<PartRef> queue = new java.util.ArrayDeque<PartRef>(java.util.Arrays.asList(from));
		previous.put(from, null);
		while (!queue.isEmpty()) {
			for (PartRef n : atoms.getBondedAtoms(queue.peek())) {
				if (!previous.containsKey(n)) {
					previous.put(n, queue.peek());
					queue.add(n);
				}
			}
			queue.poll();
		}
		List<PartRef> path = new ArrayList<PartRef>();
		for (PartRef a = to; a != null; a = previous.get(a)) {
			path.add(0, a);
		}
		return path;
	}

	/**
	 * Ethanol and propane units at 180, 60 and -90: at each new bond the program's dihedral on the
	 * backbone (head to tail) is the torsion given, and no atoms that are not bonded come within
	 * 1.5 A, the monomer's bonds turned trans where it touches itself as drawn.
	 */
	@Test
	public void homopolymerKeepsTorsion() {
		for (ChemicalSample monomer : new ChemicalSample[] { ethanol(), propane(3), propane(4) }) {
			for (double torsion : new double[] { 180.0, 60.0, -90.0 }) {
				List<String> notes = new ArrayList<String>();
				ChemicalSample polymer = HomopolymerBuilder.buildPolymer(java.util.Collections.nCopies(4, monomer), torsion, false,
						new Random(1), "p", notes);
				Atoms atoms = polymer.getAtomsTable();
				PartRef head = null, tail = null;
				for (PartRef a : atoms.getAllPartRefs()) {
					head = atoms.getMonomerAtomType(a) == MonomerType.MONOMER_HEAD ? a : head;
					tail = atoms.getMonomerAtomType(a) == MonomerType.MONOMER_TAIL ? a : tail;
				}
				List<PartRef> backbone = path(atoms, head, tail);
				int per = (backbone.size() - 2) / 4;
				for (int k = 1; k < 4; k++) {
					assertEquals(0, Math.IEEEremainder(torsion - Math.toDegrees(polymer.measureDihedral(backbone.get(k * per - 1),
							backbone.get(k * per), backbone.get(k * per + 1), backbone.get(k * per + 2))), 360), 0.5);
				}
				for (PartRef a : atoms.getAllPartRefs()) {
					for (PartRef b : atoms.getAllPartRefs()) {
						if (a != b && !java.util.Arrays.asList(atoms.getBondedAtoms(a)).contains(b)) {
							assertTrue(notes + " " + torsion, polymer.measureDistance(a, b) >= 1.5);
						}
					}
				}
			}
		}
	}

	/**
	 * Makes methane with one hydrogen marked dendrimer head and the three others dendrimer tails
	 * (or, as a core, all four marked core connection points).
	 */
	static ChemicalSample methane(boolean core) {
		ChemicalSample cs = new ChemicalSample(core ? "core" : "branch", null);
		Atoms atoms = cs.getAtomsTable();
		PartRef c = atoms.addAtom(6, new double[] { 0, 0, 0 }, null, 0, null);
		double s = 1.09 / Math.sqrt(3);
		double[][] d = { { s, s, s }, { -s, -s, s }, { -s, s, -s }, { s, -s, -s } };
		for (int k = 0; k < 4; k++) {
			PartRef h = atoms.addAtom(1, d[k], null, 0, null);
			cs.connectAtoms(c, h, BondType.Single);
			atoms.setMonomerAtomType(h, core ? MonomerType.DENDRIMER_CORE_CONNECTION_POINT
					: (k == 0 ? MonomerType.DENDRIMER_HEAD : MonomerType.DENDRIMER_TAIL));
		}
		return cs;
	}

	/**
	 * A methane core with methane branch units: generation 1 adds 4 carbons; at generation 2 the 36
	 * hydrogens of the 4 tert-butyl groups have no room, and the build is refused, saying so.
	 */
	@Test
	public void dendrimerGenerations() {
		java.util.Map<ChemicalSample, Double> units = new java.util.LinkedHashMap<ChemicalSample, Double>();
		units.put(methane(false), 1.0);
		ChemicalSample d = com.welvitix.modelbuilders.polymerbuilder.dendrimer.homo.HomoDendrimerBuilder.buildDendrimer(
				methane(true), units, 1, null, 1.0, new Random(3), "dendrimer");
		assertEquals(5 + 12, d.getAtomCount());
		assertEquals(16, d.getBondCount());
		Atoms atoms = d.getAtomsTable();
		for (int i = 0; i < atoms.size(); i++) {
			if (atoms.getAtomicNumber(i) == 6) {
				assertEquals(4, atoms.getBondedAtoms(atoms.getPartRef(i)).length);
			}
		}
		try {
			com.welvitix.modelbuilders.polymerbuilder.dendrimer.homo.HomoDendrimerBuilder.buildDendrimer(methane(true), units, 2,
					null, 1.0, new Random(3), "dendrimer");
			org.junit.Assert.fail("tetra-tert-butylmethane built");
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Generation 2 of the dendrimer has no room"));
		}
	}

	/** A trans ethane chain of 3 units per cell closes across the cell: no end hydrogens, a pair marked. */
	@Test
	public void infiniteChain() {
		ChemicalSample cell = com.welvitix.modelbuilders.cellbuilder.infinite.InfiniteChainBuilder.buildInfiniteChain(
				ethaneMonomer(), 2, 2, 180.0, 10.0, "pe", null);
		assertEquals(12, cell.getAtomCount());
		assertEquals(12, cell.getBondCount());
		assertEquals(2 * 2.54, cell.getMDBox().getC(), 0.1);
		Atoms atoms = cell.getAtomsTable();
		int pairs = 0;
		for (PartRef a : atoms.getAllPartRefs()) {
			if (atoms.getMonomerAtomType(a) == MonomerType.INFINITE_CHAIN_PAIR) {
				pairs++;
			}
		}
		assertEquals(2, pairs);

		// ethanol (head on C0, tail on C1), four units at 180: the chain repeats without close
		// contacts at 90 degrees, told; the bond across the boundary has that torsion as the
		// program reads it and the bond angles of the bonds inside
		List<String> notes = new ArrayList<String>();
		ChemicalSample chain = com.welvitix.modelbuilders.cellbuilder.infinite.InfiniteChainBuilder.buildInfiniteChain(
				ethanol(), 4, 2, 180.0, 10.0, "pva", notes);
		assertEquals(4 * (9 - 2), chain.getAtomCount());
		assertTrue(notes.toString(), notes.get(notes.size() - 1).contains("of 90.0 degrees"));
		Atoms atoms2 = chain.getAtomsTable();
		double c = chain.getMDBox().getC();
		List<PartRef> pair = new ArrayList<PartRef>();
		for (PartRef a : atoms2.getAllPartRefs()) {
			java.util.Set<PartRef> near = new java.util.HashSet<PartRef>();
			for (PartRef n : atoms2.getBondedAtoms(a)) {
				near.add(n);
				near.addAll(java.util.Arrays.asList(atoms2.getBondedAtoms(n)));
			}
			for (PartRef b : atoms2.getAllPartRefs()) {
				for (int shift = -1; shift <= 1; shift++) {
					if (!near.contains(b) && (a != b || shift != 0)) {
						double[] p = atoms2.getAtomXYZ(b);
						double d = ModelBuilder.norm(ModelBuilder.sub(atoms2.getAtomXYZ(a), new double[] { p[0], p[1], p[2] + shift * c }));
						assertTrue(d + " A", d >= 1.8);
					}
				}
			}
			if (atoms2.getMonomerAtomType(a) == MonomerType.INFINITE_CHAIN_PAIR) {
				pair.add(a);
			}
		}
		// the backbone inside the cell, from one end of the boundary bond to the other; then the
		// second end and its neighbours are moved to their image next to the first end
		chain.delete(chain.getBondsTable().getBondBetween(pair.get(0), pair.get(1)));
		List<PartRef> b = path(atoms2, pair.get(1), pair.get(0));
		double shift = ModelBuilder.norm(ModelBuilder.sub(atoms2.getAtomXYZ(pair.get(1)), atoms2.getAtomXYZ(pair.get(0)))) > c / 2 ? c : 0;
		shift *= atoms2.getAtomXYZ(pair.get(1))[2] < atoms2.getAtomXYZ(pair.get(0))[2] ? 1 : -1;
		int per = b.size() / 4;
		List<Double> inside = joinAngles(chain, b.get(per - 1), b.get(per));
		assertEquals(90.0, Math.toDegrees(chain.measureDihedral(b.get(per - 2), b.get(per - 1), b.get(per), b.get(per + 1))), 0.5);
		for (PartRef a : atoms2.getBondedAtoms(b.get(0))) {
			double[] p = atoms2.getAtomXYZ(a);
			atoms2.setAtomXYZ(a, new double[] { p[0], p[1], p[2] + shift });
		}
		double[] p = atoms2.getAtomXYZ(b.get(0));
		atoms2.setAtomXYZ(b.get(0), new double[] { p[0], p[1], p[2] + shift });
		chain.connectAtoms(b.get(b.size() - 1), b.get(0), BondType.Single);
		assertEquals(90.0, Math.toDegrees(chain.measureDihedral(b.get(b.size() - 2), b.get(b.size() - 1), b.get(0), b.get(1))), 0.5);
		List<Double> across = joinAngles(chain, b.get(b.size() - 1), b.get(0));
		for (int i = 0; i < inside.size(); i++) {
			assertEquals(inside.get(i), across.get(i), 10.0);
		}
		// two units repeat once the hydroxyl is staggered away from the next unit
		assertEquals(2 * (9 - 2), com.welvitix.modelbuilders.cellbuilder.infinite.InfiniteChainBuilder.buildInfiniteChain(
				ethanol(), 2, 2, 180.0, 10.0, "pva2", null).getAtomCount());

		// one propane a cell repeats as a helix: on two cells in a row, every backbone torsion
		// (inside and across the boundary) is the one told, the angles across are those inside,
		// and no atoms but neighbours and next neighbours come within 1.8 A
		notes.clear();
		ChemicalSample one = com.welvitix.modelbuilders.cellbuilder.infinite.InfiniteChainBuilder.buildInfiniteChain(
				propane(3), 1, 2, 180.0, 10.0, "pp", notes);
		Atoms oa = one.getAtomsTable();
		pair.clear();
		for (PartRef a : oa.getAllPartRefs()) {
			if (oa.getMonomerAtomType(a) == MonomerType.INFINITE_CHAIN_PAIR) {
				pair.add(a);
			}
		}
		// the tail atom first: the one the next cell's head atom bonds to
		if (oa.getAtomXYZ(pair.get(0))[2] < oa.getAtomXYZ(pair.get(1))[2]) {
			java.util.Collections.swap(pair, 0, 1);
		}
		one.delete(one.getBondsTable().getBondBetween(pair.get(0), pair.get(1)));
		java.util.Map<PartRef, PartRef> next = one.copyAtomsAndBondsInto(oa.getAllPartRefs(), one,
				new double[] { 0, 0, one.getMDBox().getC() }, null);
		one.connectAtoms(pair.get(0), next.get(pair.get(1)), BondType.Single);
		List<PartRef> bb = path(oa, pair.get(1), next.get(pair.get(0)));
		double told = Double.parseDouble(notes.get(0).replaceAll(".*built with (\\S+) degrees.*", "$1"));
		for (int i = 1; i + 2 < bb.size(); i++) {
			assertEquals(told, Math.toDegrees(one.measureDihedral(bb.get(i - 1), bb.get(i), bb.get(i + 1), bb.get(i + 2))), 0.5);
		}
		List<Double> in = joinAngles(one, bb.get(1), bb.get(2)), out = joinAngles(one, bb.get(2), bb.get(3));
		for (int i = 0; i < in.size(); i++) {
			assertEquals(in.get(i), out.get(i), 10.0);
		}
		for (PartRef a : oa.getAllPartRefs()) {
			java.util.Set<PartRef> near = new java.util.HashSet<PartRef>(java.util.Arrays.asList(oa.getBondedAtoms(a)));
			for (PartRef n : oa.getBondedAtoms(a)) {
				near.addAll(java.util.Arrays.asList(oa.getBondedAtoms(n)));
			}
			for (PartRef z : oa.getAllPartRefs()) {
				assertTrue(near.contains(z) || one.measureDistance(a, z) >= 1.8);
			}
		}
	}

	/** Returns the bond angles at both ends of the bond a-b that hold it, each end's sorted. */
	static List<Double> joinAngles(ChemicalSample cs, PartRef a, PartRef b) {
		List<Double> out = new ArrayList<Double>();
		for (PartRef[] end : new PartRef[][] { { a, b }, { b, a } }) {
			List<Double> angles = new ArrayList<Double>();
			for (PartRef n : cs.getAtomsTable().getBondedAtoms(end[0])) {
				if (n != end[1]) {
					angles.add(Math.toDegrees(cs.measureAngle(n, end[0], end[1])));
				}
			}
			java.util.Collections.sort(angles);
			out.addAll(angles);
		}
		return out;
	}

	/**
	 * A monomer saved into a project is listed, read back with its head and tail marks and
	 * polymerised; saving under a taken name picks a new file.
	 */
	@Test
	public void monomerFromProject() throws Exception {
		java.io.File dir = java.nio.file.Files.createTempDirectory("mbproject").toFile();
		try {
			com.commonplatform.dataio.Project.Project project = com.commonplatform.dataio.Project.Project
					.createFromPath(dir.getPath(), false);
			java.io.File saved = ModelBuilder.saveSample(ethaneMonomer(), project, "ethane");
			assertEquals(new java.io.File(dir, "ethane.csf").getAbsoluteFile(), saved.getAbsoluteFile());
			assertEquals(java.util.Arrays.asList(saved.getAbsoluteFile()), ModelBuilder.listSamples(project));
			ChemicalSample monomer = ModelBuilder.readSample(saved);
			ChemicalSample polymer = HomopolymerBuilder.buildPolymer(java.util.Collections.nCopies(3, monomer), 180.0,
					false, new Random(1), "ethane");
			assertEquals(20, polymer.getAtomCount());
			java.io.File second = ModelBuilder.saveSample(polymer, project, "ethane");
			assertEquals("ethane_1.csf", second.getName());
			assertEquals(20, ModelBuilder.readSample(second).getAtomCount());
		} finally {
			org.apache.commons.io.FileUtils.deleteDirectory(dir);
		}
	}
}
