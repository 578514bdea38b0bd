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
 * Job 17, Crystal Shape: the build the dialog starts (P2_1/c, option "Molecule") gives each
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
		assertEquals(36, atoms.size());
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
	 * Job 18: Crystal Shape's infinite lattice with an MD box holds whole molecules, as Multiply MD
	 * Cell moves them (methanol lay split across the box faces, with 18 of its 20 bonds).
	 */
	@Test
	public void anInfiniteLatticeBoxHoldsWholeMolecules() {
		MDBox cell = new MDBox(new double[3], true, 6, 7, 8, 90, 105, 90);
		ChemicalSample cs = molecule(cell, new int[] { 6, 8, 1, 1, 1, 1 }, METHANOL, 0, 1, 1, 2, 0, 3, 0, 4, 0, 5);
		SpaceGroupUtils.BuildSettings s = new SpaceGroupUtils.BuildSettings();
		s.m_SpaceGroup = s.m_HermannMauguinSymbol = "P2_1/c";
		s.m_dCellA = 6;
		s.m_dCellB = 7;
		s.m_dCellC = 8;
		s.m_dCellBeta = 105;
		assertTrue(cs.getCrystalTable().DoCrystalBuild(s, Crystals.BUILD_INFINITE_LATTICE, true, null));
		assertEquals(24, cs.getAtomCount());
		assertEquals(20, cs.getBondCount());
		for (PartRef b : cs.getBondsTable().getAllPartRefs()) {
			PartRef[] e = cs.getBondsTable().getBondEnds(b);
			assertTrue("a bond across the box", cs.measureDistance(e[0], e[1]) < 1.43);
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

	@Test
	public void imagesCrossingACellFaceStayWholeMolecules() {
		// methanol in P2_1/c, acetone in Pbca and in P-1; the asymmetric units lie across a face
		// or half a cell from one, so that images of every operation but one cross a face
		int[] methanol = { 6, 8, 1, 1, 1, 1 };
		int[] acetone = { 6, 6, 6, 8, 1, 1, 1, 1, 1, 1 };
		int[] acetoneBonds = { 0, 1, 1, 2, 1, 3, 0, 4, 0, 5, 0, 6, 2, 7, 2, 8, 2, 9 };
		Object[][] crystals = {
				{ "P2_1/c", new double[] { 6, 7, 8, 90, 105, 90 }, methanol, METHANOL, new int[] { 0, 1, 1, 2, 0, 3, 0, 4, 0, 5 }, 4 },
				{ "Pbca", new double[] { 9, 10, 11, 90, 90, 90 }, acetone, new double[][] { { 0.09119, 0.41535, 0.43864 },
						{ 0.17542, 0.53034, 0.49437 }, { 0.32192, 0.56847, 0.43770 }, { 0.12711, 0.58994, 0.58156 },
						{ 0.15355, 0.37588, 0.36165 }, { -0.01715, 0.45017, 0.40766 }, { 0.07628, 0.33688, 0.50632 },
						{ 0.34478, 0.50278, 0.36087 }, { 0.41016, 0.55845, 0.50496 }, { 0.31674, 0.67174, 0.40629 } }, acetoneBonds, 8 },
				{ "P-1", new double[] { 5.5, 6.5, 7.5, 95, 100, 105 }, acetone, new double[][] { { -0.13895, 0.29010, 0.94596 },
						{ 0.12117, 0.44618, 0.95788 }, { 0.32766, 0.35860, 0.89917 }, { 0.16276, 0.63517, 1.01265 },
						{ -0.13570, 0.12925, 0.89364 }, { -0.28398, 0.33874, 0.85415 }, { -0.18525, 0.28947, 1.08149 },
						{ 0.25103, 0.18602, 0.85486 }, { 0.49000, 0.38859, 1.01377 }, { 0.39127, 0.43787, 0.78643 } }, acetoneBonds, 2 } };
		for (Object[] c : crystals) {
			double[] cell = (double[]) c[1];
			int[] elements = (int[]) c[2];
			int[] bonds = (int[]) c[4];
			int z = (Integer) c[5];
			ChemicalSample cs = molecule(new MDBox(new double[3], true, cell[0], cell[1], cell[2], cell[3], cell[4], cell[5]),
					elements, (double[][]) c[3], bonds);
			double longest = 0;
			for (PartRef b : cs.getBondsTable().getAllPartRefs()) {
				PartRef[] e = cs.getBondsTable().getBondEnds(b);
				longest = Math.max(longest, cs.measureDistance(e[0], e[1]));
			}
			SpaceGroupUtils.BuildSettings s = new SpaceGroupUtils.BuildSettings();
			s.m_SpaceGroup = s.m_HermannMauguinSymbol = (String) c[0];
			s.m_dCellA = cell[0];
			s.m_dCellB = cell[1];
			s.m_dCellC = cell[2];
			s.m_dCellAlpha = cell[3];
			s.m_dCellBeta = cell[4];
			s.m_dCellGamma = cell[5];
			assertTrue(cs.getCrystalTable().DoCrystalBuild(s, Crystals.BUILD_ASYMMETRIC, false, null));
			assertNull(ChemicalSampleUtil.generateSymmetricAtoms(cs, null));
			assertEquals(c[0] + " atoms", z * elements.length, cs.getAtomCount());
			assertEquals(c[0] + " bonds", z * bonds.length / 2, cs.getBondCount());
			for (PartRef b : cs.getBondsTable().getAllPartRefs()) {
				PartRef[] e = cs.getBondsTable().getBondEnds(b);
				assertTrue(c[0] + ": a bond across the cell", cs.measureDistance(e[0], e[1]) < longest + 1e-3);
			}
		}
	}
}
