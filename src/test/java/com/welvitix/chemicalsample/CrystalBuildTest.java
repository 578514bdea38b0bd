package com.welvitix.chemicalsample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import com.commonplatform.dataio.CSFReader;
import com.commonplatform.dataio.InstalledFormats;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * Crystal Shape: the build the dialog starts (P2_1/c, option "Molecule") gives each
 * symmetry copy of ethanol its bonds, and the crystal keeps its operations, so "generate symmetric
 * atoms" works on a crystal made without a periodic box, and gives each image the molecule's bonds.
 */
public class CrystalBuildTest {

	private static ChemicalSample ethanol() {
		String path = new File("install/StartupProject/ethanol.csf").getAbsolutePath();
		return ((CSFReader) InstalledFormats.getMoleculeReader(path)).read(path, null);
	}

	private static SpaceGroupUtils.BuildSettings p21c() {
		SpaceGroupUtils.BuildSettings s = new SpaceGroupUtils.BuildSettings();
		s.m_SpaceGroup = "P2_1/c";
		s.m_HermannMauguinSymbol = "P2_1/c";
		s.m_dCellA = 7;
		s.m_dCellB = 8;
		s.m_dCellC = 9;
		s.m_dCellBeta = 100;
		return s;
	}

	@Test
	public void symmetryCopiesKeepTheirBondsAndTheCrystalItsOperations() {
		ChemicalSample cs = ethanol();
		assertEquals(9, cs.getAtomCount());
		assertTrue(cs.getCrystalTable().DoCrystalBuild(p21c(), Crystals.BUILD_MOLECULE, false, null));
		Atoms atoms = cs.getAtomsTable();
		// ethanol's first atom lies at the origin, an inversion centre: it and its images are two
		// atoms of the cell, not four
		assertEquals(34, atoms.size());
		assertEquals(32, cs.getBondCount());
		for (int r = 0; r < atoms.size(); r++) {
			assertTrue("atom " + r + " bonded", atoms.getBondedAtoms(atoms.getPartRef(r)).length > 0);
		}
		assertEquals("x,y,z;-x,y+1/2,-z+1/2;-x,-y,-z;x,-y+1/2,z+1/2",
				cs.getCrystalTable().getProperty("symops").getAsString(0));

		ChemicalSample asym = ethanol();
		assertTrue(asym.getCrystalTable().DoCrystalBuild(p21c(), Crystals.BUILD_NONE, false, null));
		assertNull(asym.getMDBox());
		assertNull(ChemicalSampleUtil.generateSymmetricAtoms(asym, null));
		assertTrue("images of the four operations", asym.getAtomCount() > 27);
		// each image has the 8 bonds of the molecule (an atom on an inversion centre is shared)
		assertEquals(32, asym.getBondCount());
		for (int r = 0; r < asym.getAtomCount(); r++) {
			assertTrue("image atom " + r + " bonded", asym.getAtomsTable().getBondedAtoms(asym.getAtomsTable().getPartRef(r)).length > 0);
		}
	}

	/** Methanol (C, O, H on O, three H on C) in fractions of the P2_1/c cell 6, 7, 8 A, beta 105. */
	private static final double[][] METHANOL = { { 0.16997, 0.45487, 0.30776 }, { 0.33714, 0.56701, 0.25347 },
			{ 0.31065, 0.69916, 0.27404 }, { 0.19760, 0.30417, 0.28528 }, { -0.00264, 0.49647, 0.23423 },
			{ 0.18728, 0.47832, 0.44523 } };

