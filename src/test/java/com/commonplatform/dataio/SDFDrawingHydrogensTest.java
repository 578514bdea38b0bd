package com.commonplatform.dataio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.chemistry.Beautifier;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.Bonds;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * File &gt; Import of an SD file of branched molecules drawn flat (a 2D layout whose ends
 * face each other across the branch, or a crowded zigzag), with Convert 2D to 3D and Add Missing Hydrogens: no
 * hydrogen comes closer than 1.5 A to an atom it is not bonded to.
 */
public class SDFDrawingHydrogensTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	/** 2,2,4,4-tetramethylpentane drawn as a crowded zigzag. */
	private static final String ZIGZAG = record("2,2,4,4-tetramethylpentane",
			"C 0 0 C 1.299 0.75 C 2.598 0 C 3.897 0.75 C 5.196 0 C 1.299 2.25 C 1.299 -0.75 C 3.897 2.25 C 3.897 -0.75", 1, 2, 2, 3, 3, 4, 4,
			5, 2, 6, 2, 7, 4, 8, 4, 9);

	/** A z = 0 record: symbol x y of each atom, then the single bonds as atom number pairs. */
	private static String record(String name, String atoms, int... bonds) {
		String[] a = atoms.split(" ");
		StringBuilder sb = new StringBuilder(name + "\n  test\n\n");
		sb.append(String.format(Locale.ROOT, "%3d%3d  0  0  0  0  0  0  0  0999 V2000\n", a.length / 3, bonds.length / 2));
		for (int i = 0; i < a.length; i += 3) {
			sb.append(String.format(Locale.ROOT, "%10.4f%10.4f%10.4f %-3s 0  0  0  0  0  0  0  0  0  0  0  0\n",
					Double.parseDouble(a[i + 1]), Double.parseDouble(a[i + 2]), 0.0, a[i]));
		}
		for (int i = 0; i < bonds.length; i += 2) {
			sb.append(String.format(Locale.ROOT, "%3d%3d  1  0  0  0  0\n", bonds[i], bonds[i + 1]));
		}
		return sb.append("M  END\n$$$$\n").toString();
	}

	@Test
	public void branchedDrawingsGetHydrogensClearOfOtherAtoms() throws Exception {
		File sdf = m_folder.newFile("branched.sdf");
		String text = record("triethylamine", "C 1.299 2.25 C 0 3 N -1.299 2.25 C -2.598 3 C -3.897 2.25 C -1.299 0.75 C 0 0",
				1, 2, 2, 3, 3, 4, 4, 5, 3, 6, 6, 7)
				+ record("ether", "C 1.624 1.688 C 0.325 2.438 C 0.325 3.938 O -0.974 1.688 C -2.273 2.438 C -3.572 1.688 C -2.273 3.938",
						1, 2, 2, 3, 2, 4, 4, 5, 5, 6, 5, 7)
				+ record("tBuOH", "C -1.299 0.75 C 0 1.5 C 0.75 0.201 C 1.299 2.25 O -0.75 2.799", 1, 2, 2, 3, 2, 4, 2, 5)
				+ ZIGZAG;
		Files.write(sdf.toPath(), text.getBytes(StandardCharsets.US_ASCII));
		SDFMultithreadedImporter importer = new SDFMultithreadedImporter(null, sdf, true, SDFSlice.NameSampleBy.MDL_MOL_NAME,
				m_folder.newFolder("branched"), null, true, false);
		importer.importSDF();
		int[] counts = { 22, 21, 15, 29 };
		for (int m = 0; m < counts.length; m++) {
			SDFSlice slice = importer.getImportedSamples().get(m);
			ChemicalSample cs = MoleculeIO.createChemicalSample(slice.getCSFFile().getPath());
			assertEquals(counts[m], cs.getAtomsTable().size());
			assertHydrogensClear(slice.getMolName(), cs);
		}
	}

	/** Beautify &gt; Comprehensive of the zigzag drawn flat: hydrogens clear, C-C 1.50-1.56 A. */
	@Test
	public void comprehensiveBeautifyOfAFlatDrawing() throws Exception {
		ChemicalSample cs = new ChemicalSample();
		MoleculeIO.readMDLfile(cs, new BufferedReader(new StringReader(ZIGZAG)), "zigzag");
		Beautifier.beautifyComprehensive(cs);
		assertEquals(29, cs.getAtomsTable().size());
		assertHydrogensClear("zigzag", cs);
		Bonds bonds = cs.getBondsTable();
		for (int k = 0; k < bonds.size(); k++) {
			PartRef[] e = bonds.getBondEnds(bonds.getPartRef(k));
			if (cs.getAtomsTable().getAtomicNumber(e[1]) == 6 && cs.getAtomsTable().getAtomicNumber(e[0]) == 6) {
				assertEquals(1.53, cs.measureDistance(e[0], e[1]), 0.03);
			}
		}
	}

	/** Asserts that no hydrogen comes closer than 1.5 A to an atom it is not bonded to. */
	private static void assertHydrogensClear(String name, ChemicalSample cs) {
		Atoms atoms = cs.getAtomsTable();
		for (int i = 0; i < atoms.size(); i++) {
			for (int j = 0; j < atoms.size(); j++) {
				if (i != j && atoms.getAtomicNumber(i) == 1
						&& cs.getConnectorsTable().getBond(atoms.getPartRef(i), atoms.getPartRef(j)) == null) {
					double d = cs.measureDistance(atoms.getPartRef(i), atoms.getPartRef(j));
					assertTrue(name + ": H" + (i + 1) + " " + d + " A from atom " + (j + 1), d > 1.5);
				}
			}
		}
	}
}
