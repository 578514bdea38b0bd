package com.welvitix.workspace.chemicaldatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.dataio.InChiWorker;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.Groupper;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * The project's own part of the PubChem query (no network): the Analyze &gt; Database
 * query actions group the sample and need exactly one molecule; PubchemQueryManager then writes
 * the sample as the InChI input in its work folder and builds the InChI that goes into the query.
 */
public class PubchemQueryTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	/** Ethanol with its hydrogens. */
	private static ChemicalSample ethanol() {
		ChemicalSample cs = new ChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		PartRef c1 = atoms.addAtom(6, new double[] { 0, 0, 0 }, null, 0, null);
		PartRef c2 = atoms.addAtom(6, new double[] { 1.52, 0, 0 }, null, 0, null);
		PartRef o = atoms.addAtom(8, new double[] { 2.0, 1.35, 0 }, null, 0, null);
		cs.connectAtoms(c1, c2, BondType.Single);
		cs.connectAtoms(c2, o, BondType.Single);
		double[][] h = { { -0.36, 1.03, 0 }, { -0.36, -0.51, 0.89 }, { -0.36, -0.51, -0.89 } };
		for (double[] p : h) {
			cs.connectAtoms(c1, atoms.addAtom(1, p, null, 0, null), BondType.Single);
		}
		cs.connectAtoms(c2, atoms.addAtom(1, new double[] { 1.88, -0.51, 0.89 }, null, 0, null), BondType.Single);
		cs.connectAtoms(c2, atoms.addAtom(1, new double[] { 1.88, -0.51, -0.89 }, null, 0, null), BondType.Single);
		cs.connectAtoms(o, atoms.addAtom(1, new double[] { 2.96, 1.35, 0 }, null, 0, null), BondType.Single);
		return cs;
	}

	@Test
	public void structureGivesQueryInChI() throws Exception {
		ChemicalSample cs = ethanol();
		new Groupper(cs).groupAtoms();
		assertEquals(1, cs.getGroups().getAllGroupsOfType(GroupType.MOLECULE).length);
		File workdir = m_temp.newFolder("cachetmp");
		InChiWorker worker = new InChiWorker();
		worker.makeINCHIinput(cs, workdir);
		InChiWorker.Result result = worker.runINCHI(workdir);
		assertNull(result.getErrorMessage());
		assertEquals("InChI=1S/C2H6O/c1-2-3/h3H,2H2,1H3", result.getInChi());
	}
}
