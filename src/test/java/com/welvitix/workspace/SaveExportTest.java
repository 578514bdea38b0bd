package com.welvitix.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.dataio.MoleculeIO;
import com.welvitix.CACheFileType;
import com.welvitix.ImportLog;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;

/**
 * Job 24: File &gt; Export writes the model of a window in another format (MDL mol, SDF, XYZ,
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
}
