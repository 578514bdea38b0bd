package com.welvitix.modelbuilders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.MDBoxTools;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.modelbuilders.cellbuilder.random.RandomBuilderWizard;

/**
 * Random cells: the molecules asked for, at the density asked for, without overlaps.
 */
public class CellBuilderTest {

	/** Makes a water molecule. */
	static ChemicalSample water() {
		ChemicalSample cs = new ChemicalSample("water", null);
		Atoms atoms = cs.getAtomsTable();
		PartRef o = atoms.addAtom(8, new double[] { 0, 0, 0 }, null, 0, null);
		PartRef h1 = atoms.addAtom(1, new double[] { 0.757, 0.586, 0 }, null, 0, null);
		PartRef h2 = atoms.addAtom(1, new double[] { -0.757, 0.586, 0 }, null, 0, null);
		cs.connectAtoms(o, h1, BondType.Single);
		cs.connectAtoms(o, h2, BondType.Single);
		cs.setName("water");
		return cs;
	}

	/** 60 waters at 0.9 g/cm3: 60 molecule groups, the density reached, no contacts under 1.7 A. */
	@Test
	public void randomCellAtDensity() {
		ChemicalSample w = water();
		int n = 60;
		double density = 0.9;
		MDBox box = ModelBuilder.boxForDensity(n * ModelBuilder.getMass(w), density, 1, 1, 90, 90, 90);
		ChemicalSample cell = RandomBuilderWizard.packCell(Arrays.asList(w), Arrays.asList(n), box, 1.7, 5000,
				new Random(7), RandomBuilderWizard.RANDOM_ORIENTATION, "water_cell", null, null);
		assertNotNull(cell.getMDBox());
		assertEquals(3 * n, cell.getAtomCount());
		assertEquals(2 * n, cell.getBondCount());
		assertEquals(n, cell.getGroups().getAllGroupsOfType(GroupType.MOLECULE).length);
		assertEquals(density, MDBoxTools.getDensity(cell), 1e-6);
		Atoms atoms = cell.getAtomsTable();
		ModelBuilder.AtomGrid pbc = new ModelBuilder.AtomGrid(cell.getMDBox(), 3.0);
		for (int i = 0; i < atoms.size(); i++) {
			for (int j = i + 1; j < atoms.size(); j++) {
				PartRef a = atoms.getPartRef(i), b = atoms.getPartRef(j);
				if (cell.getBondsTable().getBondBetween(a, b) != null || sameMolecule(cell, a, b)) {
					continue;
				}
				double d = pbc.distance(atoms.getAtomXYZ(i), atoms.getAtomXYZ(j));
				assertTrue("atoms " + i + " and " + j + " at " + d, d >= 1.7);
			}
		}
	}

	/** A 2x1x3 supercell of a water cell holds six copies of each molecule in a six times bigger box. */
	@Test
	public void templateSupercell() {
		ChemicalSample w = water();
		MDBox box = ModelBuilder.boxForDensity(8 * ModelBuilder.getMass(w), 0.5, 1, 1, 90, 90, 90);
		ChemicalSample cell = RandomBuilderWizard.packCell(Arrays.asList(w), Arrays.asList(8), box, 1.7, 5000,
				new Random(3), RandomBuilderWizard.RANDOM_ORIENTATION, "w8", null, null);
		ChemicalSample sup = com.welvitix.modelbuilders.cellbuilder.template.TemplateBuilderWizard.multiply(cell, 2, 1, 3, "sup");
		assertEquals(6 * 24, sup.getAtomCount());
		assertEquals(6 * 8, sup.getGroups().getAllGroupsOfType(GroupType.MOLECULE).length);
		assertEquals(6 * box.getVolume(), sup.getMDBox().getVolume(), 1e-6);
		assertEquals(MDBoxTools.getDensity(cell), MDBoxTools.getDensity(sup), 1e-9);
	}

