package com.welvitix.workspace.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.lammps.CreateLAMMPSInputUtil;
import com.welvitix.KnownProcedures;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.LAMMPSConditions;
import com.welvitix.chemicalsample.LAMMPSPotential;

/**
 * LAMMPS experiments of CreateLAMMPSExperimentAPI on the startup project's
 * samples, with the potentials shipped in install/Plugins/LAMMPS/Potentials, give inputs that
 * LAMMPS reads: quoted file names, the potential used as pot_type.csv tells, the sample's own
 * bond types and the conditions set (variable cell, barostat, minimization).
 */
public class LAMMPSInputTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	private String m_oldCachePath;

	@Before
	public void setUp() {
		m_oldCachePath = WELVITIXPreferences.getCAChePath();
		WELVITIXPreferences.setCAChePath(new File("install").getAbsolutePath());
	}

	@After
	public void tearDown() {
		WELVITIXPreferences.setCAChePath(m_oldCachePath);
	}

	private ChemicalSample copy(String startupSample, String name) throws IOException {
		File sample = new File(m_folder.getRoot(), name);
		Files.copy(new File("install/StartupProject/" + startupSample).toPath(), sample.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return MoleculeIO.createChemicalSample(sample.getPath());
	}

	/** Assigns the potential as the API does and writes the script and data file of the run. */
	private static List<File> inputs(ChemicalSample cs, LAMMPSPotential.Type type, String potential, KnownProcedures.LAMMPS calc)
			throws Exception {
		assertNotNull(CreateLAMMPSExperimentAPI.assignPotential(cs, type, potential, type != LAMMPSPotential.Type.INTERNAL_LAMMPS));
		return CreateLAMMPSInputUtil.createInputFiles(calc, new File(cs.getPath()), cs, true);
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII);
	}

	@Test
	public void variableCellEimRunOfACellWithSpacesInItsName() throws Exception {
		ChemicalSample cs = copy("NaCl cell.csf", "NaCl cell.csf");
		CreateLAMMPSExperimentAPI.MDCell cell = new CreateLAMMPSExperimentAPI.MDCell(1, LAMMPSConditions.Remap.NONE);
		CreateLAMMPSExperimentAPI.CellStyleData strain = new CreateLAMMPSExperimentAPI.CellStyleData();
		strain.setEngineeringStrainRate(0.002);
		cell.setAxisStyle(CreateLAMMPSExperimentAPI.Axis.X, strain);
		CreateLAMMPSExperimentAPI.customizeGeneralNTV(cs, 1000, 0.1, 10, new CreateLAMMPSExperimentAPI.Temperature(100, 298, 100), cell, null);
		List<File> inputs = inputs(cs, LAMMPSPotential.Type.INTERNAL_LAMMPS, "ffield.eim", KnownProcedures.LAMMPS.GENERAL_MD);
		String script = read(inputs.get(0));
		File eim = new File("install/Plugins/LAMMPS/Potentials/ffield.eim").getAbsoluteFile();
		assertTrue(script, script.contains("read_data \"NaCl cell.md.ldt\"\n"));
		assertTrue(script, script.contains("pair_style eim\npair_coeff * * Na Cl \"" + eim + "\" Na Cl\n"));
		assertTrue(script, script.contains("fix 2 all deform 1 x erate 0.002 remap none\n"));
		assertTrue(script, script.contains("dump 1 all custom 10 \"NaCl cell.bdl\" id type x y z"));
		assertTrue(script, script.contains("write_restart \"NaCl cell.rst\""));
		assertFalse("a cell without bonds has no bond terms", script.contains("bond_"));
		String data = read(inputs.get(1));
		assertTrue(data, data.contains("0 bonds\n2 atom types\n0 bond types\n"));
		assertTrue(data, data.contains("1 22.9900 # Na") || data.contains("2 22.9900 # Na"));

		// per-component stress on a cell without tilt: x, y and z only
		CreateLAMMPSExperimentAPI.Stress stress = new CreateLAMMPSExperimentAPI.Stress();
		stress.setAxis(CreateLAMMPSExperimentAPI.Axis.X, 1.2, 1.7, 1200);
		CreateLAMMPSExperimentAPI.customizeGeneralNPH(cs, 2000, 0.1, 100, new CreateLAMMPSExperimentAPI.Pressure(stress), null);
		script = read(CreateLAMMPSInputUtil.createInputFiles(KnownProcedures.LAMMPS.GENERAL_MD, new File(cs.getPath()), cs, true).get(0));
		assertTrue(script, script.contains("fix 1 all nph x 1.2 1.7 1200.0 y 0.0 0.0 1000.0 z 0.0 0.0 1000.0\nthermo 100\n"));

		// a script that restarts names its (quoted) restart file
		Files.write(inputs.get(0).toPath(), "units real\nread_restart \"NaCl cell.rst\"\n".getBytes(StandardCharsets.US_ASCII));
		assertEquals("NaCl cell.rst", CreateLAMMPSInputUtil.getRestartFileNameFromLin(inputs.get(0)));
	}

	/** An MD run with the r-RESPA integrator runs with its levels; Verlet stays LAMMPS' default. */
	@Test
	public void respaRunStyleHasItsLevelsIterationsAndTermLevels() throws Exception {
		ChemicalSample cs = copy("ethanol.csf", "ethanol.csf");
		LAMMPSConditions.Respa respa = new LAMMPSConditions().new Respa();
		respa.setNumberOfLevels(3);
		respa.getNumberIterationsBetweenLevels()[1] = 2;
		for (LAMMPSConditions.RespaLevel r : LAMMPSConditions.RespaLevel.values()) {
			respa.setLevel(r, r == LAMMPSConditions.RespaLevel.B ? 1 : r == LAMMPSConditions.RespaLevel.A ? 2 : r == LAMMPSConditions.RespaLevel.P ? 3 : -1);
		}
		CreateLAMMPSExperimentAPI.customizeOptions(cs, LAMMPSConditions.Integrator.RESPA, respa, null, null, null);
		String script = read(inputs(cs, LAMMPSPotential.Type.INTERNAL_WELVITIX, "LJDreiding", KnownProcedures.LAMMPS.GENERAL_MD).get(0));
		assertTrue(script, script.contains("timestep 1.0\nrun_style respa 3 2 2 bond 1 angle 2 pair 3\n"));

		CreateLAMMPSExperimentAPI.customizeOptions(cs, LAMMPSConditions.Integrator.VERLET, null, null, null, null);
		script = read(CreateLAMMPSInputUtil.createInputFiles(KnownProcedures.LAMMPS.GENERAL_MD, new File(cs.getPath()), cs, true).get(0));
		assertFalse(script, script.contains("run_style"));
	}

	@Test
	public void dreidingMinimizationBondsFollowTheSampleBondTypes() throws Exception {
		ChemicalSample cs = copy("ethanol.csf", "ethanol.csf");
		CreateLAMMPSExperimentAPI.customizeMinimizationUpperBound(cs, null, null, 2000, 20_000);
		CreateLAMMPSExperimentAPI.customizeMinimizationStyle(cs, LAMMPSConditions.MinimizationStyle.SD,
				LAMMPSConditions.LineSearchStyle.BACKTRACK, 0.2);
		List<File> inputs = inputs(cs, LAMMPSPotential.Type.INTERNAL_WELVITIX, "LJDreiding", KnownProcedures.LAMMPS.MINIMIZE);
		String script = read(inputs.get(0));
		String data = read(inputs.get(1));
		// ethanol's C-C, C-O, C-H and O-H single bonds: four bond types
		assertTrue(data, data.contains("8 bonds\n3 atom types\n4 bond types\n"));
		assertTrue(script, script.contains("pair_modify mix geometric\n"));
		assertTrue(script, script.matches("(?s).*pair_coeff \\d \\d 0\\.0152 2\\.8464\n.*")); // Dreiding H
		assertTrue(script, script.contains("bond_style harmonic\n"));
		for (String type : new String[] { "C-C single", "C-O single", "H-C single", "H-O single" }) {
			assertTrue(script, script.matches("(?s).*bond_coeff \\d 350\\.0 \\d\\.\\d{4} # " + type + "\n.*"));
		}
		assertFalse(script, script.contains("bond_coeff 5"));
		assertTrue(script, script.contains("min_style sd\nmin_modify dmax 0.2 line backtrack\n"));
		assertTrue(script, script.contains("minimize 1.0E-4 1.0E-6 2000 20000"));
	}

	@Test
	public void reaxffForItsElementsOnly() throws Exception {
		ChemicalSample ethanol = copy("ethanol.csf", "ethanol.csf");
		CreateLAMMPSExperimentAPI.customizeMinimizationUpperBound(ethanol, null, null, 2000, 20_000);
		List<File> inputs = inputs(ethanol, LAMMPSPotential.Type.INTERNAL_LAMMPS, "ffield.reax.Fe_O_C_H", KnownProcedures.LAMMPS.MINIMIZE);
		String script = read(inputs.get(0));
		assertTrue(script, script.contains("pair_style reaxff NULL\npair_coeff * * \""));
		assertTrue(script, script.contains("ffield.reax.Fe_O_C_H\" C O H\nfix 9 all qeq/reaxff 1 0.0 10.0 1.0e-6 reaxff\n"));
		assertTrue("the many-body potential makes the bonds itself", read(inputs.get(1)).contains("0 bonds\n3 atom types\n0 bond types"));

		ChemicalSample cs = copy("NaCl cell.csf", "NaCl.csf");
		assertNull(CreateLAMMPSExperimentAPI.assignPotential(cs, LAMMPSPotential.Type.INTERNAL_LAMMPS, "ffield.unknown", false));
		assertNull(CreateLAMMPSExperimentAPI.assignPotential(cs, LAMMPSPotential.Type.INTERNAL_WELVITIX, "NoSuchFolder", true));

		CreateLAMMPSExperimentAPI.customizeMinimizationUpperBound(cs, null, null, 100, 1000);
		assertNotNull(CreateLAMMPSExperimentAPI.assignPotential(cs, LAMMPSPotential.Type.INTERNAL_LAMMPS, "ffield.reax.Fe_O_C_H", true));
		try {
			CreateLAMMPSInputUtil.createInputFiles(KnownProcedures.LAMMPS.MINIMIZE, new File(cs.getPath()), cs, true);
			fail("a ReaxFF input was written for Na and Cl");
		} catch (IOException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("ffield.reax.Fe_O_C_H has no parameters for Na"));
		}
	}

	@Test
	public void chargesActionGivesElectronegativityChargesAndEachMoleculeItsId() throws Exception {
		// Procedure > LAMMPS > Charges on a sample without charges, then a run's data file
		ChemicalSample ethanol = copy("ethanol.csf", "ethanol.csf");
		CreateLAMMPSExperimentAPI.customizeMinimizationUpperBound(ethanol, null, null, 2000, 20_000);
		assertTrue(ethanol.getAtomsTable().setMDCharge());
		String data = read(inputs(ethanol, LAMMPSPotential.Type.INTERNAL_WELVITIX, "LJDreiding", KnownProcedures.LAMMPS.MINIMIZE).get(1));
		assertTrue("Gasteiger O of ethanol\n" + data, data.matches("(?s).*\n3 1 2 -0\\.39\\d+ .*"));

		// ions keep their formal charges; each is a molecule of its own
		ChemicalSample cs = copy("NaCl cell.csf", "NaCl.csf");
		CreateLAMMPSExperimentAPI.customizeMinimizationUpperBound(cs, null, null, 100, 1000);
		cs.getAtomsTable().setMDCharge();
		data = read(inputs(cs, LAMMPSPotential.Type.INTERNAL_LAMMPS, "ffield.eim", KnownProcedures.LAMMPS.MINIMIZE).get(1));
		assertTrue(data, data.contains("\n1 1 1 1.000000 0.000000 0.000000 0.000000\n"));
		assertTrue(data, data.contains("\n8 8 2 -1.000000 2.820000 2.820000 2.820000\n"));
	}
}
