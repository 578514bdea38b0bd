package com.welvitix.chemicalsample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.SortedSet;
import java.util.TreeSet;

import org.junit.Test;

import com.commonplatform.dataio.CSFReader;
import com.welvitix.chemicalsample.MEMDConditionsEnums.ChangeMode;
import com.welvitix.chemicalsample.MEMDConditionsEnums.Ensemble;

/**
 * The MD-ME conditions a sample keeps: defaults, edits stored back through the part, schedules
 * and copies of the sample.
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
	public void schedulesKeepStepOrderAndInterpolate() {
		ChemicalSample cs = new ChemicalSample();
		MEMDConditions cond = cs.getMEMDConditions().get();
		SortedSet<MEMDConditions.ParameterData> steps = new TreeSet<>();
		steps.add(new MEMDConditions.ParameterData(800, 500.0));
		steps.add(new MEMDConditions.ParameterData(200, 300.0));
		cond.setTemperature(new MEMDConditions.Temperature(ChangeMode.VARIABLE, 300.0, steps));
		cond.setCellLength(new MEMDConditions.CellLength(ChangeMode.VARIABLE_IN_B_AXIS, Double.NaN, steps));
		cs.getMEMDConditions().set(cond);

		MEMDConditions back = cs.getMEMDConditions().get();
		MEMDConditions.Temperature t = back.getTemperature();
		assertEquals(ChangeMode.VARIABLE, t.getMode());
		assertEquals(200, t.getSteps().first().getStepNumber().intValue());
		assertEquals(300.0, t.getValueAt(100), 1e-9);
		assertEquals(400.0, t.getValueAt(500), 1e-9);
		assertEquals(500.0, t.getValueAt(1000), 1e-9);
		assertEquals(ChangeMode.VARIABLE_IN_B_AXIS, back.getCellLength().getMode());
		assertTrue(Double.isNaN(back.getCellLength().getInitialValue()));
		assertEquals(MEMDConditionsEnums.CellShape.REMAINS_CUBIC, MEMDConditionsEnums.CellShape.forName("Remains Cubic"));
		assertEquals(ChangeMode.VARIABLE_IN_A_AXIS, ChangeMode.forName("variable in a-axis"));
	}

	@Test
	public void conditionsSurviveTheSampleFile() throws Exception {
		ChemicalSample cs = new ChemicalSample();
		MEMDConditions cond = cs.getMEMDConditions().get();
		cond.setEnsemble(Ensemble.NTP);
		cond.setPressure(new MEMDConditions.Pressure(ChangeMode.CONSTANT, 2.5));
		cs.getMEMDConditions().set(cond);
		MEMDSimulationParams params = new MEMDSimulationParams();
		params.setScalingFactor(0.8);
		cs.getMEMDSimulationParams().set(params);
		cs.getMEMDSimulationParams().updateCutoff(9.5);

		StringWriter text = new StringWriter();
		CSFReader.write(cs, text);
		ChemicalSample back = new CSFReader().read(new ByteArrayInputStream(text.toString().getBytes(StandardCharsets.UTF_8)), "back.csf",
				null);
		assertEquals(Ensemble.NTP, back.getMEMDConditions().get().getEnsemble());
		assertEquals(2.5, back.getMEMDConditions().get().getPressure().getInitialValue(), 0);
		assertEquals(9.5, back.getMEMDSimulationParams().get().getCutOff(), 0);
		assertEquals(0.8, back.getMEMDSimulationParams().get().getScalingFactor(), 0);
	}
}