	/** Vinyl alcohol chains grown in a periodic cell at 0.9 g/cm3: every atom there, the density reached, no overlaps. */
	@Test
	public void amorphousCell() {
		ChemicalSample monomer = PolymerBuilderTest.ethanol();
		java.util.List<java.util.List<ChemicalSample>> chains = new java.util.ArrayList<>();
		for (int c = 0; c < 4; c++) {
			chains.add(java.util.Collections.nCopies(12, monomer));
		}
		MDBox box = ModelBuilder.boxForDensity(com.welvitix.modelbuilders.cellbuilder.amorphous.AmorphousCellWizard.chainsMass(chains),
				0.9, 1, 1, 90, 90, 90);
		ChemicalSample cell = com.welvitix.modelbuilders.cellbuilder.amorphous.AmorphousCellWizard.buildAmorphousCell(chains,
				box, 2.0, 2000, 180.0, true, new Random(5), "pva_cell", null, null);
		assertEquals(4 * (9 * 12 - 2 * 11), cell.getAtomCount());
		assertEquals(4, cell.getGroups().getAllGroupsOfType(GroupType.MOLECULE).length);
		assertEquals(0.9, MDBoxTools.getDensity(cell), 0.01);
		assertNoOverlaps(cell);
	}

	/** Poly(propylene), 4 chains of 15 units, grows at 0.9 g/cm3 with no pair of atoms too near. */
	@Test
	public void amorphousPolypropylene() {
		double[][] xyz = { { 0, 0, 0 }, { 1.53, 0, 0 }, { 2.04, 1.443, 0 }, { -.363, -1.028, 0 }, { -.363, .514, .89 },
				{ -.363, .514, -.89 }, { 1.894, -.514, .89 }, { 1.894, -.514, -.89 }, { 3.13, 1.443, 0 }, { 1.677, 1.956, -.89 },
				{ 1.677, 1.956, .89 } };
		int[] to = { -1, 0, 1, 0, 0, 0, 1, 1, 2, 2, 2 };
		ChemicalSample m = new ChemicalSample("propylene", null);
		Atoms atoms = m.getAtomsTable();
		for (int i = 0; i < xyz.length; i++) {
			PartRef a = atoms.addAtom(i < 3 ? 6 : 1, xyz[i], null, 0, null);
			if (i > 0) {
				m.connectAtoms(atoms.getPartRef(to[i]), a, BondType.Single);
			}
		}
		atoms.setMonomerAtomType(atoms.getPartRef(3), com.welvitix.chemicalsample.AtomType.MonomerType.MONOMER_HEAD);
		atoms.setMonomerAtomType(atoms.getPartRef(6), com.welvitix.chemicalsample.AtomType.MonomerType.MONOMER_TAIL);
		java.util.List<java.util.List<ChemicalSample>> chains = java.util.Collections.nCopies(4, java.util.Collections.nCopies(15, m));
		MDBox box = ModelBuilder.boxForDensity(com.welvitix.modelbuilders.cellbuilder.amorphous.AmorphousCellWizard.chainsMass(chains),
				0.9, 1, 1, 90, 90, 90);
		ChemicalSample cell = com.welvitix.modelbuilders.cellbuilder.amorphous.AmorphousCellWizard.buildAmorphousCell(chains,
				box, 2.0, 2000, 180.0, true, new Random(1), "pp_cell", null, null);
		assertEquals(4 * (11 * 15 - 2 * 14), cell.getAtomCount());
		assertNoOverlaps(cell);
	}

	/** Poly(methyl methacrylate) of a monomer drawn coiled, 3 chains of 12 units, grows at its own density, 1.18 g/cm3, with no pair of atoms too near. */
	@Test
	public void amorphousMethacrylate() {
		// drawn coiled, as a 3D embedding may give it: its backbone bond eclipsed
		ChemicalSample m = methylMethacrylate();
		Atoms atoms = m.getAtomsTable();
		m.setDihedral(atoms.getPartRef(6), atoms.getPartRef(0), atoms.getPartRef(1), atoms.getPartRef(9), Math.toRadians(-13));
		java.util.List<java.util.List<ChemicalSample>> chains = java.util.Collections.nCopies(3, java.util.Collections.nCopies(12, m));
		MDBox box = ModelBuilder.boxForDensity(com.welvitix.modelbuilders.cellbuilder.amorphous.AmorphousCellWizard.chainsMass(chains),
				1.18, 1, 1, 90, 90, 90);
		assertNoOverlaps(com.welvitix.modelbuilders.cellbuilder.amorphous.AmorphousCellWizard.buildAmorphousCell(chains, box, 2.0, 2000,
				180.0, true, new Random(1), "pmma_cell", null, null));
	}

