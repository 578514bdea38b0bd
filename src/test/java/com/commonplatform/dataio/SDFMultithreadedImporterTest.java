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

import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.Bonds;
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

	/** @return an SD record of these atoms ("El x y z", ...) without a bond block */
	private static String unbonded(String name, String... atoms) {
		StringBuilder sb = new StringBuilder(name + "\n  test\n\n" + String.format("%3d  0  0  0  0  0  0  0  0  0999 V2000\n", atoms.length));
		for (String a : atoms) {
			String[] f = a.split(" ");
			sb.append(String.format("%10s%10s%10s %s   0\n", f[1], f[2], f[3], f[0]));
		}
		return sb.append("M  END\n$$$$\n").toString();
	}

	@Test
	public void bondsFormedForARecordWithoutThemGetTheirOrders() throws Exception {
		File sdf = m_folder.newFile("heavy.sdf");
		// heavy atoms only: acetone; pyridine (ring bonds alternate, not all double); acetonitrile
		// (C#N, not C=C=N); DMSO (S=O); nitromethane and pyridine N-oxide (N+ and O-); ethylene with a
		// short C=C (not C#C)
		Files.write(sdf.toPath(), (unbonded("acetone", "C 0 0 0", "O 0 0 1.213", "C 1.282 0 -0.791", "C -1.282 0 -0.791")
				+ unbonded("pyridine", "N 0 0 0", "C 0 0 1.338", "C 0 -1.1584 2.1135", "C 0 -2.3909 1.4664", "C 0 -2.4127 0.0746",
						"C 0 -1.1983 -0.6097")
				+ unbonded("mecn", "C 0 0 0", "C 0 0 1.458", "N 0 -0.002 2.615")
				+ unbonded("dmso", "S 0 0 0", "O 0 0 1.485", "C 0 1.7241 -0.5172", "C -1.5985 -0.6459 -0.5172")
				+ unbonded("nitro", "C 0 0 0", "N 0 0 1.489", "O 0 -1.0906 2.0447", "O 0 1.0906 2.0447")
				+ unbonded("ethylene", "C 0 0 0", "C 0 0 1.33")
				+ unbonded("pyno", "N 0 1.211 0.662", "C -1.195 0.606 0.331", "C -1.195 -0.606 -0.331", "C 0 -1.211 -0.662",
						"C 1.195 -0.606 -0.331", "C 1.195 0.606 0.331", "O 0 2.343 1.280"))
				.getBytes(StandardCharsets.US_ASCII));
		SDFMultithreadedImporter importer = new SDFMultithreadedImporter(null, sdf, false, SDFSlice.NameSampleBy.MDL_MOL_NAME,
				m_folder.newFolder("heavy"), null, true, true);
		importer.importSDF();
		int[] atoms = { 10, 11, 6, 10, 7, 6, 12 };
		for (int i = 0; i < atoms.length; i++) {
			ChemicalSample cs = MoleculeIO.createChemicalSample(importer.getImportedSamples().get(i).getCSFFile().getPath());
			assertEquals("C3H6O, C5H5N, C2H3N, C2H6OS, CH3NO2, C2H4, C5H5NO", atoms[i], cs.getAtomsTable().size());
			if (i == 2) {
				Bonds bonds = cs.getBondsTable();
				assertEquals(BondType.Triple, bonds.getBondType(bonds.getBondBetween(cs.getAtomsTable().getPartRef(1),
						cs.getAtomsTable().getPartRef(2))));
			}
		}
	}
}
