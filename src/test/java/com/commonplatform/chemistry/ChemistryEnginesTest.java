package com.commonplatform.chemistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;
import org.openscience.cdk.io.MDLV2000Writer;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmilesParser;

import com.commonplatform.dataio.MoleculeIO;

import com.welvitix.chemicalsample.AtomHybrid;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.RingInfo;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/** Rules of the chemistry engines: hydrogens from valences, bonds from coordinates, charges, rings, logP. */
public class ChemistryEnginesTest {

	/** A carbon chain C-C=O-like skeleton without hydrogens: ethanol C-C-O. */
	private static ChemicalSample ethanolSkeleton() {
		ChemicalSample cs = new ChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		PartRef c1 = atoms.addAtom(6, new double[] { 0, 0, 0 }, null, 0, null);
		PartRef c2 = atoms.addAtom(6, new double[] { 1.52, 0, 0 }, null, 0, null);
		PartRef o = atoms.addAtom(8, new double[] { 2.0, 1.35, 0.1 }, null, 0, null);
		cs.connectAtoms(c1, c2, BondType.Single);
		cs.connectAtoms(c2, o, BondType.Single);
		return cs;
	}

	/** Benzene ring with alternating bonds (no hydrogens). */
	private static ChemicalSample benzeneSkeleton(ChemicalSample cs, double[] offset) {
		Atoms atoms = cs.getAtomsTable();
		PartRef[] c = new PartRef[6];
		for (int i = 0; i < 6; i++) {
			double a = Math.toRadians(60 * i);
			c[i] = atoms.addAtom(6, new double[] { offset[0] + 1.39 * Math.cos(a), offset[1] + 1.39 * Math.sin(a), offset[2] }, null, 0, null);
		}
		for (int i = 0; i < 6; i++) {
			cs.connectAtoms(c[i], c[(i + 1) % 6], i % 2 == 0 ? BondType.Double : BondType.Single);
		}
		return cs;
	}

	@Test
	public void hydrogensFromValence() {
		ChemicalSample cs = ethanolSkeleton();
		Beautifier.beautifyValence(cs, false);
		StringBuffer formula = new StringBuffer();
		cs.getMolecularFormula(formula);
		assertEquals("C2H6O", formula.toString());
		assertEquals(9, cs.getAtomCount());
		int h = 0;
		for (int r = 0; r < cs.getAtomsTable().size(); r++) {
			if (cs.getAtomsTable().getAtomicNumber(r) == 1) {
				h++;
			}
		}
		assertEquals(6, h);
		assertTrue(Beautifier.beautifyCheckValence(cs));
		assertEquals(0, new CheckValenceEngine().checkValence(cs, false, SelFlag.TSELECT1, null, null, true, false, false));
		// C-H bond lengths near 1.1 A
		Atoms atoms = cs.getAtomsTable();
		PartRef c1 = atoms.getPartRef(0);
		for (PartRef n : atoms.getBondedAtoms(c1)) {
			if (atoms.getAtomicNumber(n) == 1) {
				double d = cs.measureDistance(c1, n);
				assertTrue("C-H " + d, d > 0.95 && d < 1.2);
			}
		}
		assertEquals(AtomHybrid.SP3_Hybrid, atoms.getHybridization(c1));
	}