	/** A semicrystalline cell of a monomer with a side group: crystal chains spaced apart, nothing overlapping. */
	@Test
	public void semiCrystallineCell() {
		ChemicalSample cell = com.welvitix.modelbuilders.cellbuilder.polycrystal.SemiCrystallineBuilderDialog.buildSemiCrystalline(
				PolymerBuilderTest.ethanol(), 8, 2, 2, 4.0, 3, 0.9, 2.0, new Random(3), "semi");
		assertEquals(7, cell.getGroups().getAllGroupsOfType(GroupType.MOLECULE).length);
		assertNoOverlaps(cell);
	}

	/** Poly(methyl methacrylate), whose trans chain touches itself, makes crystal chains with no pair of atoms too near. */
	@Test
	public void semiCrystallineMethacrylate() {
		assertNoOverlaps(com.welvitix.modelbuilders.cellbuilder.polycrystal.SemiCrystallineBuilderDialog.buildSemiCrystalline(
				methylMethacrylate(), 5, 1, 1, 4.8, 1, 0.9, 2.0, new Random(1), "pmma"));
	}

	/** Makes methyl isobutyrate, head on C0 and tail on C1: a methyl methacrylate unit. */
	private static ChemicalSample methylMethacrylate() {
		double[][] xyz = { { 0, 0, 0 }, { 1.53, 0, 0 }, { 2.075, -1.419, 0 }, { 1.381, -2.41, 0 }, { 3.415, -1.419, 0 },
				{ 4.046, -2.713, 0 }, { -.373, 1.024, 0 }, { -.373, -.512, .887 }, { -.373, -.512, -.887 }, { 1.894, .514, -.89 },
				{ 2.041, .721, 1.249 }, { 3.131, .726, 1.257 }, { 1.682, .214, 2.145 }, { 1.682, 1.751, 1.258 }, { 5.129, -2.59, 0 },
				{ 3.744, -3.266, -.89 }, { 3.744, -3.266, .89 } };
		int[] to = { -1, 0, 1, 2, 2, 4, 0, 0, 0, 1, 1, 10, 10, 10, 5, 5, 5 };
		int[] elements = { 6, 6, 6, 8, 8, 6, 1, 1, 1, 1, 6, 1, 1, 1, 1, 1, 1 };
		return monomer("methyl methacrylate", xyz, to, elements, 3, 6, 9);
	}

	/** Makes a monomer of these atoms, each bonded to the one {@code to} names, the bond to {@code doubled} double. */
	private static ChemicalSample monomer(String name, double[][] xyz, int[] to, int[] elements, int doubled, int head, int tail) {
		ChemicalSample m = new ChemicalSample(name, null);
		Atoms atoms = m.getAtomsTable();
		for (int i = 0; i < xyz.length; i++) {
			PartRef a = atoms.addAtom(elements[i], xyz[i], null, 0, null);
			if (i > 0) {
				m.connectAtoms(atoms.getPartRef(to[i]), a, i == doubled ? BondType.Double : BondType.Single);
			}
		}
		atoms.setMonomerAtomType(atoms.getPartRef(head), com.welvitix.chemicalsample.AtomType.MonomerType.MONOMER_HEAD);
		atoms.setMonomerAtomType(atoms.getPartRef(tail), com.welvitix.chemicalsample.AtomType.MonomerType.MONOMER_TAIL);
		return m;
	}

	/** Poly(methyl acrylate) and poly(methyl methacrylate), two units a cell: units alike crowd each other, every second one mirrored repeats clear. */
	@Test
	public void infiniteAcrylateChain() {
		double[][] xyz = { { 0, 0, 0 }, { 1.53, 0, 0 }, { 2.075, -1.419, 0 }, { 1.381, -2.41, 0 }, { 3.415, -1.419, 0 },
				{ 4.046, -2.713, 0 }, { -.373, 1.024, 0 }, { -.373, -.512, .887 }, { -.373, -.512, -.887 }, { 1.894, .514, -.89 },
				{ 1.894, .513, .889 }, { 5.129, -2.59, 0 }, { 3.744, -3.266, -.89 }, { 3.744, -3.266, .89 } };
		int[] to = { -1, 0, 1, 2, 2, 4, 0, 0, 0, 1, 1, 5, 5, 5 };
		int[] elements = { 6, 6, 6, 8, 8, 6, 1, 1, 1, 1, 1, 1, 1, 1 };
		ChemicalSample m = monomer("methyl acrylate", xyz, to, elements, 3, 6, 9);
		for (ChemicalSample monomer : Arrays.asList(m, methylMethacrylate())) {
			assertApartAlongC(com.welvitix.modelbuilders.cellbuilder.infinite.InfiniteChainBuilder.buildInfiniteChain(monomer, 2, 2,
					180.0, 10.0, "pma", null), 2 * (monomer.getAtomCount() - 2));
		}
	}

