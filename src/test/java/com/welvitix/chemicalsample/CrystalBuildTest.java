package com.welvitix.chemicalsample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import com.commonplatform.dataio.CSFReader;
import com.commonplatform.dataio.InstalledFormats;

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
}