	@Test
	public void bondsFromXyzGeometry() {
		// water and formaldehyde, coordinates only
		ChemicalSample cs = new ChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		atoms.addAtom(8, new double[] { 0, 0, 0 }, null, 0, null);
		atoms.addAtom(1, new double[] { 0.96, 0, 0 }, null, 0, null);
		atoms.addAtom(1, new double[] { -0.24, 0.93, 0 }, null, 0, null);
		atoms.addAtom(6, new double[] { 10, 0, 0 }, null, 0, null);
		atoms.addAtom(8, new double[] { 11.21, 0, 0 }, null, 0, null);
		atoms.addAtom(1, new double[] { 9.45, 0.94, 0 }, null, 0, null);
		atoms.addAtom(1, new double[] { 9.45, -0.94, 0 }, null, 0, null);
		Beautifier.beautifyBonds(cs);
		assertEquals(5, cs.getBondCount());
		PartRef co = cs.getBondsTable().getBondBetween(atoms.getPartRef(3), atoms.getPartRef(4));
		assertNotNull(co);
		assertEquals(BondType.Double, cs.getBondsTable().getBondType(co));

		// benzene from coordinates: a Kekule structure with three double bonds
		ChemicalSample benzene = new ChemicalSample();
		Atoms b = benzene.getAtomsTable();
		for (int i = 0; i < 6; i++) {
			double t = Math.toRadians(60 * i);
			b.addAtom(6, new double[] { 1.396 * Math.cos(t), 1.396 * Math.sin(t), 0 }, null, 0, null);
			b.addAtom(1, new double[] { 2.479 * Math.cos(t), 2.479 * Math.sin(t), 0 }, null, 0, null);
		}
		Beautifier.beautifyBonds(benzene);
		assertEquals(12, benzene.getBondCount());
		assertEquals(Integer.valueOf(3), benzene.bondCount(2));
		assertTrue(Beautifier.beautifyCheckValence(benzene));
	}

	@Test
	public void partialChargesSumToNetCharge() {
		ChemicalSample cs = ethanolSkeleton();
		Beautifier.beautifyValence(cs, false);
		cs.getAtomsTable().setAtomCharge(cs.getAtomsTable().getPartRef(2), 0);
		new PartialChargeEngine(cs).evaluatePartialCharges();
		Atoms atoms = cs.getAtomsTable();
		double sum = 0;
		for (int r = 0; r < atoms.size(); r++) {
			sum += atoms.getPartialCharge(atoms.getPartRef(r));
		}
		assertEquals(cs.getNetCharge(), sum, 1e-3);
		assertTrue(atoms.getPartialCharge(atoms.getPartRef(2)) < -0.2);
	}

	@Test
	public void ringsOfFusedSystem() {
		// naphthalene-like: two fused six rings built from benzene plus four atoms
		ChemicalSample cs = benzeneSkeleton(new ChemicalSample(), new double[3]);
		Atoms atoms = cs.getAtomsTable();
		PartRef a0 = atoms.getPartRef(0);
		PartRef a1 = atoms.getPartRef(1);
		PartRef x1 = atoms.addAtom(6, new double[] { 2.8, 0.0, 0 }, null, 0, null);
		PartRef x2 = atoms.addAtom(6, new double[] { 3.5, 1.2, 0 }, null, 0, null);
		PartRef x3 = atoms.addAtom(6, new double[] { 2.8, 2.4, 0 }, null, 0, null);
		PartRef x4 = atoms.addAtom(6, new double[] { 1.4, 2.4, 0 }, null, 0, null);
		cs.connectAtoms(a0, x1, BondType.Single);
		cs.connectAtoms(x1, x2, BondType.Double);
		cs.connectAtoms(x2, x3, BondType.Single);
		cs.connectAtoms(x3, x4, BondType.Double);
		cs.connectAtoms(x4, a1, BondType.Single);
		MolecularGraph g = new MolecularGraph();
		g.setUpStructure(cs, false);
		assertEquals(Integer.valueOf(2), g.ringCount(0, 0));
		assertEquals(Integer.valueOf(2), g.ringCount(6, 1));
		assertEquals(Integer.valueOf(6), g.smallestRingSize());
		RingInfo[] rings = new RingEngine().getRingsInSelection(cs, SelFlag.NULL);
		assertEquals(2, rings.length);
	}

	@Test
	public void logPOfSmallMolecules() {
		ChemicalSample ethanol = ethanolSkeleton();
		Beautifier.beautifyValence(ethanol, false);
		boolean[] ok = { true };
		double logPEthanol = new PropertyPredictor(ethanol).getLogPGC(ok);
		assertTrue(ok[0]);
		assertTrue("ethanol logP " + logPEthanol, logPEthanol > -1.2 && logPEthanol < 0.6);
		ChemicalSample benzene = benzeneSkeleton(new ChemicalSample(), new double[3]);
		Beautifier.beautifyValence(benzene, false);
		double logPBenzene = new PropertyPredictor(benzene).getLogPGC(ok);
		assertTrue("benzene logP " + logPBenzene, logPBenzene > 1.5 && logPBenzene < 2.6);
		double mr = new PropertyPredictor(benzene).getMRGC(ok);
		assertTrue("benzene MR " + mr, mr > 24 && mr < 29);
	}

