package com.welvitix.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.dataio.InstalledFormats;
import com.commonplatform.dataio.MoleculeIO;
import com.welvitix.ImportLog;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.conformation3d.Conformation3DWindowTemplate;

/**
 * A file double-clicked in the Project Explorer goes to the workspace when it can read it
 * (models, maps, spreadsheets, plot files) and to the operating system otherwise; the document
 * of the window its type needs then reads it: molecule formats into a 3D model document, a map
 * into a conformation document, an engine output into a text document.
 */
public class OpenFileTypesTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	private static final String WATER_XYZ = "3\nwater\nO 0.000 0.000 0.117\nH 0.000 0.757 -0.467\nH 0.000 -0.757 -0.467\n";

	private static final String WATER_PDB = "HETATM    1  O   HOH A   1       0.000   0.000   0.117  1.00  0.00           O\n"
			+ "HETATM    2  H1  HOH A   1       0.000   0.757  -0.467  1.00  0.00           H\n"
			+ "HETATM    3  H2  HOH A   1       0.000  -0.757  -0.467  1.00  0.00           H\n"
			+ "CONECT    1    2    3\nEND\n";

	private static final String NACL_CIF = "data_NaCl\n_cell_length_a 5.64\n_cell_length_b 5.64\n_cell_length_c 5.64\n"
			+ "_cell_angle_alpha 90\n_cell_angle_beta 90\n_cell_angle_gamma 90\n"
			+ "loop_\n_atom_site_label\n_atom_site_type_symbol\n_atom_site_fract_x\n_atom_site_fract_y\n_atom_site_fract_z\n"
			+ "Na1 Na 0.0 0.0 0.0\nCl1 Cl 0.5 0.5 0.5\n"
			+ "loop_\n_symmetry_equiv_pos_as_xyz\n'x, y, z'\n'x+1/2, y+1/2, z'\n'x+1/2, y, z+1/2'\n'x, y+1/2, z+1/2'\n";

	@Test
	public void eachTypeOpensInTheDocumentItsWindowNeeds() throws Exception {
		// the double-click dispatch: workspace windows or the operating system's program
		for (String name : new String[] { "a.csf", "a.mol", "a.sdf", "a.xyz", "a.pdb", "a.cif", "a.mol2", "a.map", "a.sim", "a.css",
				"a.adm", "a.cis", "si.dos", "si.band.gnu" }) {
			assertTrue(name, InstalledFormats.canRead(new File(m_folder.getRoot(), name).getPath()));
		}
		assertFalse(InstalledFormats.canRead("report.docx"));
		assertFalse(InstalledFormats.canRead("picture.png"));

		// molecule formats: the 3D model window's document
		assertEquals(3, open(write("water.xyz", WATER_XYZ)));
		assertEquals(3, open(write("water.pdb", WATER_PDB)));
		assertEquals(2, open(write("nacl.cif", NACL_CIF)));
		File ethanol = new File("install/StartupProject/ethanol.csf").getAbsoluteFile();
		assertEquals(9, open(ethanol.getPath()));
		// a copy saved as mol2 reads back through the mol2 reader
		ChemicalSample cs = MoleculeIO.createChemicalSample(ethanol.getPath());
		File mol2 = new File(m_folder.getRoot(), "ethanol.mol2");
		MoleculeIO.write(cs, mol2.getPath());
		assertEquals(9, open(mol2.getPath()));

		// a map: the conformation window's document, with its frames
		File map = new File(m_folder.getRoot(), "ethanol.map");
		ChemicalSample forMap = MoleculeIO.createChemicalSample(ethanol.getPath());
		forMap.setPath(map.getPath());
		MoleculeIO.write(forMap, map.getPath());
		ChemicalSampleDocument mapDoc = (ChemicalSampleDocument) new Conformation3DWindowTemplate().createDocument();
		assertTrue(mapDoc.open(null, map.getPath(), null, new ImportLog()));
		assertEquals(9, mapDoc.getChemicalSample().getAtomsTable().size());

		// a LAMMPS dump beside its sample: converted to a simulation, shown in the conformation window
		File waterCsf = new File(m_folder.getRoot(), "water.csf");
		MoleculeIO.write(MoleculeIO.createChemicalSample(write("water.xyz", WATER_XYZ).getPath()), waterCsf.getPath());
		StringBuilder dump = new StringBuilder();
		for (int step = 0; step <= 100; step += 100) {
			dump.append("ITEM: TIMESTEP\n").append(step).append("\nITEM: NUMBER OF ATOMS\n3\nITEM: BOX BOUNDS pp pp pp\n")
					.append("-5 5\n-5 5\n-5 5\nITEM: ATOMS id type x y z\n")
					.append("1 1 0.0 0.0 0.117\n2 2 0.0 0.757 -0.467\n3 2 0.0 -0.757 ").append(-0.467 - step / 1000.0).append("\n");
		}
		File bdl = write("water.bdl", dump.toString());
		ChemicalSampleDocument simDoc = (ChemicalSampleDocument) new Conformation3DWindowTemplate().createDocument();
		assertTrue(simDoc.open(null, bdl.getPath(), null, new ImportLog()));
		assertTrue("converted to " + simDoc.getName(), new File(m_folder.getRoot(), "water.sim").isFile());
		assertEquals(3, simDoc.getChemicalSample().getAtomsTable().size());

		// an engine output: the text window's document
		File out = write("ethanol.out", "MO-G output\n  FINAL HEAT OF FORMATION = -56.1 KCAL/MOL\n");
		TextDocument text = (TextDocument) new TextWindowTemplate().createDocument();
		assertTrue(text.open(null, out.getPath(), null, new ImportLog()));
		String content = text.getTextDocument().getText(0, text.getTextDocument().getLength());
		assertTrue(content, content.contains("FINAL HEAT OF FORMATION"));
	}

	private File write(String name, String content) throws Exception {
		File f = new File(m_folder.getRoot(), name);
		Files.write(f.toPath(), content.getBytes(StandardCharsets.US_ASCII));
		return f;
	}

	private int open(File file) throws Exception {
		return open(file.getPath());
	}

	private static int open(String path) throws Exception {
		ChemicalSampleDocument doc = (ChemicalSampleDocument) new Workspace3DWindowTemplate().createDocument();
		assertTrue(path, doc.open(null, path, null, new ImportLog()));
		return doc.getChemicalSample().getAtomsTable().size();
	}
}
