package com.commonplatform.dataio.deepmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The training configuration gets the type map and data systems and is found again by loadText.
 */
public class DeePMDTrainingConfigTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void typeMapAndDataAreSetAndSaved() throws Exception {
		DeePMDTrainingConfig config = DeePMDTrainingConfig.create("{\"model\": {\"type_map\": [\"O\"]}, \"training\": {\"numb_steps\": 100}}");
		assertTrue(config.setTypeMap(Arrays.asList("O", "H")));
		assertFalse(config.setTypeMap(Arrays.asList("O", "H")));
		assertEquals("O H", config.getTypeMapString());
		config.setTrainingData("/WELVITIX/training");
		config.setValidationData("/WELVITIX/validation");

		File empty = m_folder.newFolder("empty");
		File work = m_folder.newFolder("work");
		config.save(work);
		String text = DeePMDTrainingConfig.loadText(new File[] { empty, work });
		DeePMDTrainingConfig back = DeePMDTrainingConfig.create(text);
		assertEquals("O H", back.getTypeMapString());
		assertTrue(text.contains("/WELVITIX/training"));
		assertTrue(text.contains("\"numb_steps\": 100"));
		assertEquals("O H", DeePMDTrainingConfig.load(new File(work, DeePMDTrainingConfig.FILE_NAME)).getTypeMapString());
	}
}
