package com.commonplatform.chemistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * Beautify &gt; Valence on a nearly flat sp3 centre (isobutane whose three carbons lean a little
 * below the central carbon): the central hydrogen goes to the open side, above.
 */
public class HydrogenPlacementTest {

	@Test
	public void hydrogenOfANearlyFlatCentreGoesAwayFromItsNeighbours() {
		ChemicalSample cs = new ChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		PartRef centre = atoms.addAtom(6, new double[3], null, 0, null);
		for (int k = 0; k < 3; k++) {
			double phi = Math.toRadians(-120 * k);
			PartRef c = atoms.addAtom(6, new double[] { 1.52 * Math.cos(phi), 1.52 * Math.sin(phi), -0.15 }, null, 0, null);
			cs.bondAtoms(centre, c, BondType.Single);
		}
		Beautifier.beautifyValence(cs, false);
		assertEquals(14, atoms.size());
		PartRef[] bonded = atoms.getBondedAtoms(centre);
		assertEquals(4, bonded.length);
		for (PartRef b : bonded) {
			if (atoms.getAtomicNumber(b) == 1) {
				assertTrue("the hydrogen above the centre", atoms.getAtomXYZ(b)[2] > 1.0);
			}
		}
	}
}
