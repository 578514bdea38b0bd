package com.commonplatform.dataio.qeif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.dataio.MoleculeIO;
import com.welvitix.KnownProcedures;
import com.welvitix.KnownProcedures.QECalcType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.QEMultiSettings;
import com.welvitix.chemicalsample.QESettings;
import com.welvitix.workspace.api.CreateQuantumESPRESSOExperimentAPI;

/**
 * Procedure &gt; Quantum ESPRESSO &gt; Create input writes the inputs of the calculation type
 * chosen in the settings dialog only, although the dialog made settings for every type it showed.
 * A multistep procedure (SCF then DOS or bands) writes each run from the settings
 * of its own step, with the atomic weights the atomic data dialog shows, and the bands run walks
 * the cell's k-path.
 */
public class CreateQEInputUtilTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void onlyTheChosenCalculationTypeIsWritten() throws Exception {
		File csf = new File(m_folder.getRoot(), "NaCl.csf");
		Files.copy(new File("install/StartupProject/NaCl cell.csf").toPath(), csf.toPath(), StandardCopyOption.REPLACE_EXISTING);
		ChemicalSample cs = MoleculeIO.createChemicalSample(csf.getPath());
		QEMultiSettings multi = new QEMultiSettings(QECalcType.SCF);
		// the dialog looked at DOS and RELAX before the user settled on RELAX
		multi.getSettings(QECalcType.DOS);
		multi.getSettings(QECalcType.RELAX);
		CreateQEInputUtil.saveSettings(multi, QECalcType.RELAX, csf);

		List<QECalcType> written = CreateQEInputUtil.createInputs(cs, m_folder.getRoot().getPath(), true);
		assertEquals(Collections.singletonList(QECalcType.RELAX), written);
	}

	/** The inputs of a multistep procedure as the Run dialog writes them: calculation after calculation. */
	private Map<String, String> multistep(KnownProcedures.MultiStepQE procedure, QEMultiSettings multi) throws Exception {
		File csf = new File(m_folder.getRoot(), "NaCl.csf");
		Files.copy(new File("install/StartupProject/NaCl cell.csf").toPath(), csf.toPath(), StandardCopyOption.REPLACE_EXISTING);
		CreateQEInputUtil.saveSettings(multi, csf);
		List<ChemicalSample> samples = new ArrayList<ChemicalSample>();
		samples.add(MoleculeIO.createChemicalSample(csf.getPath()));
		Map<String, String> inputs = new LinkedHashMap<String, String>();
		for (QECalcType calcType : KnownProcedures.MultiStepQE.getSteps(procedure.getProcedureID())) {
			for (File f : CreateQEInputUtil.createInput(samples, calcType, m_folder.getRoot().getPath(), true)) {
				inputs.put(f.getName(), new String(Files.readAllBytes(f.toPath()), "US-ASCII"));
			}
		}
		return inputs;
	}

	@Test
	public void scfThenDosRunsTakeTheirOwnSettingsAndAtomicWeights() throws Exception {
		// the settings CreateQuantumESPRESSOExperimentAPI makes for its SCF + DOS experiment
		QEMultiSettings multi = new QEMultiSettings(QECalcType.SCF);
		QESettings scf = new QESettings(QECalcType.SCF);
		CreateQuantumESPRESSOExperimentAPI.customizeSystemNamelist(scf, QECalcType.SCF, null, null, null, null, null, null, "vdw_corr = 'none'");
		multi.setSettings(QECalcType.SCF, scf);
		QESettings dos = new QESettings(QECalcType.DOS);
		CreateQuantumESPRESSOExperimentAPI.customizeSystemNamelist(dos, QECalcType.DOS, 40., 155., null, null, null, null);
		multi.setSettings(QECalcType.DOS, dos);

		Map<String, String> inputs = multistep(KnownProcedures.MultiStepQE.SCF_DOS, multi);
		String scfIn = inputs.get("NaCl.scf.in");
		assertTrue(scfIn, scfIn.contains("vdw_corr = 'none'"));
		assertFalse(scfIn, scfIn.contains("ecutwfc = 40.0"));
		assertTrue(scfIn, scfIn.matches("(?s).*\\n  Cl +35\\.4500 .*") && scfIn.matches("(?s).*\\n  Na +22\\.9900 .*"));
		String nscfIn = inputs.get("NaCl.nscf.in");
		assertTrue(nscfIn, nscfIn.contains("ecutwfc = 40.0") && nscfIn.contains("ecutrho = 155.0"));
		assertFalse(nscfIn, nscfIn.contains("vdw_corr"));
	}

	@Test
	public void bandsRunWalksTheCellsKPathByDefault() throws Exception {
		Map<String, String> inputs = multistep(KnownProcedures.MultiStepQE.SCF_BAND, new QEMultiSettings(QECalcType.SCF));
		assertTrue(inputs.get("NaCl.scf.in"), inputs.get("NaCl.scf.in").contains("K_POINTS automatic"));
		String bands = inputs.get("NaCl.bands.in");
		// the face-centred cubic path of the NaCl cell, from Gamma
		assertTrue(bands, bands.matches("(?s).*K_POINTS crystal_b\\n\\d+\\n +0\\.0+ +0\\.0+ +0\\.0+ 10 !gG\\n.*"));
	}
}
