package com.welvitix.workspace.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.lammps.CreateLAMMPSInputUtil;
import com.welvitix.CACheFileType;
import com.welvitix.KnownProcedures;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.LAMMPSConditions;
import com.welvitix.chemicalsample.LAMMPSPotential;

/**
 * LAMMPS engine input of an NPH run: the conditions set for constant N, P and H give the script
 * a fix nph with the chosen barostat coupling (no thermostat).
 */
public class LAMMPSInputTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void nphConditionsGiveFixNph() throws Exception {
		File sample = new File(m_folder.getRoot(), "NaCl.csf");
		Files.copy(new File("install/StartupProject/NaCl cell.csf").toPath(), sample.toPath(), StandardCopyOption.REPLACE_EXISTING);
		ChemicalSample cs = MoleculeIO.createChemicalSample(sample.getPath());
		try (ObjectOutputStream out = new ObjectOutputStream(
				new FileOutputStream(Util.getAssociatedFile(sample, CACheFileType.LAMMPS_LPO.getSuffix())))) {
			out.writeObject(new LAMMPSPotential("eim", false));
		}
		CreateLAMMPSExperimentAPI.customizeGeneralNPH(cs, 2000, 0.001, 100,
				new CreateLAMMPSExperimentAPI.Pressure(LAMMPSConditions.Pressure.ANISO, 1.0, 5.0, 1000.0), null);

		List<File> inputs = CreateLAMMPSInputUtil.createInputFiles(KnownProcedures.LAMMPS.GENERAL_MD, sample, cs, true);
		assertEquals(2, inputs.size());
		String script = new String(Files.readAllBytes(inputs.get(0).toPath()), StandardCharsets.US_ASCII);
		assertTrue(script, script.contains("fix 1 all nph aniso 1.0 5.0 1000.0"));
		assertFalse(script, script.contains("nvt"));
		assertTrue(script, script.contains("run 2000"));
	}
}
