package com.commonplatform.dataio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.Bonds;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * A molecule from SMILES, and the conformer that Embed Conformer gives a
 * sample, have the usual bond lengths and angles; each new embedding is a new conformer.
 */
public class ConformerGeometryTest {

	public static double distance(Atoms atoms, PartRef a, PartRef b) {
		double[] p = atoms.getAtomXYZ(a), q = atoms.getAtomXYZ(b);
		return Math.sqrt(Math.pow(p[0] - q[0], 2) + Math.pow(p[1] - q[1], 2) + Math.pow(p[2] - q[2], 2));
	}

	/** Checks every bond: C-C of the ring 1.39, C-H 1.09, O-H 0.97 A. @return the ring bonds seen */
	public static int checkBonds(ChemicalSample cs) {
		Atoms atoms = cs.getAtomsTable();
		Bonds bonds = cs.getBondsTable();
		int ring = 0;
		for (int i = 0; i < bonds.size(); i++) {
			PartRef[] e = bonds.getBondEnds(bonds.getPartRef(i));
			String pair = atoms.getAtomSymbol(e[0]) + atoms.getAtomSymbol(e[1]);
			double d = distance(atoms, e[0], e[1]);
			if (pair.contains("H")) {
				assertEquals(pair, pair.contains("O") ? 0.97 : 1.09, d, 0.04);
			} else if (pair.equals("CC") && d < 1.45) {
				assertEquals(1.39, d, 0.03);
				ring++;
			}
			assertTrue(pair + " " + d, d > 0.9 && d < 1.56);
		}
		return ring;
	}

	private static double dihedral(double[] a, double[] b, double[] c, double[] d) {
		double[] b1 = sub(b, a), b2 = sub(c, b), b3 = sub(d, c);
		double[] n1 = cross(b1, b2), n2 = cross(b2, b3);
		double[] m = cross(n1, b2);
		double len = Math.sqrt(b2[0] * b2[0] + b2[1] * b2[1] + b2[2] * b2[2]);
		return Math.toDegrees(Math.atan2((m[0] * n2[0] + m[1] * n2[1] + m[2] * n2[2]) / len,
				n1[0] * n2[0] + n1[1] * n2[1] + n1[2] * n2[2]));
	}

	private static double[] sub(double[] a, double[] b) {
		return new double[] { a[0] - b[0], a[1] - b[1], a[2] - b[2] };
	}

	private static double[] cross(double[] a, double[] b) {
		return new double[] { a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0] };
	}

	@Test
	public void smilesGivesUsualGeometryAndNewConformers() {
		RDKitToolkit.Result phenol = RDKitToolkit.smilesToMOL("Oc1ccccc1", RDKitToolkit.ThreeD.FULL);
		assertEquals(RDKitToolkit.Status.OK, phenol.getStatus());
		ChemicalSample cs = RDKitToolkit.molToChemicalSample(phenol.getMOL());
		assertEquals(13, cs.getAtomCount());
		assertEquals(6, checkBonds(cs));
		// the ring angles are those of a hexagon
		Atoms atoms = cs.getAtomsTable();
		for (int i = 0; i < atoms.size(); i++) {
			PartRef c = atoms.getPartRef(i);
			PartRef[] nb = atoms.getBondedAtoms(c);
			if (atoms.getAtomicNumber(c) == 6 && nb.length == 3) {
				double a = distance(atoms, nb[0], c), b = distance(atoms, nb[1], c), d = distance(atoms, nb[0], nb[1]);
				assertEquals(120, Math.toDegrees(Math.acos((a * a + b * b - d * d) / (2 * a * b))), 3);
			}
		}
		// butane: each new embedding turns the C-C-C-C torsion anew
		double[] torsions = new double[3];
		for (int k = 0; k < torsions.length; k++) {
			ChemicalSample butane = RDKitToolkit.molToChemicalSample(RDKitToolkit.smilesToMOL("CCCC", RDKitToolkit.ThreeD.FULL).getMOL());
			checkBonds(butane);
			Atoms b = butane.getAtomsTable();
			torsions[k] = dihedral(b.getAtomXYZ(0), b.getAtomXYZ(1), b.getAtomXYZ(2), b.getAtomXYZ(3));
		}
		assertTrue("new conformers", Math.abs(torsions[0] - torsions[1]) > 1 || Math.abs(torsions[1] - torsions[2]) > 1);
	}

	@Test
	public void embedConformerKeepsTheAtomsOfAnAromaticSample() {
		// the startup project's aspirin holds its ring as aromatic bonds and all its hydrogens
		ChemicalSample cs = MoleculeIO.createChemicalSample(new java.io.File("install/StartupProject/aspirin.csf").getPath());
		assertEquals(6, checkBonds(cs));
		RDKitToolkit.Result r = RDKitToolkit.beautify(cs);
		assertEquals(RDKitToolkit.Status.OK, r.getStatus());
		RDKitToolkit.updateChemicalSample(cs, r.getMOL());
		assertEquals(21, cs.getAtomCount());
		assertEquals(6, checkBonds(cs));
	}
}