	@Test
	public void benzeneGetsSixHydrogensAndAPlanarAromaticRing() {
		ChemicalSample cs = benzeneSkeleton(new ChemicalSample(), new double[3]);
		Beautifier.beautifyValence(cs, false);
		StringBuffer formula = new StringBuffer();
		cs.getMolecularFormula(formula);
		assertEquals("C6H6", formula.toString());
		assertEquals(AtomHybrid.SP2_Hybrid, cs.getAtomsTable().getHybridization(cs.getAtomsTable().getPartRef(0)));
		RingInfo[] rings = new RingEngine().getRingsInSelection(cs, SelFlag.NULL);
		assertEquals(1, rings.length);
		assertTrue(rings[0].isAromatic());
		assertEquals("", new BeautifyGeometryEngine().checkSampleGeometry(cs));
	}

	@Test
	public void chiralityIsLabelledAndInverted() {
		// 2-butanol, made 3D by the beautifier
		ChemicalSample cs = new ChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		PartRef c1 = atoms.addAtom(6, new double[] { 0, 0, 0 }, null, 0, null);
		PartRef c2 = atoms.addAtom(6, new double[] { 1.3, 0.75, 0 }, null, 0, null);
		PartRef c3 = atoms.addAtom(6, new double[] { 2.6, 0, 0 }, null, 0, null);
		PartRef c4 = atoms.addAtom(6, new double[] { 3.9, 0.75, 0 }, null, 0, null);
		PartRef o = atoms.addAtom(8, new double[] { 1.3, 2.25, 0 }, null, 0, null);
		cs.connectAtoms(c1, c2, BondType.Single);
		cs.connectAtoms(c2, c3, BondType.Single);
		cs.connectAtoms(c3, c4, BondType.Single);
		cs.connectAtoms(c2, o, BondType.Single);
		Beautifier.extendGeometry(cs);
		Beautifier.beautifyValence(cs, false);
		ChiralEngine engine = new ChiralEngine(cs);
		engine.chiralCenters();
		Character before = atoms.getConfiguration(c2);
		assertNotNull(before);
		assertEquals(null, atoms.getConfiguration(c3));
		cs.emptySelection();
		cs.selectPartRef(c2);
		engine.invertChirality();
		engine.chiralCenters();
		assertEquals(before == 'R' ? Character.valueOf('S') : Character.valueOf('R'), atoms.getConfiguration(c2));
		assertEquals("", new BeautifyGeometryEngine().checkSampleGeometry(cs));
		// a stretched bond is reported
		double[] p = atoms.getAtomXYZ(c4);
		atoms.setAtomXYZ(c4, new double[] { p[0] * 3, p[1] * 3, p[2] * 3 + 2 });
		assertTrue(new BeautifyGeometryEngine().checkSampleGeometry(cs).contains(" is very different from the standard of "));
	}

	@Test
	public void polyethyleneRepeatUnitProperties() {
		// H-CH2-CH2-H: the repeat unit of polyethylene with its two end hydrogens
		ChemicalSample cs = new ChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		PartRef c1 = atoms.addAtom(6, new double[] { 0, 0, 0 }, null, 0, null);
		PartRef c2 = atoms.addAtom(6, new double[] { 1.54, 0, 0 }, null, 0, null);
		cs.connectAtoms(c1, c2, BondType.Single);
		Beautifier.beautifyValence(cs, false);
		PolymerCalculator polymer = new PolymerCalculator();
		assertEquals(null, polymer.setUpStructure(cs));
		assertTrue(!polymer.containsUnparamAtoms());
		assertEquals(195, polymer.getTg(), 15);
		assertEquals(33, polymer.getMolarVolumeAtRoomTemperature(), 3);
		assertEquals(16.5, polymer.getDelta(), 1.5);
		assertEquals(1.49, polymer.getRefractiveIndex(), 0.05);
		polymer.destroy();
		assertTrue(new PolymerCalculator().setUpStructure(new ChemicalSample()) != null);
	}

