package com.welvitix.chemicalsample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.dataio.lammps.CreateLAMMPSInputUtil;
import com.welvitix.CACheFileType;
import com.welvitix.KnownProcedures;
import com.welvitix.Util;
import com.welvitix.workspace.actions.LAMMPSConditionsAction;
import com.welvitix.workspace.api.CreateLAMMPSExperimentAPI;

/**
 * LAMMPS conditions saved beside a sample (.lco), read back through the action's filter and
 * turned into an input script.
 */
public class LAMMPSConditionsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void conditionsTravelFromTheAPIToTheScript() throws Exception {
		File csf = folder.newFile("water.csf");
		ChemicalSample cs = new ChemicalSample(csf.getPath(), CACheFileType.CSF);
		cs.getAtomsTable().addAtom(8, new double[] { 0, 0, 0 }, null, 0, null);
		cs.getAtomsTable().addAtom(1, new double[] { 0.96, 0, 0 }, null, 0, null);

		CreateLAMMPSExperimentAPI.customizeGeneralNTV(cs, 500, 0.5, 50, new CreateLAMMPSExperimentAPI.Temperature(350, 360, 80), null,
				null);
		File lco = Util.getAssociatedFile(csf, CACheFileType.LAMMPS_LCO.getSuffix());
		assertTrue(lco.exists());

		// the filter of the conditions action admits the saved conditions (with their r-RESPA setup)
		Field f = LAMMPSConditionsAction.class.getDeclaredField("CONDITIONS_FILTER");
		f.setAccessible(true);
		LAMMPSConditions cond;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(lco))) {
			in.setObjectInputFilter((ObjectInputFilter) f.get(null));
			cond = (LAMMPSConditions) in.readObject();
		}
		assertEquals(LAMMPSConditions.Ensamble.NTV, cond.getEnsamble());
		assertEquals(360.0, cond.getEndTemperature(), 0);
		assertEquals(LAMMPSConditions.Periodicity.P, cond.getLowerBoundaryCondition(2));
		assertEquals(2, cond.getRespa().getNumberOfLevels());

		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(Util.changeExtension(csf, CACheFileType.LAMMPS_LPO)))) {
			out.writeObject(new LAMMPSPotential("UFF", true));
		}
		List<File> files = CreateLAMMPSInputUtil.createInputFiles(KnownProcedures.LAMMPS.GENERAL_MD, csf, cs, true);
		String script = new String(Files.readAllBytes(files.get(0).toPath()), "US-ASCII");
		assertTrue(script, script.contains("fix 1 all nvt temp 350.0 360.0 80.0"));
		assertTrue(script, script.contains("timestep 0.5"));
		assertTrue(script, script.contains("run 500"));
	}

	@Test
	public void respaTextListsLevelsIterationsAndTerms() {
		LAMMPSConditions cond = new LAMMPSConditions();
		LAMMPSConditions.Respa respa = cond.new Respa();
		respa.setNumberOfLevels(3);
		respa.getNumberIterationsBetweenLevels()[0] = 2;
		respa.getNumberIterationsBetweenLevels()[1] = 4;
		for (LAMMPSConditions.RespaLevel r : LAMMPSConditions.RespaLevel.values()) {
			respa.setLevel(r, -1);
		}
		respa.setLevel(LAMMPSConditions.RespaLevel.B, 1);
		respa.setLevel(LAMMPSConditions.RespaLevel.P, 3);
		assertEquals("3 2 4 bond 1 pair 3", respa.toString());
	}
}
