package com.welvitix.workspace.importing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.swing.SwingUtilities;

import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.Project.Project;
import com.welvitix.CACheFileType;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.workspace.TestWorkspace;
import com.welvitix.workspace.Workspace;
import com.welvitix.ImportFileSpec;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;

/**
 * Files imported into the active project are converted to CSF samples in the target
 * folder: a model without bond records gets its bonds formed (their orders from their lengths, as
 * a small molecule's .pdb gets them, with CONECT records or bonded by distance; a phenol's OH and an
 * aniline's NH2 stay single beside their alternating ring) and its missing
 * hydrogens added; a CIF crystal, asked for its symmetric atoms, gets the atoms of every symmetry
 * operation and keeps its cell; a CSV file of SMILES becomes one 3D sample with hydrogens a row.
 */
public class ImportFilesTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void massiveImportConvertsToCSFWithBondsHydrogensAndSymmetricAtoms() throws Exception {
		File sources = m_folder.newFolder("sources");
		File project = m_folder.newFolder("project");
		// heavy atoms of ethanol only, no bond records
		File xyz = write(sources, "ethanol.xyz", "3\nethanol\nC -1.2 0.0 0.0\nC 0.3 0.0 0.0\nO 0.8 1.3 0.0\n");
		File cif = write(sources, "nacl.cif", "data_NaCl\n_cell_length_a 5.64\n_cell_length_b 5.64\n_cell_length_c 5.64\n"
				+ "_cell_angle_alpha 90\n_cell_angle_beta 90\n_cell_angle_gamma 90\n_symmetry_space_group_name_H-M 'F m -3 m'\n"
				+ "loop_\n_symmetry_equiv_pos_as_xyz\n'x, y, z'\n'x+1/2, y+1/2, z'\n'x+1/2, y, z+1/2'\n'x, y+1/2, z+1/2'\n"
				+ "loop_\n_atom_site_label\n_atom_site_type_symbol\n_atom_site_fract_x\n_atom_site_fract_y\n_atom_site_fract_z\n"
				+ "Na1 Na+ 0.0 0.0 0.0\nCl1 Cl- 0.5 0.5 0.5\n");

		// formaldehyde with its hydrogens: the formed C-O bond is short, so it becomes double
		File hcho = write(sources, "hcho.xyz", "4\nHCHO\nC 0 0 0\nO 0 0 1.205\nH 0 0.943 -0.587\nH 0 -0.943 -0.587\n");
		// heavy atoms of propanal in a .pdb without CONECT records: bonded by distance on reading
		File pdb = write(sources, "propanal.pdb", "HETATM    1  C1  UNL A   1       0.000   0.000   0.000  1.00  0.00           C\n"
				+ "HETATM    2  O1  UNL A   1       0.000   1.062   0.580  1.00  0.00           O\n"
				+ "HETATM    3  C2  UNL A   1       1.308  -0.663  -0.362  1.00  0.00           C\n"
				+ "HETATM    4  C3  UNL A   1       1.068  -1.989  -1.086  1.00  0.00           C\n"
				+ "END\n");
		// heavy atoms of acrolein with CONECT records (single, as the program's .pdb export writes them)
		File conect = write(sources, "acrolein.pdb", "HETATM    1  C1  UNL A   1       0.000   0.000   0.000  1.00  0.00           C\n"
				+ "HETATM    2  C2  UNL A   1       1.175   0.000  -0.642  1.00  0.00           C\n"
				+ "HETATM    3  C3  UNL A   1       2.229   0.956  -0.300  1.00  0.00           C\n"
				+ "HETATM    4  O1  UNL A   1       3.291   0.956  -0.880  1.00  0.00           O\n"
				+ "CONECT    1    2\nCONECT    2    3\nCONECT    3    4\nEND\n");
		// heavy atoms of 4-aminophenol (C-O 1.36 A, C-N 1.40 A): the ring alternates, OH and NH2 stay single
		File aminophenol = write(sources, "aminophenol.xyz", "8\n4-aminophenol\nC 0 1.39 0\nC 1.204 0.695 0\nC 1.204 -0.695 0\n"
				+ "C 0 -1.39 0\nC -1.204 -0.695 0\nC -1.204 0.695 0\nO 0 2.75 0\nN 0 -2.79 0\n");
		// benzoic acid with both C-O at 1.285 A (as in an acid dimer): the C=O stays beside the ring
		File benzoic = write(sources, "benzoic.xyz", "9\nbenzoic acid\nC 0 1.39 0\nC 1.204 0.695 0\nC 1.204 -0.695 0\n"
				+ "C 0 -1.39 0\nC -1.204 -0.695 0\nC -1.204 0.695 0\nC 0 2.86 0\nO 1.113 3.503 0\nO -1.113 3.503 0\n");
		ImportFilesWorker molecules = new ImportFilesWorker(null, new ImportFileSpec[] { new ImportFileSpec(xyz, null, null),
				new ImportFileSpec(hcho, null, null), new ImportFileSpec(pdb, null, null), new ImportFileSpec(conect, null, null),
				new ImportFileSpec(aminophenol, null, null), new ImportFileSpec(benzoic, null, null) }, project);
		molecules.processRequest(false, true, true, false, false);
		assertFalse(molecules.isCancelled());
		File ethanolCsf = new File(project, "ethanol.csf");
		assertTrue(ethanolCsf.isFile());
		ChemicalSample ethanol = MoleculeIO.createChemicalSample(ethanolCsf.getPath());
		assertEquals("C2H6O with hydrogens added", 9, ethanol.getAtomsTable().size());
		assertEquals("bonds formed, then C-H and O-H", 8, ethanol.getBondsTable().size());
		ChemicalSample formaldehyde = MoleculeIO.createChemicalSample(new File(project, "hcho.csf").getPath());
		assertEquals("CH2O, no hydrogen added", 4, formaldehyde.getAtomsTable().size());
		assertEquals(BondType.Double, formaldehyde.getBondsTable().getBondType(formaldehyde.getBondsTable().getPartRef(0)));
		assertEquals("C3H6O: the C=O read from the .pdb", 10,
				MoleculeIO.createChemicalSample(new File(project, "propanal.csf").getPath()).getAtomsTable().size());
		assertEquals("C3H4O: C=C and C=O of the .pdb with CONECT", 8,
				MoleculeIO.createChemicalSample(new File(project, "acrolein.csf").getPath()).getAtomsTable().size());
		assertEquals("C6H7NO, not a quinone imine", 15,
				MoleculeIO.createChemicalSample(new File(project, "aminophenol.csf").getPath()).getAtomsTable().size());
		assertEquals("C7H6O2, not a ring CH2", 15,
				MoleculeIO.createChemicalSample(new File(project, "benzoic.csf").getPath()).getAtomsTable().size());