	@Test
	public void pencilEditsAreAutoBeautified() {
		ChemicalSample cs = new ChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		PartRef c1 = atoms.addAtom(6, new double[] { 0, 0, 0 }, null, 0, null);
		Beautifier.autoBeautify(cs, c1, null);
		PartRef c2 = atoms.addAtom(6, new double[] { 3, 0.5, 0 }, null, 0, null);
		cs.connectAtoms(c2, c1, BondType.Single);
		Beautifier.autoBeautify(cs, c2, c1);
		StringBuffer formula = new StringBuffer();
		cs.getMolecularFormula(formula);
		assertEquals("C2H6", formula.toString());
		assertEquals(1.52, cs.measureDistance(c1, c2), 0.05);
		cs.getBondsTable().incrementBondOrder(cs.getBondsTable().getBondBetween(c1, c2));
		Beautifier.autoBeautify(cs, c1, c2);
		formula = new StringBuffer();
		cs.getMolecularFormula(formula);
		assertEquals("C2H4", formula.toString());
		assertEquals(AtomHybrid.SP2_Hybrid, atoms.getHybridization(c1));
		assertEquals(1.31, cs.measureDistance(c1, c2), 0.05);
	}

	/** @return the shortest distance between two atoms not bonded to each other */
	private static double closestNonBonded(ChemicalSample cs) {
		Atoms atoms = cs.getAtomsTable();
		double closest = Double.MAX_VALUE;
		for (int i = 0; i < atoms.size(); i++) {
			for (int j = i + 1; j < atoms.size(); j++) {
				if (cs.getBondsTable().getBondBetween(atoms.getPartRef(i), atoms.getPartRef(j)) == null) {
					closest = Math.min(closest, com.commonplatform.dataio.ConformerGeometryTest.distance(atoms, atoms.getPartRef(i), atoms.getPartRef(j)));
				}
			}
		}
		return closest;
	}

	@Test
	public void gaussJordanSolves3x3() {
		double[][] a = { { 2, 1, -1 }, { -3, -1, 2 }, { -2, 1, 2 } };
		double[][] b = { { 8 }, { -11 }, { -3 } };
		assertEquals(0, new GaussJordan(3).solve(a, 3, b, 1));
		assertEquals(2, b[0][0], 1e-9);
		assertEquals(3, b[1][0], 1e-9);
		assertEquals(-1, b[2][0], 1e-9);
		double[][] s = { { 1, 2 }, { 2, 4 } };
		assertEquals(-1, new GaussJordan(2).solve(s, 2, new double[][] { { 1 }, { 2 } }, 1));
	}