	/**
	 * Crystal Shape's infinite lattice with an MD box holds whole molecules, as Multiply MD
	 * Cell moves them (methanol lay split across the box faces, with 18 of its 20 bonds; a molecule
	 * on a special position was cut, its atoms on the position doubled: urea 20 atoms, not 16).
	 */
	@Test
	public void anInfiniteLatticeBoxHoldsWholeMolecules() {
		for (Object[] c : CRYSTALS) {
			ChemicalSample cs = crystal(c);
			double longest = longestBond(cs);
			assertTrue(cs.getCrystalTable().DoCrystalBuild(settings(c), Crystals.BUILD_INFINITE_LATTICE, true, null));
			assertWhole(c, cs, longest);
			MDBox box = cs.getMDBox();
			for (int i = 0; i < cs.getAtomCount(); i++) {
				for (int j = i + 1; j < cs.getAtomCount(); j++) {
					double[] d = cs.getAtomsTable().getAtomXYZ(j), p = cs.getAtomsTable().getAtomXYZ(i);
					double[] f = box.toLattice(new double[] { d[0] - p[0], d[1] - p[1], d[2] - p[2] });
					for (int k = 0; k < 3; k++) {
						f[k] -= Math.rint(f[k]);
					}
					double[] v = box.toCartesian(f);
					assertTrue(c[0] + ": atoms " + i + " and " + j + " closer than 0.5 A", Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]) > 0.5);
				}
			}
		}
	}

	/** A molecule at fractional coordinates of a cell: elements, fractions, bonds (atom indices). */
	private static ChemicalSample molecule(MDBox cell, int[] elements, double[][] fractions, int... bonds) {
		ChemicalSample cs = new ChemicalSample();
		PartRef[] a = new PartRef[elements.length];
		for (int i = 0; i < a.length; i++) {
			a[i] = cs.getAtomsTable().addAtom(elements[i], cell.toCartesian(fractions[i].clone()), null, 0, null);
		}
		for (int k = 0; k < bonds.length; k += 2) {
			cs.bondAtoms(a[bonds[k]], a[bonds[k + 1]], BondType.Single);
		}
		return cs;
	}

	/**
	 * Crystals: group, cell, elements, fractions and bonds of the asymmetric unit, atoms and bonds
	 * of a cell. Methanol in P2_1/c and acetone in P-1 lie across a face, acetone in Pbca half a cell
	 * from one, so that images of every operation but one cross a face; urea (C, O, N, H, H on the mm2
	 * site), CO2 (C on -3, O on 3), half benzene (on -1), half naphthalene (on -1) and methanol (on
	 * the mirror) are parts of molecules on special positions that the symmetry completes.
	 */
	private static final Object[][] CRYSTALS;
	static {
		int[] methanol = { 6, 8, 1, 1, 1, 1 };
		int[] acetone = { 6, 6, 6, 8, 1, 1, 1, 1, 1, 1 };
		int[] acetoneBonds = { 0, 1, 1, 2, 1, 3, 0, 4, 0, 5, 0, 6, 2, 7, 2, 8, 2, 9 };
		CRYSTALS = new Object[][] {
				{ "P2_1/c", new double[] { 6, 7, 8, 90, 105, 90 }, methanol, METHANOL, new int[] { 0, 1, 1, 2, 0, 3, 0, 4, 0, 5 }, 24, 20 },
				{ "Pbca", new double[] { 9, 10, 11, 90, 90, 90 }, acetone, new double[][] { { 0.19119, 0.51535, 0.43864 },
						{ 0.27542, 0.63034, 0.49437 }, { 0.42192, 0.66847, 0.43770 }, { 0.22711, 0.68994, 0.58156 },
						{ 0.25355, 0.47588, 0.36165 }, { 0.08285, 0.55017, 0.40766 }, { 0.17628, 0.43688, 0.50632 },
						{ 0.44478, 0.60278, 0.36087 }, { 0.51016, 0.65845, 0.50496 }, { 0.41674, 0.77174, 0.40629 } }, acetoneBonds, 80, 72 },
				{ "P-1", new double[] { 5.5, 6.5, 7.5, 95, 100, 105 }, acetone, new double[][] { { -0.13895, 0.29010, 0.74596 },
						{ 0.12117, 0.44618, 0.75788 }, { 0.32766, 0.35860, 0.69917 }, { 0.16276, 0.63517, 0.81265 },
						{ -0.13570, 0.12925, 0.69364 }, { -0.28398, 0.33874, 0.65415 }, { -0.18525, 0.28947, 0.88149 },
						{ 0.25103, 0.18602, 0.65486 }, { 0.49000, 0.38859, 0.81377 }, { 0.39127, 0.43787, 0.58643 } }, acetoneBonds, 20, 18 },
				{ "P-42_1m", new double[] { 5.6, 5.6, 4.7, 90, 90, 90 }, new int[] { 6, 8, 7, 1, 1 }, new double[][] { { 0, 0.5, 0.33 },
						{ 0, 0.5, 0.59809 }, { 0.14503, 0.64503, 0.18316 }, { 0.14283, 0.64283, -0.02957 }, { 0.25547, 0.75547, 0.28631 } },
						new int[] { 0, 1, 0, 2, 2, 3, 2, 4 }, 16, 14 },
				{ "Pa-3", new double[] { 5.6, 5.6, 5.6, 90, 90, 90 }, new int[] { 6, 8 }, new double[][] { { 0, 0, 0 },
						{ 0.11959, 0.11959, 0.11959 } }, new int[] { 0, 1 }, 12, 8 },
				{ "Pbca", new double[] { 7.4, 9.4, 6.8, 90, 90, 90 }, new int[] { 6, 6, 6, 1, 1, 1 }, new double[][] {
						{ -0.12475, 0.11007, -0.01419 }, { -0.00952, 0.08114, -0.17058 }, { 0.11523, -0.02894, -0.15639 },
						{ -0.22168, 0.19560, -0.02521 }, { -0.01691, 0.14418, -0.30312 }, { 0.20477, -0.05142, -0.27790 } },
						new int[] { 0, 1, 1, 2, 0, 3, 1, 4, 2, 5 }, 48, 48 },
				{ "P2_1/c", new double[] { 8.2, 6.0, 8.7, 90, 123, 90 }, new int[] { 6, 6, 6, 6, 6, 1, 1, 1, 1 }, new double[][] {
						{ 0.23997, 0.08104, 0.20198 }, { 0.19821, 0.29355, 0.23821 }, { 0.01039, 0.38119, 0.12770 },
						{ -0.13567, 0.25633, -0.01903 }, { -0.09391, 0.04382, -0.05525 }, { 0.38487, 0.01342, 0.28723 },
						{ 0.31089, 0.38987, 0.35140 }, { -0.02182, 0.54513, 0.15565 }, { -0.28056, 0.32395, -0.10427 } },
						new int[] { 0, 1, 1, 2, 2, 3, 3, 4, 0, 5, 1, 6, 2, 7, 3, 8 }, 36, 38 },
				{ "Pnma", new double[] { 6.5, 7.0, 5.2, 90, 90, 90 }, new int[] { 6, 8, 1, 1, 1 }, new double[][] {
						{ 0.85, 0.25, 0.4 }, { 1.04053, 0.25, 0.5375 }, { 1.01108, 0.25, 0.71841 }, { 0.88056, 0.25, 0.19389 },
						{ 0.76200, 0.37712, 0.45057 } }, new int[] { 0, 1, 1, 2, 0, 3, 0, 4 }, 24, 20 } };
	}

	/** @return the asymmetric unit of a crystal of CRYSTALS */
	private static ChemicalSample crystal(Object[] c) {
		double[] cell = (double[]) c[1];
		return molecule(new MDBox(new double[3], true, cell[0], cell[1], cell[2], cell[3], cell[4], cell[5]), (int[]) c[2],
				(double[][]) c[3], (int[]) c[4]);
	}

	/** @return the build settings of a crystal of CRYSTALS, its cell the lattice range */
	private static SpaceGroupUtils.BuildSettings settings(Object[] c) {
		double[] cell = (double[]) c[1];
		SpaceGroupUtils.BuildSettings s = new SpaceGroupUtils.BuildSettings();
		s.m_SpaceGroup = s.m_HermannMauguinSymbol = (String) c[0];
		s.m_dCellA = cell[0];
		s.m_dCellB = cell[1];
		s.m_dCellC = cell[2];
		s.m_dCellAlpha = cell[3];
		s.m_dCellBeta = cell[4];
		s.m_dCellGamma = cell[5];
		return s;
	}

	private static double longestBond(ChemicalSample cs) {
		double longest = 0;
		for (PartRef b : cs.getBondsTable().getAllPartRefs()) {
			PartRef[] e = cs.getBondsTable().getBondEnds(b);
			longest = Math.max(longest, cs.measureDistance(e[0], e[1]));
		}
		return longest;
	}

	/** Asserts the atoms and bonds of a cell of the crystal, no bond longer than the unit's. */
	private static void assertWhole(Object[] c, ChemicalSample cs, double longest) {
		assertEquals(c[0] + " atoms", c[5], cs.getAtomCount());
		assertEquals(c[0] + " bonds", c[6], cs.getBondCount());
		for (PartRef b : cs.getBondsTable().getAllPartRefs()) {
			PartRef[] e = cs.getBondsTable().getBondEnds(b);
			assertTrue(c[0] + ": a bond across the cell", cs.measureDistance(e[0], e[1]) < longest + 1e-3);
		}
	}

	/** Generate Symmetric Atoms and Molecular Crystals over one cell give the cell's whole molecules. */
	@Test
	public void imagesCrossingACellFaceStayWholeMolecules() {
		for (Object[] c : CRYSTALS) {
			ChemicalSample cs = crystal(c);
			double longest = longestBond(cs);
			assertTrue(cs.getCrystalTable().DoCrystalBuild(settings(c), Crystals.BUILD_ASYMMETRIC, false, null));
			assertNull(ChemicalSampleUtil.generateSymmetricAtoms(cs, null));
			assertWhole(c, cs, longest);
			cs = crystal(c);
			assertTrue(cs.getCrystalTable().DoCrystalBuild(settings(c), Crystals.BUILD_MOLECULAR_CRYSTALS, false, null));
			assertWhole(c, cs, longest);
		}
	}
}
