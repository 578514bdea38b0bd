package com.welvitix.workspace.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.fastdock.FastDockSettings;
import com.welvitix.window.ChemSampSharedContainer;

/**
 * Dock a ligand into an active site as the Dock-into-active-site dialog runs it: the
 * DockRunner pastes the ligand of another sample into the target, FastDock runs, and the
 * workspace's calculation listener moves the ligand into the site, adds a FastDock row with its
 * score to the target's calculation history and writes the map of docking poses.
 */
public class DockRunnerTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@Test(timeout = 120000)
	public void ligandOfAnotherSampleIsDockedIntoTheSite() throws Exception {
		ChemicalSample target = new ChemicalSample();
		Atoms atoms = target.getAtomsTable();
		PartRefList site = new PartRefList();
		double[][] ring = { { 3.0, 0, 0 }, { -3.0, 0, 0 }, { 0, 3.0, 0 }, { 0, -3.0, 0 }, { 0, 0, 3.0 }, { 0, 0, -3.0 } };
		for (double[] p : ring) {
			site.add(atoms.addAtom(8, p, null, 0, null));
		}
		PartRef siteRef = target.getGroups().groupAtoms("ActiveSite", GroupType.AS, site);

		ChemicalSample ligand = new ChemicalSample();
		Atoms la = ligand.getAtomsTable();
		PartRef o = la.addAtom(8, new double[] { 10, 10, 10 }, null, 0, null);
		PartRef h = la.addAtom(1, new double[] { 10.96, 10, 10 }, null, 0, null);
		ligand.connectAtoms(o, h, BondType.Single);
		PartRefList lig = new PartRefList();
		lig.add(o);
		lig.add(h);
		PartRef ligRef = ligand.getGroups().groupAtoms("Ligand", GroupType.LIG, lig);

		File map = new File(m_temp.getRoot(), "dock.map");
		FastDockSettings settings = new FastDockSettings(null);
		settings.setLogging(false);
		settings.setUseFixedSeed(true);
		settings.setFixedSeed(5);
		settings.setUseGrids(false);
		settings.setPopSize(30);
		settings.setMaxGen(30);
		settings.setmapFile(true);
		settings.setmapFileName(map.getPath());

		DockRunner runner = new DockRunner(settings);
		runner.setLigand(ligand, ligRef);
		runner.setActiveSite(target, siteRef, new ChemSampSharedContainer(target));
		runner.run(null);

		SamplePart history = null;
		while (history == null || history.size() == 0 || !map.isFile()) {
			Thread.sleep(100);
			history = target.getSamplePart(DataDictionary.CALCULATIONID);
		}
		assertEquals(8, atoms.size());
		assertEquals("FastDock", history.getProperty("calc_source").getAsString(0));
		assertTrue("a negative score", Double.parseDouble(history.getProperty("dock_score").getAsString(0)) < 0);
		// the pasted ligand oxygen sits inside the site now
		double best = Double.MAX_VALUE;
		for (int i = 0; i < atoms.size(); i++) {
			if (atoms.getAtomicNumber(i) == 8 && !site.contains(atoms.getPartRef(i))) {
				double[] p = atoms.getAtomXYZ(atoms.getPartRef(i));
				best = Math.sqrt(p[0] * p[0] + p[1] * p[1] + p[2] * p[2]);
			}
		}
		assertTrue("ligand inside the site: " + best, best < 2.0);
		assertNotNull(map);
	}
}
