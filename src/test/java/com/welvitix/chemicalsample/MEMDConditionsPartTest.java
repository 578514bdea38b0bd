package com.welvitix.chemicalsample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import com.welvitix.chemicalsample.MEMDConditionsEnums.ChangeMode;
import com.welvitix.chemicalsample.MEMDConditionsEnums.Ensemble;
import com.welvitix.workspace.api.CreateExperimentAPI;

/**
 * The MD-ME conditions a sample keeps: defaults, edits stored back through the part, schedules
 * set by the experiment API, and copies of the sample.
 */
public class MEMDConditionsPartTest {

	@Test
	public void emptySampleGivesDefaultsAndStoresEdits() {
		ChemicalSample cs = new ChemicalSample();
		MEMDConditionsPart part = cs.getMEMDConditions();
		assertEquals(0, part.size());
		MEMDConditions cond = part.get();
		assertEquals(300.0, cond.getTemperature().getInitialValue(), 0);
		assertTrue(cond.getTemperature().getSteps().isEmpty());

		cond.setEnsemble(Ensemble.NPH);
		cond.setLengthOfRun(2000);
		cond.setThermalConductivity(null);
		cond.getContainingSphere().r0 = 12.5;
		part.set(cond);
		assertEquals(1, part.size());

		MEMDConditions back = part.get();
		assertNotSame(cond, back);
		assertEquals(Ensemble.NPH, back.getEnsemble());
		assertEquals(2000, back.getLengthOfRun());
		assertEquals(12.5, back.getContainingSphere().r0, 0);

		MEMDConditions.EEM eem = new MEMDConditions.EEM();
		eem.useEEM = true;
		eem.stepInterval = 7;
		part.setEEM(eem);
		assertTrue(part.getEEM().useEEM);
		assertEquals(7, part.getEEM().stepInterval);
		assertEquals(Ensemble.NPH, part.get().getEnsemble());

		ChemicalSample copy = cs.copyAll();
		assertEquals(2000, copy.getMEMDConditions().get().getLengthOfRun());
		assertEquals(7, copy.getMEMDConditions().getEEM().stepInterval);
	}

	@Test
	public void temperatureScheduleFromTheExperimentAPI() throws Exception {
		ChemicalSample cs = new ChemicalSample();
		MEMDConditions cond = new MEMDConditions();
		cond.setEnsemble(Ensemble.NTV);
		cond.setLengthOfRun(1000);
		cs.getMEMDConditions().set(cond);

		Map<Integer, Double> schedule = new LinkedHashMap<>();
		schedule.put(800, 500.0);
		schedule.put(200, 300.0);
		assertTrue(CreateExperimentAPI.customizeMDMEConditions(cs, 300.0, schedule, null, null));
		MEMDConditions.Temperature t = cs.getMEMDConditions().get().getTemperature();
		assertEquals(ChangeMode.VARIABLE, t.getMode());
		assertEquals(200, t.getSteps().first().getStepNumber().intValue());
		assertEquals(400.0, t.getValueAt(500), 1e-9);
		assertEquals(500.0, t.getValueAt(1000), 1e-9);

		// a schedule longer than the run is refused and nothing is stored
		schedule.put(5000, 100.0);
		assertFalse(CreateExperimentAPI.customizeMDMEConditions(cs, 300.0, schedule, null, null));
		assertEquals(2, cs.getMEMDConditions().get().getTemperature().getSteps().size());
		// pressure does not belong to NTV
		assertFalse(CreateExperimentAPI.customizeMDMEConditions(cs, null, null, 1.0, null));
	}
}
