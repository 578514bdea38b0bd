package com.commonplatform.dataio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.welvitix.chemicalsample.ChemicalSample;

/**
 * An SD file with two records and a data field imports as two samples with that field.
 */
public class SDFMultithreadedImporterTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	private static String record(String name, String element, String activity) {
		return name + "\n  test\n\n"
				+ "  2  1  0  0  0  0  0  0  0  0999 V2000\n"
				+ "    0.0000    0.0000    0.0000 " + element + "   0  0  0  0  0  0  0  0  0  0  0  0\n"
				+ "    1.2000    0.0000    0.5000 O   0  0  0  0  0  0  0  0  0  0  0  0\n"
				+ "  1  2  2  0  0  0  0\n"
				+ "M  END\n"
				+ ">  <Activity>\n" + activity + "\n\n"
				+ "$$$$\n";
	}

	@Test
	public void twoRecordsWithAFieldGiveTwoSamplesWithThatField() throws Exception {
		File sdf = m_folder.newFile("set.sdf");
		Files.write(sdf.toPath(), (record("first", "C", "1.5") + record("second", "N", "2.25")).getBytes(StandardCharsets.US_ASCII));

		HashMap<String, SDFField> fields = new LinkedHashMap<String, SDFField>();
		MDLReader.getListOfDataFieldsFromSDF(sdf, fields);
		assertTrue(fields.containsKey("Activity"));
		assertTrue(fields.get("Activity").isNumeric());
		assertEquals(2, fields.get("Activity").getCount());

		File out = m_folder.newFolder("set");
		SDFMultithreadedImporter importer = new SDFMultithreadedImporter(null, sdf, false, SDFSlice.NameSampleBy.MDL_MOL_NAME, out,
				null, false, false);
		importer.importSDF();
		assertFalse(importer.isCancelled());
		List<SDFSlice> slices = importer.getImportedSamples();
		assertEquals(2, slices.size());
		String[] names = { "first", "second" };
		String[] activities = { "1.5", "2.25" };
		int[] elements = { 6, 7 };
		for (int i = 0; i < 2; i++) {
			SDFSlice slice = slices.get(i);
			assertNull(slice.getErrorMessage());
			assertEquals(i, slice.getSampleNumber());
			assertEquals(activities[i], slice.getProperties().get("Activity"));
			assertEquals(new File(out, names[i] + ".csf"), slice.getCSFFile());
			ChemicalSample cs = MoleculeIO.createChemicalSample(slice.getCSFFile().getPath());
			assertEquals(2, cs.getAtomsTable().size());
			assertEquals(elements[i], cs.getAtomsTable().getAtomicNumber(0));
		}
		assertEquals(2, importer.getFilesAdded().size());
	}

	@Test
	public void aDrawingTurnedTo3DGetsItsMissingHydrogens() throws Exception {
		File sdf = m_folder.newFile("flat.sdf");
		Files.write(sdf.toPath(), record("flat", "C", "1.0").replace("0.5000 O", "0.0000 O").getBytes(StandardCharsets.US_ASCII));
		SDFMultithreadedImporter importer = new SDFMultithreadedImporter(null, sdf, true, SDFSlice.NameSampleBy.MDL_MOL_NAME,
				m_folder.newFolder("flat"), null, true, false);
		importer.importSDF();
		ChemicalSample cs = MoleculeIO.createChemicalSample(importer.getImportedSamples().get(0).getCSFFile().getPath());
		// H2C=O
		assertEquals(4, cs.getAtomsTable().size());
	}

	@Test
	public void bondsFormedForARecordWithoutThemGetTheirOrders() throws Exception {
		File sdf = m_folder.newFile("acetone.sdf");
		// heavy atoms of acetone, no bond block
		Files.write(sdf.toPath(), ("acetone\n  test\n\n  4  0  0  0  0  0  0  0  0  0999 V2000\n"
				+ "    0.0000    0.0000    0.0000 C   0\n    0.0000    0.0000    1.2130 O   0\n"
				+ "    1.2820    0.0000   -0.7910 C   0\n   -1.2820    0.0000   -0.7910 C   0\nM  END\n$$$$\n")
				.getBytes(StandardCharsets.US_ASCII));
		SDFMultithreadedImporter importer = new SDFMultithreadedImporter(null, sdf, false, SDFSlice.NameSampleBy.MDL_MOL_NAME,
				m_folder.newFolder("acetone"), null, true, true);
		importer.importSDF();
		ChemicalSample cs = MoleculeIO.createChemicalSample(importer.getImportedSamples().get(0).getCSFFile().getPath());
		assertEquals("C3H6O", 10, cs.getAtomsTable().size());
	}
}
