package com.commonplatform.chemistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.PeriodicTable;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * Beautify &gt; Valence on a nearly flat sp3 centre (isobutane whose three carbons lean a little
 * below the central carbon): the central hydrogen goes to the open side, above. Heavy atoms taken in
 * as File &gt; Import with Form bonds and Add Missing Hydrogens takes a .xyz (bonds formed, their
 * orders from their lengths, then the hydrogens): aromatic N-oxides with long N-O bonds get N+ and O-.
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

	/** Pyrazine 1,4-dioxide (N-O 1.38 A): both N are N-oxides (C4H4N2O2), no N-OH beside a ring CH2. */
	@Test
	public void pyrazineDioxideGetsBothNOxides() {
		Atoms atoms = imported("N 0.000 1.390 0", "C 1.204 0.695 0", "C 1.204 -0.695 0", "N 0.000 -1.390 0", "C -1.204 -0.695 0",
				"C -1.204 0.695 0", "O 0.000 2.770 0", "O 0.000 -2.770 0");
		assertEquals("C4H4N2O2", 12, atoms.size());
		for (int i = 0; i < 2; i++) {
			assertEquals(1, atoms.getFormalCharge(atoms.getPartRef(3 * i)));
			assertEquals(-1, atoms.getFormalCharge(atoms.getPartRef(6 + i)));
		}
	}

	/**
	 * A pyridine N-oxide bonded (1.46 A) to a 1-hydroxy-2-pyridone, listed either way
	 * round: the count of each N stays in its own ring, so the N-oxide gets N+ and O- and the
	 * pyridone keeps its N-OH (C10H8N2O3).
	 */
	@Test
	public void nOxideCountStaysInItsRing() {
		String[] oxide = { "N -1.390 0.000 0", "C -0.695 1.204 0", "C 0.695 1.204 0", "C 1.390 0.000 0", "C 0.695 -1.204 0",
				"C -0.695 -1.204 0", "O -2.770 0.000 0" };
		String[] pyridone = { "N 5.630 0.000 0", "C 4.935 -1.204 0", "C 3.545 -1.204 0", "C 2.850 0.000 0", "C 3.545 1.204 0",
				"C 4.935 1.204 0", "O 7.010 0.000 0", "O 5.555 2.278 0" };
		for (int first = 0; first < 2; first++) {
			List<String> lines = new ArrayList<>(Arrays.asList(first == 0 ? oxide : pyridone));
			lines.addAll(Arrays.asList(first == 0 ? pyridone : oxide));
			Atoms atoms = imported(lines.toArray(new String[0]));
			int n = first == 0 ? 0 : 8;
			int p = first == 0 ? 7 : 0;
			assertEquals("C10H8N2O3", 23, atoms.size());
			assertEquals(1, atoms.getFormalCharge(atoms.getPartRef(n)));
			assertEquals(-1, atoms.getFormalCharge(atoms.getPartRef(n + 6)));
			assertEquals(0, atoms.getFormalCharge(atoms.getPartRef(p)));
			assertEquals("N-OH", 2, atoms.getBondedAtoms(atoms.getPartRef(p + 6)).length);
		}
	}

	/**
	 * 1,4-dihydroxyquinoxaline-2,3-dione (N-O 1.38 A, C=O 1.24 A), listed either way round:
	 * the ring of each N holds a C=O, so it cannot alternate and both N keep their N-OH (C8H6N2O4).
	 */
	@Test
	public void dihydroxyquinoxalinedioneKeepsItsNOH() {
		List<String> lines = new ArrayList<>(Arrays.asList("N 0.000 1.390 0", "C 1.204 0.695 0", "C 1.204 -0.695 0", "N 0.000 -1.390 0",
				"C -1.204 -0.695 0", "C -1.204 0.695 0", "C -2.408 1.390 0", "C -2.408 -1.390 0", "C -3.611 -0.695 0",
				"C -3.611 0.695 0", "O 0.000 2.770 0", "O 0.000 -2.770 0", "O 2.278 1.315 0", "O 2.278 -1.315 0"));
		for (int order = 0; order < 2; order++) {
			Atoms atoms = imported(lines.toArray(new String[0]));
			assertEquals("C8H6N2O4", 20, atoms.size());
			for (int i = 0; i < 14; i++) {
				assertEquals(0, atoms.getFormalCharge(atoms.getPartRef(i)));
			}
			Collections.reverse(lines);
		}
	}

	private static Atoms imported(String... lines) {
		ChemicalSample cs = new ChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		for (String line : lines) {
			String[] f = line.split(" ");
			atoms.addAtom(PeriodicTable.getAtomicNumber(f[0]), new double[] { Double.parseDouble(f[1]), Double.parseDouble(f[2]), 0 }, null, 0,
					null);
		}
		cs.getBondsTable().formBonds(atoms, 0);
		Beautifier.beautifyValence(cs, false);
		return atoms;
	}
}
