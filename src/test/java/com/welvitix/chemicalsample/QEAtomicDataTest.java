package com.welvitix.chemicalsample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Map;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.dataio.qeif.CreateQEInputUtil;

/**
 * Pseudopotentials found in a folder and assigned to the species of a sample.
 */
public class QEAtomicDataTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void speciesGetTheFirstPseudopotentialOfTheirElement() throws Exception {
		File pp = folder.newFolder("pseudo");
		for (String name : new String[] { "O.pbe-n-kjpaw_psl.1.0.0.UPF", "o_pbe_v1.2.uspp.F.UPF", "Si.pz-vbc.UPF", "readme.txt" }) {
			assertTrue(new File(pp, name).createNewFile());
		}
		Map<String, Vector<String>> potentials = QEAtomicData.getPseudoPotentials(pp);
		assertEquals(2, potentials.size());
		assertEquals(2, potentials.get("O").size());

		ChemicalSample cs = new ChemicalSample();
		cs.getAtomsTable().addAtom(8, new double[] { 0, 0, 0 }, null, 0, null);
		cs.getAtomsTable().addAtom(1, new double[] { 0.96, 0, 0 }, null, 0, null);
		cs.getAtomsTable().addAtom(1, new double[] { -0.24, 0.93, 0 }, null, 0, null);
		QEAtomicData data = new QEAtomicData();
		CreateQEInputUtil.extractAtomicCoordinates(cs, data);
		assertEquals(3, data.getAtomCount());
		assertEquals(2, data.getAtomicSpeciesCount());
		assertEquals("O", data.getAtomicSpecies(QEAtomicData.Order.CSF, 0));

		data.assignPotential(potentials);
		assertEquals(QEAtomicData.PotentialStatus.SOME_ASSIGNED, data.getPotentialStatus());
		assertEquals("O.pbe-n-kjpaw_psl.1.0.0.UPF", data.getAtomicPotential(QEAtomicData.Order.CSF, 0));
		data.setAtomicPotential(QEAtomicData.Order.CSF, 1, "H.pbe.UPF");
		assertEquals(QEAtomicData.PotentialStatus.ALL_ASSIGNED, data.getPotentialStatus());

		data.assignPotential(QEAtomicData.getPseudoPotentials(folder.newFolder("empty")));
		assertEquals(QEAtomicData.PotentialStatus.MISSING_PSEUDOPOTENTIALS, data.getPotentialStatus());

		QEAtomicData copy = (QEAtomicData) data.clone();
		copy.setAtomCoordLocked(copy.getCSAtomPartID(2), Atoms.Coord.Y, true);
		assertTrue(copy.isAtomCoordLocked(copy.getCSAtomPartID(2), Atoms.Coord.Y));
		assertEquals(false, data.isAtomCoordLocked(data.getCSAtomPartID(2), Atoms.Coord.Y));
	}
}