		ImportFilesWorker crystal = new ImportFilesWorker(null, new ImportFileSpec[] { new ImportFileSpec(cif, null, null) }, project);
		crystal.processRequest(false, false, false, false, true);
		File naclCsf = new File(project, "nacl.csf");
		assertTrue(naclCsf.isFile());
		ChemicalSample nacl = MoleculeIO.createChemicalSample(naclCsf.getPath());
		assertEquals("4 Na and 4 Cl of the face-centred cell", 8, nacl.getAtomsTable().size());
		assertNotNull("the cell is kept", nacl.getMDBox());
		assertEquals(5.64, nacl.getMDBox().getA(), 1e-9);
		assertEquals(7, crystal.getNewProjectItems().size() + molecules.getNewProjectItems().size());
	}

	@Test(timeout = 60000)
	public void csvOfSmilesBecomesOneSampleARowInTheProject() throws Exception {
		TestWorkspace.setUp();
		Project shown = ProjectExplorer.getInstance().getActiveProject();
		final File before = shown == null || shown.isArchived() ? null : shown.getFile();
		final File project = m_folder.newFolder("csvproject");
		SwingUtilities.invokeAndWait(() -> ProjectExplorer.getInstance().displayProject(project));
		try {
			File csv = write(m_folder.getRoot(), "solvents.csv", "Name,SMILES,BP\nethanol,CCO,78.4\nbenzene,c1ccccc1,80.1\n");
			Workspace.getInstance().importFiles(new ImportFileSpec[] { new ImportFileSpec(csv, CACheFileType.CSV_SMILES, null) },
					ImportFileSpec.ImportType.CSV_SMILES_TO_CSF, project, null);
			File ethanol = new File(project, "ethanol.csf");
			File benzene = new File(project, "benzene.csf");
			while (!(ethanol.isFile() && benzene.isFile())) {
				Thread.sleep(100);
			}
			assertEquals("C2H6O in 3D with hydrogens", 9, MoleculeIO.createChemicalSample(ethanol.getPath()).getAtomsTable().size());
			ChemicalSample ring = MoleculeIO.createChemicalSample(benzene.getPath());
			assertEquals(12, ring.getAtomsTable().size());
			assertFalse("no import log: every SMILES converted", new File(project, "import.log").exists());
		} finally {
			SwingUtilities.invokeAndWait(() -> ProjectExplorer.getInstance().displayProject(before));
		}
	}

	private static File write(File folder, String name, String content) throws Exception {
		File f = new File(folder, name);
		Files.write(f.toPath(), content.getBytes(StandardCharsets.US_ASCII));
		return f;
	}
}
