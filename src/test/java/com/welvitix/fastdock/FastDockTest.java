package com.welvitix.fastdock;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.datadictionary.PartRef;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * A FastDock run on a sample with an active-site group and a ligand group: the ligand's best
 * pose is handed to the listeners inside the active site, and the end of the run is reported.
 */
public class FastDockTest {

	/** Records what the calculation reports. */
	private static class Recorder implements CalculationListener {
		final CountDownLatch finished = new CountDownLatch(1);
		double[][] coords;
		Double score;
		File mapFile = new File("unset");

		@Override
		public void updateCoords(PartRef[] atoms, double[][] c, double convFactor) {
			coords = c;
		}

		@Override
		public void updateScoreAtomTypes(PartRef[] atoms, String[] types) {
		}

		@Override
		public void updateStatusMessage(String msg) {
		}

		@Override
		public PartRef updateCalcHistory(String timeStamp, String comment, double scoreInAU) {
			score = scoreInAU;
			return null;
		}

		@Override
		public void makeMapFile(String mapFileName, String timeStamp, String comment, PartRef[] atoms,
				double[] scoresInAU, ArrayList<double[][]> poseCoords) {
		}

		@Override
		public void calcFinished(File map) {
			mapFile = map;
			finished.countDown();
		}
	}

	@Test
	public void ligandIsDockedIntoTheActiveSite() throws Exception {
		ChemicalSample cs = new ChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		PartRefList site = new PartRefList();
		site.add(atoms.addAtom(8, new double[] { 2.9, 0, 0 }, null, 0, null));
		site.add(atoms.addAtom(8, new double[] { -2.9, 0, 0 }, null, 0, null));
		site.add(atoms.addAtom(8, new double[] { 0, 2.9, 0 }, null, 0, null));
		site.add(atoms.addAtom(8, new double[] { 0, -2.9, 0 }, null, 0, null));
		PartRefList ligand = new PartRefList();
		ligand.add(atoms.addAtom(8, new double[] { 4, 4, 4 }, null, 0, null));
		PartRef siteRef = cs.getGroups().groupAtoms("ActiveSite", GroupType.AS, site);
		PartRef ligandRef = cs.getGroups().groupAtoms("Ligand", GroupType.LIG, ligand);

		FastDockSettings settings = new FastDockSettings(null);
		settings.setLogging(false);
		settings.setUseFixedSeed(true);
		settings.setFixedSeed(3);
		settings.setUseGrids(false);
		settings.setPopSize(30);
		settings.setMaxGen(30);
		boolean[] running = new boolean[1];
		FastDock dock = new FastDock(ligandRef, siteRef, cs, settings, null, running);
		Recorder recorder = new Recorder();
		dock.addCalculationListener(recorder);
		dock.start();
		assertTrue("the run ends", recorder.finished.await(60, TimeUnit.SECONDS));
		assertNotNull(recorder.coords);
		double[] p = recorder.coords[0];
		assertTrue("inside the active site", Math.sqrt(p[0] * p[0] + p[1] * p[1] + p[2] * p[2]) < 1.5);
		assertTrue(recorder.score < 0);
		assertNull("no map file was asked for", recorder.mapFile);
	}
}