	/**
	 * Beautify Rings makes a distorted aromatic ring a regular hexagon with its
	 * hydrogens kept at their length; Hydrogen Bonds turns a water towards its neighbour's
	 * oxygen, an amine's hydrogens together and no hydrogen onto another; Alternate Bonds gives every atom of a fused aromatic system one double bond.
	 */
	@Test
	public void ringsHydrogenBondsAndAlternateBonds() {
		ChemicalSample cs = com.commonplatform.dataio.MoleculeIO.createChemicalSample("install/StartupProject/aspirin.csf");
		Atoms atoms = cs.getAtomsTable();
		// a ring carbon and its hydrogen moved out of place together
		for (int i : new int[] { 6, 17 }) {
			double[] p = atoms.getAtomXYZ(i);
			atoms.setAtomXYZ(i, new double[] { p[0] + 0.3, p[1] - 0.2, p[2] + 0.3 });
		}
		Beautifier.beautifyRings(cs);
		assertEquals(6, com.commonplatform.dataio.ConformerGeometryTest.checkBonds(cs));

		ChemicalSample w = new ChemicalSample();
		Atoms wa = w.getAtomsTable();
		PartRef o1 = wa.addAtom(8, new double[] { 0, 0, 0 }, null, 0, null);
		PartRef h1 = wa.addAtom(1, new double[] { -0.96, 0, 0 }, null, 0, null);
		PartRef h2 = wa.addAtom(1, new double[] { 0.24, 0.93, 0 }, null, 0, null);
		PartRef o2 = wa.addAtom(8, new double[] { 2.9, 0, 0 }, null, 0, null);
		PartRef h3 = wa.addAtom(1, new double[] { 3.86, 0, 0 }, null, 0, null);
		PartRef h4 = wa.addAtom(1, new double[] { 2.66, 0.93, 0 }, null, 0, null);
		w.bondAtoms(o1, h1, BondType.Single);
		w.bondAtoms(o1, h2, BondType.Single);
		w.bondAtoms(o2, h3, BondType.Single);
		w.bondAtoms(o2, h4, BondType.Single);
		Beautifier.beautifyHBonds(w);
		double oh = com.commonplatform.dataio.ConformerGeometryTest.distance(wa, o1, h1);
		double near = Math.min(com.commonplatform.dataio.ConformerGeometryTest.distance(wa, h1, o2),
				com.commonplatform.dataio.ConformerGeometryTest.distance(wa, h2, o2));
		assertEquals(0.96, oh, 1e-6);
		assertEquals(2.9 - 0.96, near, 0.01);
		assertTrue(closestNonBonded(w) > 1.5);

		// water listed before methanol: the methanol hydrogen turns to the water, which gives none back
		ChemicalSample mw = new ChemicalSample();
		Atoms ma = mw.getAtomsTable();
		PartRef wo = ma.addAtom(8, new double[] { 3.0, 2.4, 0 }, null, 0, null);
		mw.bondAtoms(wo, ma.addAtom(1, new double[] { 3.96, 2.4, 0 }, null, 0, null), BondType.Single);
		mw.bondAtoms(wo, ma.addAtom(1, new double[] { 2.76, 3.33, 0 }, null, 0, null), BondType.Single);
		PartRef mc = ma.addAtom(6, new double[] { 0, 0, 0 }, null, 0, null);
		PartRef mo = ma.addAtom(8, new double[] { 1.43, 0, 0 }, null, 0, null);
		PartRef mh = ma.addAtom(1, new double[] { 1.75, -0.91, 0 }, null, 0, null);
		mw.bondAtoms(mc, mo, BondType.Single);
		mw.bondAtoms(mo, mh, BondType.Single);
		Beautifier.beautifyHBonds(mw);
		assertEquals(1.94, com.commonplatform.dataio.ConformerGeometryTest.distance(ma, mh, wo), 0.05);
		assertTrue(closestNonBonded(mw) > 1.5);

		// methylamine with a water 2.9 A along its nitrogen's lone pair: both N-H turn together
		ChemicalSample am = new ChemicalSample();
		Atoms aa = am.getAtomsTable();
		PartRef an = aa.addAtom(7, new double[] { 0, 0, 0 }, null, 0, null);
		am.bondAtoms(an, aa.addAtom(6, new double[] { -1.47, 0, 0 }, null, 0, null), BondType.Single);
		PartRef[] nh = new PartRef[2];
		for (int k = 0; k < 2; k++) {
			double phi = Math.toRadians(120 * k);
			nh[k] = aa.addAtom(1, new double[] { 0.3367, 0.9522 * Math.cos(phi), 0.9522 * Math.sin(phi) }, null, 0, null);
			am.bondAtoms(an, nh[k], BondType.Single);
		}
		PartRef ao = aa.addAtom(8, new double[] { 0.9667, -1.3671, -2.3679 }, null, 0, null);
		Beautifier.beautifyHBonds(am);
		assertEquals(109.47, Math.toDegrees(am.measureAngle(nh[0], an, nh[1])), 0.05);
		assertEquals(1.89, Math.min(com.commonplatform.dataio.ConformerGeometryTest.distance(aa, nh[0], ao),
				com.commonplatform.dataio.ConformerGeometryTest.distance(aa, nh[1], ao)), 0.01);

		// hydrazine with a water: the water, given a hydrogen by one nitrogen, turns none onto it
		ChemicalSample hz = new ChemicalSample();
		Atoms za = hz.getAtomsTable();
		double[][] xyz = { { 0, 0, 0 }, { 1.381, 0, 0 }, { -0.323, 0.968, 0 }, { -0.323, -0.484, -0.838 }, { 1.704, 0.968, 0 },
				{ 1.704, -0.484, 0.838 }, { 2.5, 2.7, -0.9 }, { 3.46, 2.7, -0.9 }, { 2.26, 3.63, -0.9 } };
		int[][] zb = { { 0, 1 }, { 0, 2 }, { 0, 3 }, { 1, 4 }, { 1, 5 }, { 6, 7 }, { 6, 8 } };
		PartRef[] z = new PartRef[xyz.length];
		for (int i = 0; i < xyz.length; i++) {
			z[i] = za.addAtom(i < 2 ? 7 : i == 6 ? 8 : 1, xyz[i], null, 0, null);
		}
		for (int[] b : zb) {
			hz.bondAtoms(z[b[0]], z[b[1]], BondType.Single);
		}
		Beautifier.beautifyHBonds(hz);
		assertTrue(closestNonBonded(hz) > 1.5);
		assertEquals(2.04, com.commonplatform.dataio.ConformerGeometryTest.distance(za, z[4], z[6]), 0.01);

		// naphthalene with its bonds listed so that a greedy pass leaves two atoms without one
		ChemicalSample n = new ChemicalSample();
		PartRef[] c = new PartRef[10];
		for (int i = 0; i < 10; i++) {
			c[i] = n.getAtomsTable().addAtom(6, new double[] { i, 0, 0 }, null, 0, null);
		}
		int[][] bonds = { { 0, 1 }, { 2, 3 }, { 4, 5 }, { 1, 2 }, { 3, 4 }, { 5, 0 }, { 4, 6 }, { 6, 7 }, { 7, 8 }, { 8, 9 }, { 9, 5 } };
		for (int[] b : bonds) {
			n.bondAtoms(c[b[0]], c[b[1]], BondType.Aromatic);
		}
		n.getBondsTable().setAlternatingSingleDoubleFromAromaticProperty(null, null);
		for (PartRef a : c) {
			int doubles = 0;
			for (PartRef b : n.getAtomsTable().getBondedAtoms(a)) {
				doubles += n.getBondsTable().getBondType(n.getBondsTable().getBondBetween(a, b)) == BondType.Double ? 1 : 0;
			}
			assertEquals(1, doubles);
		}
	}

