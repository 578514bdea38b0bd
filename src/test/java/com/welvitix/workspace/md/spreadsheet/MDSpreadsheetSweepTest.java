package com.welvitix.workspace.md.spreadsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.netbeans.spi.wizard.ResultProgressHandle;

import com.commonplatform.dataio.Project.ChemicalSpreadsheetItem;
import com.commonplatform.dataio.Project.Project;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MDBoxTools;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.modelbuilders.ModelBuilder;
import com.welvitix.modelbuilders.ModelBuilderEvent;
import com.welvitix.modelbuilders.cellbuilder.random.RandomBuilderWizard;
import com.welvitix.workspace.TestWorkspace;

/**
 * Job 57: File &gt; New &gt; MD spreadsheet with one cell and the density as variable parameter
 * (two values): the generator writes one sample a value into the spreadsheet's folder, each at
 * its density, makes the MD spreadsheet with a row a sample, saves it and announces it.
 */
public class MDSpreadsheetSweepTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@BeforeClass
	public static void application() throws Exception {
		TestWorkspace.setUp();
	}

	@Test(timeout = 120000)
	public void densitySweep() throws Exception {
		File folder = m_temp.newFolder("MD");
		Project project = Project.createFromPath(folder.getPath(), false);
		ChemicalSample water = new ChemicalSample();
		Atoms atoms = water.getAtomsTable();
		PartRef o = atoms.addAtom(8, new double[] { 0, 0, 0 }, null, 0, null);
		water.connectAtoms(o, atoms.addAtom(1, new double[] { 0.96, 0, 0 }, null, 0, null), BondType.Single);
		water.connectAtoms(o, atoms.addAtom(1, new double[] { -0.24, 0.93, 0 }, null, 0, null), BondType.Single);
		ChemicalSample cell = RandomBuilderWizard.packCell(Arrays.asList(water), Arrays.asList(8),
				ModelBuilder.boxForDensity(8 * ModelBuilder.getMass(water), 0.5, 1, 1, 90, 90, 90), 1.7, 5000,
				new Random(1), RandomBuilderWizard.RANDOM_ORIENTATION, "cell", null, null);
		ModelBuilder.saveSample(cell, project, "cell");

		PLMDVariable density = null;
		for (PLMDVariable v : PLMDVariable.values(cell)) {
			if (v.getType() == PLMDVariable.Type.DENSITY) {
				density = v;
			}
		}
		Map<PLMDVariable, VariableParameter> variables = new LinkedHashMap<PLMDVariable, VariableParameter>();
		variables.put(density, new VariableParameter(density, 0.8, 1.0, 1) /* one interval: two values */);
		ModelBuilder builder = new ModelBuilder() {
		};
		List<ModelBuilderEvent> built = new ArrayList<ModelBuilderEvent>();
		builder.addListener(built::add);
		// as the MD spreadsheet wizard's finish makes it; its deferred result runs off the event thread
		MDSpreadsheetGenerator generator = new MDSpreadsheetGenerator(builder, new ArrayList<ChemicalSample>(Arrays.asList(cell)),
				false, variables, new ArrayList<Analysis>(), project, "MD sweep");
		final String[] failed = new String[1];
		generator.start(null, new ResultProgressHandle() {
			public void setProgress(int currentStep, int totalSteps) {
			}

			public void setProgress(String description, int currentStep, int totalSteps) {
			}

			public void setBusy(String description) {
			}

			public void finished(Object result) {
			}

			public void failed(String message, boolean canNavigateBack) {
				failed[0] = message;
			}

			public boolean isRunning() {
				return true;
			}
		});
		assertNull(failed[0]);
		File sheet = new File(folder, "MD sweep.css");
		assertTrue(sheet.isFile());
		assertEquals(1, built.size());
		assertEquals(sheet, built.get(0).getNewItem());
		File internal = ChemicalSpreadsheetItem.getInternalFolder(sheet);
		double[] expected = { 0.8, 1.0 };
		for (int i = 0; i < 2; i++) {
			File sample = new File(internal, "cell_" + (i + 1) + ".csf");
			assertTrue(sample.getName(), sample.isFile());
			assertEquals(expected[i], MDBoxTools.getDensity(ModelBuilder.readSample(sample)), 0.005);
		}
		String saved = new String(java.nio.file.Files.readAllBytes(sheet.toPath()), "UTF-8");
		assertTrue("rows of the generated samples", saved.contains("cell_2.csf"));
		assertTrue("the density column", saved.contains("MDDensity"));
	}
}