	/** Poly(methyl methacrylate) of 4 units a cell from a monomer embedded in another atom order (O=C(OC)C(C)C) repeats clear. */
	@Test
	public void infiniteMethacrylateChain() {
		double[][] xyz = { { 1.6292, 2.2281, -.1232 }, { 2.2594, 1.1806, .0127 }, { 1.567, -.0498, .1647 }, { 1.4668, -.6954, -1.096 },
				{ 3.7792, 1.2032, .0181 }, { 4.2646, 2.6435, .005 }, { 4.301, .4815, -1.2137 }, { .4819, -.5071, -1.5233 },
				{ 2.2338, -.3061, -1.7656 }, { 1.6078, -1.7685, -.967 }, { 4.1468, .704, .9146 }, { 3.9509, 3.141, .9228 },
				{ 5.3523, 2.6598, -.0635 }, { 3.8386, 3.1627, -.8535 }, { 5.3319, .7817, -1.4012 }, { 4.2604, -.5951, -1.0485 },
				{ 3.6848, .7404, -2.0747 } };
		int[] to = { -1, 0, 1, 2, 1, 4, 4, 3, 3, 3, 4, 5, 5, 5, 6, 6, 6 };
		int[] elements = { 8, 6, 8, 6, 6, 6, 6, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
		ChemicalSample m = monomer("methyl methacrylate", xyz, to, elements, 1, 13, 10);
		assertApartAlongC(com.welvitix.modelbuilders.cellbuilder.infinite.InfiniteChainBuilder.buildInfiniteChain(m, 4, 2, 180.0,
				10.0, "pmma", null), 4 * 15);
	}

	/** Poly(methyl methacrylate) of 2 units a cell from a monomer embedded from CC(C)C(=O)OC and saved with its tail hydrogen selected, as marking it leaves it, repeats clear: the mirror image is of all its atoms, not of the one selected. */
	@Test
	public void infiniteChainOfSavedMonomer() {
		double[][] xyz = { { .3692, -.1311, -.0139 }, { 1.8862, -.0629, .0532 }, { 2.4811, -.913, -1.0576 }, { 2.3365, 1.379, -.1158 },
				{ 3.41, 1.7475, .3582 }, { 1.5179, 2.3005, -.8208 }, { 1.3457, 1.8541, -2.1578 }, { -.0578, .6506, .6144 },
				{ .0442, .0129, -1.0443 }, { .0333, -1.1057, .3401 }, { 2.2244, -.4384, 1.0189 }, { 1.6833, -1.2706, -1.7084 },
				{ 3.1823, -.3134, -1.638 }, { 3.0045, -1.7645, -.6227 }, { 1.4429, .769, -2.1939 }, { .3562, 2.1423, -2.5125 },
				{ 2.106, 2.3083, -2.7932 } };
		int[] to = { -1, 0, 1, 1, 3, 3, 5, 0, 0, 0, 1, 2, 2, 2, 6, 6, 6 };
		int[] elements = { 6, 6, 6, 6, 8, 8, 6, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
		ChemicalSample m = monomer("methyl methacrylate", xyz, to, elements, 4, 7, 10);
		m.selectPartRef(m.getAtomsTable().getPartRef(10));
		assertApartAlongC(com.welvitix.modelbuilders.cellbuilder.infinite.InfiniteChainBuilder.buildInfiniteChain(m, 2, 2, 180.0,
				10.0, "pmma", null), 2 * 15);
	}

	/** Asserts the atoms a chain cell holds and no pair nearer than 1.8 A on three cells in a row along c, bonded 1-2 and 1-3 pairs left out. */
	private static void assertApartAlongC(ChemicalSample cell, int count) {
		assertEquals(count, cell.getAtomCount());
		Atoms ca = cell.getAtomsTable();
		for (int i = 0; i < ca.size(); i++) {
			java.util.List<PartRef> near = new java.util.ArrayList<>();
			for (PartRef n : ca.getBondedAtoms(ca.getPartRef(i))) {
				near.add(n);
				near.addAll(Arrays.asList(ca.getBondedAtoms(n)));
			}
			for (int j = 0; j < ca.size(); j++) {
				for (int shift = -1; shift <= 1; shift++) {
					double[] q = ca.getAtomXYZ(j);
					double d = ModelBuilder.norm(ModelBuilder.sub(ca.getAtomXYZ(i), new double[] { q[0], q[1], q[2] + shift * cell.getMDBox().getC() }));
					assertTrue(i + "-" + j + " at " + d, d >= 1.8 || near.contains(ca.getPartRef(j)) || i == j && shift == 0);
				}
			}
		}
	}

	/** Asserts no H pair under 1.5 A and no heavy pair under 2.0 A, by minimum image, bonded 1-2 and 1-3 pairs left out. */
	private static void assertNoOverlaps(ChemicalSample cell) {
		Atoms atoms = cell.getAtomsTable();
		ModelBuilder.AtomGrid pbc = new ModelBuilder.AtomGrid(cell.getMDBox(), 3.0);
		for (int i = 0; i < atoms.size(); i++) {
			java.util.List<PartRef> near = new java.util.ArrayList<>();
			for (PartRef n : atoms.getBondedAtoms(atoms.getPartRef(i))) {
				near.add(n);
				near.addAll(Arrays.asList(atoms.getBondedAtoms(n)));
			}
			for (int j = i + 1; j < atoms.size(); j++) {
				double d = pbc.distance(atoms.getAtomXYZ(i), atoms.getAtomXYZ(j));
				boolean h = atoms.getAtomicNumber(i) == 1 || atoms.getAtomicNumber(j) == 1;
				assertTrue("atoms " + i + " and " + j + " at " + d, d >= (h ? 1.5 : 2.0) || near.contains(atoms.getPartRef(j)));
			}
		}
	}

	/** A cell saved into a project and read back keeps its box, so it can serve as a template. */
	@Test
	public void savedCellKeepsItsBox() throws Exception {
		java.io.File dir = java.nio.file.Files.createTempDirectory("mbcell").toFile();
		try {
			ChemicalSample w = water();
			MDBox box = ModelBuilder.boxForDensity(5 * ModelBuilder.getMass(w), 0.5, 1.2, 1.5, 90, 100, 90);
			ChemicalSample cell = RandomBuilderWizard.packCell(Arrays.asList(w), Arrays.asList(5), box, 1.7, 5000,
					new Random(2), RandomBuilderWizard.RANDOM_ORIENTATION, "w5", null, null);
			java.io.File file = ModelBuilder.saveSample(cell, com.commonplatform.dataio.Project.Project.createFromPath(
					dir.getPath(), false), "w5");
			ChemicalSample back = ModelBuilder.readSample(file);
			assertNotNull(back.getMDBox());
			assertEquals(box.getB(), back.getMDBox().getB(), 1e-9);
			assertEquals(100.0, back.getMDBox().getBeta(), 1e-9);
			assertEquals(2 * 15, com.welvitix.modelbuilders.cellbuilder.template.TemplateBuilderWizard.multiply(back, 2, 1, 1,
					"w10").getAtomCount());
		} finally {
			org.apache.commons.io.FileUtils.deleteDirectory(dir);
		}
	}

	/**
	 * A wider water cell stacked on a narrower one fills the first one's cross-section with whole
	 * molecules: none comes within 2 A of another, across the interface and the boundary included.
	 */
	@Test
	public void interfaceKeepsMoleculesApart() {
		ChemicalSample w = water();
		ChemicalSample lower = RandomBuilderWizard.packCell(Arrays.asList(w), Arrays.asList(8), ModelBuilder.boxForDensity(
				8 * ModelBuilder.getMass(w), 0.9, 1, 1, 90, 90, 90), 2.0, 5000, new Random(4), RandomBuilderWizard.RANDOM_ORIENTATION,
				"lower", null, null);
		ChemicalSample upper = RandomBuilderWizard.packCell(Arrays.asList(w), Arrays.asList(27), ModelBuilder.boxForDensity(
				27 * ModelBuilder.getMass(w), 0.9, 1, 1, 90, 90, 90), 2.0, 5000, new Random(5), RandomBuilderWizard.RANDOM_ORIENTATION,
				"upper", null, null);
		com.welvitix.modelbuilders.cellbuilder.intface.InterfaceBuilderWizard.stack(lower, upper, 2.0);
		assertTrue(lower.getGroups().getAllGroupsOfType(GroupType.MOLECULE).length > 8 + 4);
		assertEquals(2 * (lower.getAtomCount() / 3), lower.getBondCount());
		assertApart(lower, 2.0);
	}

	/**
	 * Decane-like rods pack at 0.7 g/cm3 (as liquid decane), nematic and in three layers (the cube
	 * too short for them, so made longer along the director), without overlaps.
	 */
	@Test
	public void liquidCrystalPacksRods() {
		ChemicalSample rod = new ChemicalSample("rod", null);
		PartRef last = null;
		for (int i = 0; i < 10; i++) {
			double y = 0.86 * (i % 2);
			PartRef a = rod.getAtomsTable().addAtom(6, new double[] { 1.26 * i, y, 0 }, null, 0, null);
			for (double z : new double[] { -0.89, 0.89 }) {
				rod.connectAtoms(a, rod.getAtomsTable().addAtom(1, new double[] { 1.26 * i, y + y - 0.43, z }, null, 0, null), BondType.Single);
			}
			if (last != null) {
				rod.connectAtoms(last, a, BondType.Single);
			}
			last = a;
		}
		for (int layers : new int[] { 0, 3 }) {
			MDBox box = ModelBuilder.boxForDensity(40 * ModelBuilder.getMass(rod), 0.7, 1, 1, 90, 90, 90);
			ChemicalSample cell = com.welvitix.modelbuilders.cellbuilder.liqcry.LiquidCrystalBuilderWizard.buildLiquidCrystal(
					Arrays.asList(rod), Arrays.asList(40), box, 2, 15.0, layers, 2.0, 2000, new Random(3), "lc", null, null);
			assertEquals(40, cell.getGroups().getAllGroupsOfType(GroupType.MOLECULE).length);
			assertEquals(0.7, MDBoxTools.getDensity(cell), 1e-6);
			assertNoOverlaps(cell);
		}
	}

	/** Checks that atoms of different molecules are at least the distance apart (minimum image). */
	private static void assertApart(ChemicalSample cell, double min) {
		Atoms atoms = cell.getAtomsTable();
		ModelBuilder.AtomGrid pbc = new ModelBuilder.AtomGrid(cell.getMDBox(), 3.0);
		for (int i = 0; i < atoms.size(); i++) {
			for (int j = i + 1; j < atoms.size(); j++) {
				if (!sameMolecule(cell, atoms.getPartRef(i), atoms.getPartRef(j))) {
					double d = pbc.distance(atoms.getAtomXYZ(i), atoms.getAtomXYZ(j));
					assertTrue("atoms " + i + " and " + j + " at " + d, d >= min);
				}
			}
		}
	}

	/** Liquid crystal cell: every molecule's long axis within the tilt of the director (c). */
	@Test
	public void liquidCrystalAlongDirector() {
		ChemicalSample m = PolymerBuilderTest.ethaneMonomer();
		MDBox box = ModelBuilder.boxForDensity(10 * ModelBuilder.getMass(m), 0.3, 1, 1, 90, 90, 90);
		ChemicalSample cell = com.welvitix.modelbuilders.cellbuilder.liqcry.LiquidCrystalBuilderWizard.buildLiquidCrystal(
				Arrays.asList(m), Arrays.asList(10), box, 2, 10.0, 0, 1.7, 5000, new Random(9), "lc", null, null);
		assertEquals(10, cell.getGroups().getAllGroupsOfType(GroupType.MOLECULE).length);
		for (PartRef g : cell.getGroups().getAllGroupsOfType(GroupType.MOLECULE)) {
			ChemicalSample one = new ChemicalSample("one", null);
			cell.copyAtomsAndBondsInto(cell.getGroups().getGroupAtoms(g), one, null, null);
			double[] axis = com.welvitix.modelbuilders.cellbuilder.liqcry.LiquidCrystalBuilderWizard.longAxis(one);
			assertTrue("tilted " + Math.toDegrees(Math.acos(Math.abs(axis[2]))), Math.abs(axis[2]) >= Math.cos(Math.toRadians(10.5)));
		}
	}

	private static boolean sameMolecule(ChemicalSample cs, PartRef a, PartRef b) {
		PartRef[] ga = cs.getConnectorsTable().getConnectedObjects(a, com.welvitix.chemicalsample.datadictionary.DataDictionary.MOLGROUPID);
		PartRef[] gb = cs.getConnectorsTable().getConnectedObjects(b, com.welvitix.chemicalsample.datadictionary.DataDictionary.MOLGROUPID);
		return ga.length > 0 && gb.length > 0 && ga[0] == gb[0];
	}

	/**
	 * 4'-pentyl-4-biphenylcarbonitrile (5CB), 30 molecules in two layers at 0.9 g/cm3: built at that
	 * density with no pair under the limits (a pair with a hydrogen 1.5 A, others 2.0 A); 8 nematic, in
	 * a cube shorter than the rod, keep the limits to their own images too or are refused.
	 */
	@Test
	public void liquidCrystalOfPentylcyanobiphenyl() {
		double[] xyz = { 1.39, 0, 0, 0.69, 1.2, 0, -0.69, 1.2, 0, -1.39, 0, 0, -0.69, -1.2, 0, 0.69, -1.2, 0, -2.83, 0, 0, -3.99, 0, 0,
				5.66, 0, 0, 4.96, 0.99, 0.69, 3.58, 0.99, 0.69, 2.88, 0, 0, 3.58, -0.99, -0.69, 4.96, -0.99, -0.69, 7.17, 0, 0, 7.74, -0.81,
				1.16, 9.27, -0.81, 1.16, 9.85, -1.63, 2.32, 11.38, -1.63, 2.32, 7.52, 1.03, 0.08, 7.52, -0.43, -0.94, 7.39, -1.84, 1.08, 7.39,
				-0.38, 2.1, 9.62, 0.21, 1.25, 9.62, -1.24, 0.22, 9.49, -2.66, 2.24, 9.49, -1.2, 3.26, 11.74, -2.22, 3.17, 11.74, -0.6, 2.41,
				11.74, -2.06, 1.39, 1.24, 2.14, 0, -1.24, 2.14, 0, -1.24, -2.14, 0, 1.24, -2.14, 0, 5.5, 1.75, 1.23, 3.04, 1.75, 1.23, 3.04,
				-1.75, -1.23, 5.5, -1.75, -1.23 };
		int[] to = { 5, 0, 1, 2, 3, 4, 3, 6, 9, 10, 11, 0, 11, 12, 8, 14, 15, 16, 17, 14, 14, 15, 15, 16, 16, 17, 17, 18, 18, 18, 1, 2,
				4, 5, 9, 10, 12, 13 };
		ChemicalSample m = new ChemicalSample("5CB", null);
		Atoms atoms = m.getAtomsTable();
		for (int i = 0; i < to.length; i++) {
			atoms.addAtom(i == 7 ? 7 : i < 19 ? 6 : 1, Arrays.copyOfRange(xyz, 3 * i, 3 * i + 3), null, 0, null);
		}
		for (int i = 0; i < to.length; i++) {
			m.connectAtoms(atoms.getPartRef(to[i]), atoms.getPartRef(i), BondType.Single);
		}
		m.connectAtoms(atoms.getPartRef(13), atoms.getPartRef(8), BondType.Single);
		MDBox box = ModelBuilder.boxForDensity(30 * ModelBuilder.getMass(m), 0.9, 1, 1, 90, 90, 90);
		ChemicalSample cell = com.welvitix.modelbuilders.cellbuilder.liqcry.LiquidCrystalBuilderWizard.buildLiquidCrystal(
				Arrays.asList(m), Arrays.asList(30), box, 2, 15.0, 2, 2.0, 2000, new Random(1), "lc", null, null);
		assertEquals(0.9, MDBoxTools.getDensity(cell), 1e-6);
		assertNoOverlaps(cell);
		try {
			assertNoOverlaps(com.welvitix.modelbuilders.cellbuilder.liqcry.LiquidCrystalBuilderWizard.buildLiquidCrystal(Arrays.asList(m),
					Arrays.asList(8), ModelBuilder.boxForDensity(8 * ModelBuilder.getMass(m), 0.9, 1, 1, 90, 90, 90), 2, 15.0, 0, 2.0, 1000,
					new Random(1), "lc", null, null));
		} catch (IllegalStateException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("too dense"));
		}
	}
}
