package com.welvitix.fastdock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.datadictionary.PartRef;

import java.util.ArrayList;

import org.junit.Test;

/**
 * The docking engine: a ligand oxygen docked into a pocket of four oxygens ends up in the
 * pocket, where it makes hydrogen bonds (negative score), and better than where it started;
 * the settings survive their serialised form.
 */
public class DockEngineTest {

	@Test
	public void ligandIsDockedIntoThePocket() {
		ChemicalSample cs = new ChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		// a square pocket of oxygens 2.9 A from its center (0, 0, 0)
		PartRef[] pocket = { atoms.addAtom(8, new double[] { 2.9, 0, 0 }, null, 0, null),
				atoms.addAtom(8, new double[] { -2.9, 0, 0 }, null, 0, null),
				atoms.addAtom(8, new double[] { 0, 2.9, 0 }, null, 0, null),
				atoms.addAtom(8, new double[] { 0, -2.9, 0 }, null, 0, null) };
		PartRef ligandAtom = atoms.addAtom(8, new double[] { 4.0, 4.0, 4.0 }, null, 0, null);

		FastDockSettings settings = new FastDockSettings(null);
		settings.setUseFixedSeed(true);
		settings.setFixedSeed(7);
		settings.setUseGrids(false);
		settings.setPopSize(30);
		settings.setMaxGen(40);
		double b = FastDockSettings.BOHR_PER_ANGSTROM;
		settings.setActiveSiteBoxCenter(new double[] { 0, 0, 0 });
		settings.setActiveSiteBoxSize(new double[] { 6 * b, 6 * b, 6 * b });
		settings.setCalcType(CalcType.eDock);

		Target target = new Target(cs, pocket, pocket, new PartRef[0], null, false, false, null);
		Ligand ligand = new Ligand(cs, new PartRef[] { ligandAtom }, new PartRef[0], null, false, true, false, null);
		DockEngine engine = DockEngineFactory.createDockEngine(settings, target, null, null, null);
		ArrayList scores = new ArrayList();
		ArrayList coords = new ArrayList();
		engine.dock(ligand, scores, coords, false);

		assertFalse(scores.isEmpty());
		double best = (Double) scores.get(0);
		assertTrue("hydrogen bonds give a negative score: " + best, best < 0);
		double[] p = ((double[][]) coords.get(0))[0];
		double r = Math.sqrt(p[0] * p[0] + p[1] * p[1] + p[2] * p[2]);
		assertTrue("docked into the pocket, at " + r + " A", r < 1.5);

		settings.setCalcType(CalcType.eScore);
		ArrayList start = new ArrayList();
		DockEngineFactory.createDockEngine(settings, target, null, null, null).dock(ligand, start, new ArrayList(),
				true);
		assertTrue((Double) start.get(0) > best);
	}

	@Test
	public void settingsRoundTrip() {
		FastDockSettings settings = new FastDockSettings(null);
		settings.setPopSize(77);
		settings.setCalcType(CalcType.eOptimize);
		settings.setRigidLigand(false);
		settings.setActiveSiteBoxSize(new double[] { 1, 2, 3 });
		FastDockSettings read = new FastDockSettings(settings.toString());
		assertEquals(77, read.getPopSize());
		assertEquals(CalcType.eOptimize, read.getCalcType());
		assertTrue(read.isLigandFlexible());
		double[] size = new double[3];
		read.getActiveSiteBoxSize(size);
		assertEquals(3.0, size[2], 0);
		FastDockSettings copy = (FastDockSettings) read.clone();
		copy.setActiveSiteBoxSize(new double[] { 9, 9, 9 });
		read.getActiveSiteBoxSize(size);
		assertEquals("the clone has its own box", 3.0, size[2], 0);
	}

	@Test
	public void rotatableBondOfAFlexibleLigand() {
		// O-C-C-O: only the C-C bond turns (each end has another neighbour)
		ChemicalSample cs = new ChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		PartRef o1 = atoms.addAtom(8, new double[] { -1.2, 1.2, 0 }, null, 0, null);
		PartRef c1 = atoms.addAtom(6, new double[] { -0.75, 0, 0 }, null, 0, null);
		PartRef c2 = atoms.addAtom(6, new double[] { 0.75, 0, 0 }, null, 0, null);
		PartRef o2 = atoms.addAtom(8, new double[] { 1.2, 1.2, 0 }, null, 0, null);
		PartRef[] bonds = { cs.connectAtoms(o1, c1, BondType.Single), cs.connectAtoms(c1, c2, BondType.Single),
				cs.connectAtoms(c2, o2, BondType.Single) };
		PartRef[] ligandAtoms = { o1, c1, c2, o2 };
		Ligand rigid = new Ligand(cs, ligandAtoms, bonds, null, false, true, false, null);
		Ligand flexible = new Ligand(cs, ligandAtoms, bonds, null, true, true, false, null);
		assertEquals(0, rigid.getTorsionCount());
		assertEquals(1, flexible.getTorsionCount());

		double[] pose = flexible.getInitialPose();
		double[][] before = new double[4][3];
		flexible.place(pose, before);
		pose[7] = Math.PI;
		double[][] after = new double[4][3];
		flexible.place(pose, after);
		// the turned oxygen goes to the other side; the C-O bond keeps its length
		assertTrue(Math.abs(after[3][1] - before[3][1]) > 1.0);
		assertEquals(distance(before[2], before[3]), distance(after[2], after[3]), 1e-9);
		assertEquals(distance(before[0], before[1]), distance(after[0], after[1]), 1e-9);
	}

	private static double distance(double[] a, double[] b) {
		double dx = a[0] - b[0], dy = a[1] - b[1], dz = a[2] - b[2];
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}
}