	@Test
	public void groupCountsOfTheQSARDescriptors() throws Exception {
		// a group as the QSAR descriptors' procedures name it (PLevalgpCount_<group>), a molecule
		// read from an MDL block, and its count of that group
		String[][] cases = { { "alkene", "CC=C", "1" }, { "alkene_cyclic", "C1=CCCCC1", "1" },
				{ "alkene_cyclic", "CC=C", "0" }, { "alkyne", "CC#C", "1" }, { "azo", "c1ccccc1N=Nc1ccccc1", "1" },
				{ "carboxylate", "CC(=O)[O-]", "1" }, { "cyano", "CC#N", "1" }, { "cyclic_alcohol", "OC1CCCCC1", "1" },
				{ "cyclic_alcohol", "CCO", "0" }, { "disulfide", "CSSC", "1" }, { "guanidine", "NC(=N)N", "1" },
				{ "nitroso", "CN=O", "1" }, { "peroxy", "COOC", "1" }, { "sec-amine", "CNC", "1" },
				{ "sec-amine", "CNC(C)=O", "0" }, { "sulfide", "CSC", "1" }, { "sulfide", "CSSC", "0" },
				{ "tertiary-amine", "CN(C)C", "1" }, { "water", "O", "1" }, { "water", "CO", "0" },
				{ "aldehyde", "[H]C(C)=O", "1" }, { "amine", "CN", "1" }, { "amine", "C[N+](=O)[O-]", "0" } };
		SmilesParser smiles = new SmilesParser(SilentChemObjectBuilder.getInstance());
		for (String[] c : cases) {
			StringWriter block = new StringWriter();
			try (MDLV2000Writer writer = new MDLV2000Writer(block)) {
				writer.write(smiles.parseSmiles(c[1]));
			}
			ChemicalSample cs = new ChemicalSample();
			MoleculeIO.readMDLfile(cs, new BufferedReader(new StringReader(block + "$$$$\n")), c[1]);
			assertEquals(c[0] + " in " + c[1], Integer.valueOf(c[2]), new GroupCountEngine(cs).count(c[0]));
		}
	}
}
