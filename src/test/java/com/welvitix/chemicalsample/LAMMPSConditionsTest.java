package com.welvitix.chemicalsample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.dataio.LAMMPSPotentialResources;

/**
 * LAMMPS side files: conditions (.lco) saved and read back through the filter the conditions
 * action uses, the r-RESPA text, and the kinds of potential (.lpo).
 */
public class LAMMPSConditionsTest {

	/** The filter of LAMMPSConditionsAction (the project's own classes and the JDK). */
	private static final ObjectInputFilter ACTION_FILTER = ObjectInputFilter.Config.createFilter("com.welvitix.**;java.**;!*");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void savedConditionsAreReadBack() throws Exception {
		LAMMPSConditions cond = new LAMMPSConditions();
		cond.setEnsamble(LAMMPSConditions.Ensamble.NTP);
		cond.setEndTemperature(360);
		cond.setPressure(LAMMPSConditions.Pressure.STRESS);
		cond.setStartStress(4, 1.5);
		cond.setLowerBoundaryCondition(2, LAMMPSConditions.Periodicity.F);
		cond.setIntegrator(LAMMPSConditions.Integrator.RESPA);
		cond.getRespa().setLevel(LAMMPSConditions.RespaLevel.K, 2);
		cond.setMinStrs(true, 3);
		cond.setMinStrs(2.0, 3);
		File lco = folder.newFile("water.lco");
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(lco))) {
			out.writeObject(cond);
		}
		LAMMPSConditions back;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(lco))) {
			in.setObjectInputFilter(ACTION_FILTER);
			back = (LAMMPSConditions) in.readObject();
		}
		assertEquals("NPT", back.getEnsamble().toString());
		assertEquals(360.0, back.getEndTemperature(), 0);
		assertEquals(1.5, back.getStartStress(4), 0);
		assertEquals(1000.0, back.getDampStress(0), 0);
		assertEquals(LAMMPSConditions.Periodicity.F, back.getLowerBoundaryCondition(2));
		assertEquals(2, back.getRespa().getLevel(LAMMPSConditions.RespaLevel.K));
		assertTrue(back.isMinStrs(3));
		assertEquals(2.0, back.getMinStrs(3), 0);
		assertEquals("cg", back.getMinStyle().toString());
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

	@Test
	public void kindsOfPotential() throws Exception {
		assertEquals(LAMMPSPotential.Type.UFF, new LAMMPSPotential("UFF", true).getType());
		LAMMPSPotential eim = new LAMMPSPotential("ffield.eim", false);
		assertEquals(LAMMPSPotential.Type.INTERNAL_LAMMPS, eim.getType());
		assertEquals("ffield.eim", eim.toString());
		assertNull(eim.getExternalPotential());

		File kg = folder.newFolder("KremerGrest");
		Files.write(new File(kg, LAMMPSPotential.KREMER_GREST_FILE).toPath(), "beadMass = 28.05\nsigma = 5\nbeadCount = 40\n".getBytes());
		LAMMPSPotential bead = new LAMMPSPotential(new LAMMPSPotentialResources.PotentialFolder(kg), true);
		assertEquals(LAMMPSPotential.Type.INTERNAL_WELVITIX, bead.getType());
		assertEquals(28.05, bead.getKremerGrestData().getBeadMass(true), 0);
		assertEquals(1.0, bead.getKremerGrestData().getSigma(false), 0);
		assertEquals(40, bead.getKremerGrestData().getBeadCountRequested().intValue());

		LAMMPSPotential.External ext = new LAMMPSPotential.External("water.pb");
		ext.setInput("pair_style deepmd water.pb\npair_coeff * *");
		LAMMPSPotential external = new LAMMPSPotential(ext);
		assertEquals(LAMMPSPotential.Type.EXTERNAL, external.getType());
		assertEquals("water.pb", external.getExternalPotentials().get(0).toString());
		assertEquals("", external.getExternalPotential().getNote());
	}
}
