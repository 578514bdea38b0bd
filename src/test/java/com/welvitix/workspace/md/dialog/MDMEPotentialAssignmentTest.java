package com.welvitix.workspace.md.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import com.commonplatform.dataio.MoleculeIO;
import com.welvitix.KnownProcedures;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groupper;
import com.welvitix.chemicalsample.MEMDConditionsTemplate;
import com.welvitix.workspace.api.CreateExperimentAPI;
import com.welvitix.workspace.calculation.InputValidator;

/**
 * Job 31 (and the potentials of jobs 63/64): the NaCl cell of the startup project is given
 * potentials (rigid body, ORGANIC between the ions) the way CreateExperimentAPI gives them, with
 * the potential libraries of the install folder while the working folder is another one; giving
 * them again replaces them; MD Potential opened again (its action groups the atoms anew first, as
 * the conditions wizard and MD atom types do) shows them and its OK saves them again; the
 * conditions dialog accepts its defaults. The two compounds and their potentials are still there,
 * and the sample passes the check a run makes.
 */
public class MDMEPotentialAssignmentTest {

	private final String m_oldCachePath = WELVITIXPreferences.getCAChePath();

	@After
	public void tearDown() {
		if (m_oldCachePath != null) {
			WELVITIXPreferences.setCAChePath(m_oldCachePath);
		}
	}

	@Test(timeout = 120000)
	public void compoundsAndPotentialsLastUntilTheRun() throws Exception {
		File install = new File("install").getAbsoluteFile();
		WELVITIXPreferences.setCAChePath(install.getPath());
		final ChemicalSample cs = MoleculeIO.createChemicalSample(new File(install, "StartupProject/NaCl cell.csf").getPath());

		assertTrue(CreateExperimentAPI.assignMDMEPotential(cs, "Rigid body", "ORGANIC"));
		assertTrue(CreateExperimentAPI.assignMDMEPotential(cs, "Rigid body", "ORGANIC"));
		assertEquals("Na and Cl", 2, cs.getSupergroups().size());
		assertEquals("two intra, three inter", 5, cs.getMEMDPotentialMatchData().size());

		new Groupper(cs).groupAtoms();
		SwingUtilities.invokeAndWait(() -> new PotentialDialog(null, cs, new File(install, "Plugins/MD-ME")).dispose());
		PotentialDialog.saveResults(cs);
		assertEquals(2, cs.getSupergroups().size());
		assertEquals("the dialog lists no intra rows for single ions", 3, cs.getMEMDPotentialMatchData().size());

		final boolean[] accepted = new boolean[1];
		SwingUtilities.invokeAndWait(() -> accepted[0] = new ConditionsDialog(null, Dialog.ModalityType.MODELESS, cs,
				new MEMDConditionsTemplate()).close());
		assertTrue("the conditions dialog takes its defaults", accepted[0]);

		List<String> log = new ArrayList<String>();
		assertTrue(log.toString(), new InputValidator(cs).isMDMEInputValid(KnownProcedures.MDME.GENERAL_MD.getProcedureID(), log));
	}
}
