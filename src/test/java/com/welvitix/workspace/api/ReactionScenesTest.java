package com.welvitix.workspace.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.dataio.MoleculeIO;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;

/**
 * The scenes ReactionsAPI writes for a pair of reagents hold both molecules whole, their
 * reaction atoms facing each other on the x axis at the starting distance.
 */
public class ReactionScenesTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@Test
	public void scenesHoldBothReagents() throws Exception {
		String ethanol = new File("install/StartupProject/ethanol.csf").getAbsolutePath();
		String aspirin = new File("install/StartupProject/aspirin.csf").getAbsolutePath();
		ChemicalSample r1 = MoleculeIO.createChemicalSample(ethanol), r2 = MoleculeIO.createChemicalSample(aspirin);
		List<String> scenes = ReactionsAPI.generatePair(m_temp.getRoot().getPath(), ethanol, 0, aspirin, 0, 4.0,
				ReactionsAPI.Eligibility.ALL, ReactionsAPI.OrientationSpace.FIXED);
		assertTrue(scenes.size() > 0);
		ChemicalSample scene = MoleculeIO.createChemicalSample(scenes.get(scenes.size() - 1));
		assertEquals(r1.getAtomCount() + r2.getAtomCount(), scene.getAtomCount());
		assertEquals(r1.getBondCount() + r2.getBondCount(), scene.getBondCount());
		Atoms atoms = scene.getAtomsTable();
		double[] a = atoms.getAtomXYZ(0), b = atoms.getAtomXYZ(r1.getAtomCount());
		assertEquals(-2.0, a[0], 1e-6);
		assertEquals(2.0, b[0], 1e-6);
		assertEquals(0.0, Math.abs(a[1]) + Math.abs(a[2]) + Math.abs(b[1]) + Math.abs(b[2]), 1e-6);
	}
}
