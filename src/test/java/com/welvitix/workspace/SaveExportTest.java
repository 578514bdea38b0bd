package com.welvitix.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.dataio.GromacsGROReader;
import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.WELVITIXMap;
import com.welvitix.CACheFileType;
import com.welvitix.ImportLog;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.conformation3d.Conformation3DWindowTemplate;

/**
 * File &gt; Export writes the model of a window in another format (MDL mol, SDF, XYZ,
 * PDB, mol2, and CIF for a cell) and leaves the document on its own file; each export reads back
 * with the same atoms. File &gt; Save As CSF moves the document to the new file.
 */
public class SaveExportTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void exportsReadBackAndSaveAsMovesTheDocument() throws Exception {
		TestWorkspace.setUp();
		File source = m_folder.newFile("ethanol.csf");
		Files.copy(new File("install/StartupProject/ethanol.csf").toPath(), source.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		ChemicalSampleDocument doc = (ChemicalSampleDocument) new Workspace3DWindowTemplate().createDocument();
		assertTrue(doc.open(null, source.getPath(), null, new ImportLog()));
		Atoms original = doc.getChemicalSample().getAtomsTable();

		CACheFileType[] types = { CACheFileType.MDL, CACheFileType.SDF, CACheFileType.XYZ, CACheFileType.PDB, CACheFileType.TRIPOS };
		for (CACheFileType type : types) {
			File out = new File(m_folder.getRoot(), "export" + type.getDotSuffix());
			assertTrue(type.toString(), doc.saveAs(out, type, true));
			ChemicalSample back = MoleculeIO.createChemicalSample(out.getPath());
			Atoms atoms = back.getAtomsTable();
			assertEquals(type.toString(), original.size(), atoms.size());
			for (int i = 0; i < atoms.size(); i++) {
				assertEquals(type + " element " + i, original.getAtomicNumber(i), atoms.getAtomicNumber(i));
				for (int k = 0; k < 3; k++) {
					assertEquals(type + " coordinate " + i, original.getAtomXYZ(i)[k], atoms.getAtomXYZ(i)[k], 1e-3);
				}
			}
			if (type != CACheFileType.XYZ) {
				assertEquals(type + " bonds", doc.getChemicalSample().getBondsTable().size(), back.getBondsTable().size());
			}
		}

		// a cell exports as CIF with fractional positions that read back to the same places
		File cell = m_folder.newFile("nacl.csf");
		Files.copy(new File("install/StartupProject/NaCl cell.csf").toPath(), cell.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		ChemicalSampleDocument cellDoc = (ChemicalSampleDocument) new Workspace3DWindowTemplate().createDocument();
		assertTrue(cellDoc.open(null, cell.getPath(), null, new ImportLog()));
		File cif = new File(m_folder.getRoot(), "nacl.cif");
		assertTrue(cellDoc.saveAs(cif, CACheFileType.CIF, true));
		ChemicalSample fromCif = MoleculeIO.createChemicalSample(cif.getPath());
		Atoms cellAtoms = cellDoc.getChemicalSample().getAtomsTable();
		assertEquals(cellAtoms.size(), fromCif.getAtomsTable().size());
		assertEquals(cellDoc.getChemicalSample().getMDBox().getA(), fromCif.getMDBox().getA(), 1e-4);
		double[] first = cellAtoms.getAtomXYZ(cellAtoms.size() - 1);
		double[] firstBack = fromCif.getAtomsTable().getAtomXYZ(cellAtoms.size() - 1);
		double[] origin = cellDoc.getChemicalSample().getMDBox().getOrigin(true);
		for (int k = 0; k < 3; k++) {
			assertEquals(first[k] - origin[k], firstBack[k], 1e-3);
		}

		assertEquals("exports leave the document on its file", source, doc.getFilePath());

		// Save As CSF: the document now is the new file
		File saved = new File(m_folder.getRoot(), "renamed.csf");
		assertTrue(doc.saveAs(saved, CACheFileType.CSF, false));
		assertEquals(saved, doc.getFilePath());
		assertFalse(doc.isModified());
		assertEquals(original.size(), MoleculeIO.createChemicalSample(saved.getPath()).getAtomsTable().size());
	}

	/** A peptide from a PDB file exports to PDB with its ATOM records, atom names, residues and chain. */
	@Test
	public void pdbExportKeepsResidues() throws Exception {
		TestWorkspace.setUp();
		File source = m_folder.newFile("ags.pdb");
		String[] res = { "ALA", "GLY", "SER" };
		String[][] names = { { "N", "CA", "C", "O", "CB" }, { "N", "CA", "C", "O" }, { "N", "CA", "C", "O", "CB", "OG", "OXT" } };
		double[][] xyz = { { 0, 0, 0 }, { 1.458, 0, 0 }, { 2.009, 1.42, 0 }, { 1.251, 2.39, 0 }, { 1.988, -0.773, -1.199 },
				{ 3.332, 1.536, 0 }, { 3.97, 2.845, 0 }, { 5.485, 2.72, 0 }, { 6.06, 1.632, 0 }, { 6.14, 3.878, 0 }, { 7.598, 3.877, 0 },
				{ 8.147, 5.297, 0 }, { 7.39, 6.267, 0 }, { 8.127, 3.104, -1.199 }, { 9.545, 3.1, -1.199 }, { 9.38, 5.42, 0 } };
		StringBuilder text = new StringBuilder();
		int k = 0;
		for (int r = 0; r < 3; r++) {
			for (String name : names[r]) {
				text.append(String.format(java.util.Locale.US, "ATOM  %5d  %-3s %s B%4d    %8.3f%8.3f%8.3f  1.00  0.00           %s%n", k + 1,
						name, res[r], r + 1, xyz[k][0], xyz[k][1], xyz[k][2], name.substring(0, 1)));
				k++;
			}
		}
		text.append("HETATM   17  O   HOH B 101      12.000  12.000  12.000  1.00  0.00           O\nEND\n");
		Files.write(source.toPath(), text.toString().getBytes(java.nio.charset.StandardCharsets.US_ASCII));
		ChemicalSampleDocument doc = (ChemicalSampleDocument) new Workspace3DWindowTemplate().createDocument();
		assertTrue(doc.open(null, source.getPath(), null, new ImportLog()));
		File out = new File(m_folder.getRoot(), "export.pdb");
		assertTrue(doc.saveAs(out, CACheFileType.PDB, true));
		String written = new String(Files.readAllBytes(out.toPath()), java.nio.charset.StandardCharsets.US_ASCII);
		assertTrue(written, written.contains("ATOM      2  CA  ALA B   1") && written.contains("HETATM   18  O   HOH B 101"));
		assertFalse("no CONECT between ATOM records", written.contains("CONECT"));

		ChemicalSample back = MoleculeIO.createChemicalSample(out.getPath());
		Atoms atoms = back.getAtomsTable();
		assertEquals(17, atoms.size());
		for (int i = 0; i < 16; i++) {
			assertEquals(doc.getChemicalSample().getAtomsTable().getAtomName(doc.getChemicalSample().getAtomsTable().getPartRef(i)),
					atoms.getAtomName(atoms.getPartRef(i)));
		}
		Groups groups = back.getGroups();
		PartRef[] aa = groups.getAllGroupsOfType(GroupType.AA);
		assertEquals(3, aa.length);
		for (int r = 0; r < 3; r++) {
			assertEquals(res[r], groups.getOrMakeProperty("PDBName").getAsString(aa[r]));
			assertEquals("B", groups.getOrMakeProperty("Chain").getAsString(aa[r]));
			assertEquals(String.valueOf(r + 1), groups.getOrMakeProperty("Seqnum").getAsString(aa[r]));
			assertEquals(names[r].length, groups.getGroupAtoms(aa[r]).length);
		}
		assertEquals(1, groups.getAllGroupsOfType(GroupType.HOH).length);
		assertEquals(doc.getChemicalSample().getBondsTable().size(), back.getBondsTable().size());
	}

	/**
	 * File &gt; Save of a conformation window's map (a .gro of two waters with velocities,
	 * converted as File &gt; Import does) writes the map with all its frames; Save As a new .map
	 * moves the document there, and a later Save writes the new file and leaves the old one.
	 */
	@Test
	public void mapSavesAsAMapAndSaveAsMovesIt() throws Exception {
		TestWorkspace.setUp();
		StringBuilder gro = new StringBuilder();
		for (int f = 0; f < 3; f++) {
			gro.append("waters t= " + f + ".0\n6\n");
			for (int i = 0; i < 6; i++) {
				gro.append(String.format(java.util.Locale.US, "%5d%-5s%5s%5d%8.3f%8.3f%8.3f%8.4f%8.4f%8.4f%n", i / 3 + 1, "SOL",
						new String[] { "OW", "HW1", "HW2" }[i % 3], i + 1, 0.5 * (i / 3) + 0.01 * f + (i % 3 == 1 ? 0.096 : 0),
						1.0 + (i % 3 == 2 ? 0.096 : 0), 1.0, 0.1 * f, -0.2 * i, 0.3));
			}
			gro.append("   2.00000   2.00000   2.00000\n");
		}
		File groFile = m_folder.newFile("waters.gro");
		Files.write(groFile.toPath(), gro.toString().getBytes(java.nio.charset.StandardCharsets.US_ASCII));
		File map = new File(m_folder.getRoot(), "waters.map");
		assertEquals(null, new GromacsGROReader().convertSimulation(groFile, null, map));
		WELVITIXMap original = new WELVITIXMap(map);
		ChemicalSampleDocument doc = (ChemicalSampleDocument) new Conformation3DWindowTemplate().createDocument();
		assertTrue(doc.open(null, map.getPath(), null, new ImportLog()));
		assertTrue(doc.save());
		assertSameFrames(original, new WELVITIXMap(map));

		File moved = new File(m_folder.getRoot(), "moved.map");
		assertTrue(doc.saveAs(moved, CACheFileType.MAP, false));
		assertEquals(moved.getAbsolutePath(), doc.getChemicalSample().getPath());
		byte[] old = Files.readAllBytes(map.toPath());
		assertTrue(doc.save());
		assertTrue(java.util.Arrays.equals(old, Files.readAllBytes(map.toPath())));
		assertSameFrames(original, new WELVITIXMap(moved));
	}

	private static void assertSameFrames(WELVITIXMap expected, WELVITIXMap actual) {
		assertEquals(expected.getChemicalSample().getAtomsTable().size(), actual.getChemicalSample().getAtomsTable().size());
		assertEquals(expected.getMapDependents().size(), actual.getMapDependents().size());
		assertEquals(3, actual.getNumberOfFrames());
		for (int f = 0; f < 3; f++) {
			assertEquals(expected.getFrame(f).size(), actual.getFrame(f).size());
			for (int i = 0; i < expected.getFrame(f).size(); i++) {
				assertEquals(expected.getFrame(f).valueAt(i), actual.getFrame(f).valueAt(i), 0);
			}
		}
	}
}
