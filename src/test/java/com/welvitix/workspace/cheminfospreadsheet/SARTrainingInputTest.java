package com.welvitix.workspace.cheminfospreadsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.welvitix.workspace.cheminfospreadsheet.actions.CISARTrainRFRAction;

/**
 * SAR &gt; Train random-forest regression on the activity column of a cheminformatics
 * sheet: the training input for the model executor holds a row a sample with its name, its
 * Morgan fingerprint (radius 3, 4096 bits), its activity and whether it is a test or training
 * sample; the test/train column is made and the action is told so (to save the sheet).
 */
public class SARTrainingInputTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@Test(timeout = 60000)
	public void fingerprintTrainingInput() throws Exception {
		DataModel model = new DataModel();
		String[][] samples = { { "ethanol", "CCO", "0.5" }, { "propanol", "CCCO", "0.9" }, { "butanol", "CCCCO", "1.4" },
				{ "phenol", "Oc1ccccc1", "1.5" }, { "acetic acid", "CC(=O)O", "-0.2" } };
		for (String[] s : samples) {
			int row = model.addSample(s[0], s[1]);
			model.setValue("logP", row, s[2]);
		}
		model.fireNewContent();
		DataColumn target = model.getDataColumn(0);
		File input = new File(m_temp.getRoot(), "sheet_input.tsv");
		final boolean[] newContent = new boolean[1];
		final CountDownLatch done = new CountDownLatch(1);
		ChemInformaticsCreateInputWorker worker = new ChemInformaticsCreateInputWorker(null, model,
				ChemInformaticsCreateInputWorker.InputType.MORGAN_FINGERPRINTS_TRAIN, target, input,
				new ChemInformaticsCreateInputWorker.PostProcessor() {
					public void doneSuccessfully(boolean added) {
						newContent[0] = added;
						done.countDown();
					}

					public void failed(Exception exc) {
						throw new AssertionError(exc);
					}
				});
		worker.execute();
		assertTrue("the worker ends", done.await(30, TimeUnit.SECONDS));
		assertTrue("a test/train column was made", newContent[0]);
		assertNotNull(model.getTestTrainDataColumn());

		List<String> lines = Files.readAllLines(input.toPath(), StandardCharsets.UTF_8);
		assertEquals("name\tfingerprint\ttarget\ttest", lines.get(0));
		assertEquals(samples.length + 1, lines.size());
		for (int i = 0; i < samples.length; i++) {
			String[] f = lines.get(i + 1).split("\t");
			assertEquals(samples[i][0], f[0]);
			assertEquals(4096 / 8, Base64.getDecoder().decode(f[1]).length);
			assertEquals(samples[i][2], f[2]);
			assertTrue(f[3].equals("0") || f[3].equals("1"));
		}
		// different molecules, different fingerprints
		assertTrue(!lines.get(1).split("\t")[1].equals(lines.get(4).split("\t")[1]));
	}

	@Test(timeout = 30000)
	public void outputLongerThanTheSheetIsAMismatch() throws Exception {
		DataModel model = new DataModel();
		model.addSample("ethanol", "CCO");
		model.addSample("propanol", "CCCO");
		ChemInformaticsDocument sheet = new ChemInformaticsDocument(model);
		sheet.setName(new File(m_temp.getRoot(), "sheet.cis").getPath());
		File output = new File(m_temp.getRoot(), "output.tsv");
		Files.write(output.toPath(), "predicted\n0.4\n0.8\n1.2\n".getBytes(StandardCharsets.UTF_8));
		assertTrue("three values for two samples", CISARTrainRFRAction.insertOutput(output, sheet));
		assertEquals("0.8", model.getDataColumn(0).getValueAt(1));
	}
}
