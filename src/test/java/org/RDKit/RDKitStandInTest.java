package org.RDKit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The RDKit stand-in (over CDK 2) on a valid and an invalid SMILES, the way RDKitToolkit and the
 * chem-informatics export use it: parse, SMILES and mol block out, Morgan bits, 3D embedding.
 */
public class RDKitStandInTest {

	@Test
	public void validSmilesGivesMoleculeFingerprintAndCoordinates() {
		RWMol mol = RWMol.MolFromSmiles("c1ccccc1O");
		assertNotNull(mol);
		assertEquals(7, mol.getNumAtoms());
		assertEquals(13, mol.getNumAtoms(false)); // with the six implicit hydrogens
		String smiles = mol.MolToSmiles();
		// the canonical SMILES reads back to the same molecule
		assertEquals(smiles, RWMol.MolFromSmiles(smiles).MolToSmiles());

		ExplicitBitVect fp = RDKFuncs.getMorganFingerprintAsBitVect(mol, 3L, 4096L);
		assertEquals(4096, fp.getNumBits());
		assertEquals(512, fp.toByteArray().length);
		assertTrue(fp.getNumOnBits() > 0);

		ROMol withH = mol.addHs(false, false);
		assertEquals(13, withH.getNumAtoms());
		assertEquals(0, DistanceGeom.EmbedMolecule(withH));
		assertEquals(1, withH.getNumConformers());

		// mol block round trip, hydrogens removed again
		RWMol back = RWMol.MolFromMolBlock(withH.MolToMolBlock());
		assertNotNull(back);
		assertEquals(smiles, back.removeHs(false, false, true).MolToSmiles());
	}

	@Test
	public void invalidSmilesFails() {
		// an unclosed ring cannot be parsed: null, as RDKit gives
		assertNull(RWMol.MolFromSmiles("C1CC"));
		// a five-bonded carbon is parsed but fails sanitizing
		try {
			RWMol.MolFromSmiles("C(C)(C)(C)(C)C");
			fail("pentavalent carbon accepted");
		} catch (MolSanitizeException e) {
			assertTrue(e.getMessage().contains("valence"));
		}
	}
}
