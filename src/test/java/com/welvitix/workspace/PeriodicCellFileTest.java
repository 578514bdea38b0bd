package com.welvitix.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.commonplatform.dataio.MoleculeIO;
import com.welvitix.CACheFileType;
import com.welvitix.chemicalsample.AtomHybrid;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.Groupper;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.ChemicalSampleUtil;
import com.welvitix.chemicalsample.MDBoxTools;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * A periodic cell made from a model (grouping, then the box around the molecules, as
 * "Create periodic cell" does) is saved as CSF and opened again by the program's own document
 * opening, and keeps its box.
 */
public class PeriodicCellFileTest {

	@Test
	public void cellMadeFromAModelSurvivesSaveAndOpen() throws Exception {
		ChemicalSample cs = new ChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		PartRef c = atoms.addAtom(6, new double[] { 0, 0, 0 }, null, 0, AtomHybrid.SP3_Hybrid);
		PartRef o = atoms.addAtom(8, new double[] { 1.43, 0, 0 }, null, 0, AtomHybrid.SP3_Hybrid);
		atoms.addAtom(10, new double[] { 5, 5, 5 }, null, 0, AtomHybrid.Unknown_Hybrid);
		cs.connectAtoms(c, o, BondType.Single);

		Groupper groupper = new Groupper(cs);
		groupper.groupAtoms();
		int molecules = 0;
		for (int i = 0; i < cs.getGroups().size(); i++) {
			if (cs.getGroups().getGroupType(cs.getGroups().getPartRef(i)) == GroupType.MOLECULE) {
				molecules++;
			}
		}
		assertEquals(2, molecules);

		MDBox box = MDBoxTools.createMDBox(cs);
		assertNotNull(cs.getMDBox());
		assertTrue("the box holds every atom", box.getA() > 5 && box.getC() > 5);

		File file = new File(Files.createTempDirectory("cell").toFile(), "cell.csf");
		MoleculeIO.write(cs, file.getPath());

		ChemicalSampleDocument document = new ChemicalSampleDocument();
		assertTrue(document.open(null, file.getPath(), CACheFileType.CSF, null));
		ChemicalSample read = document.getChemicalSample();
		MDBox back = read.getMDBox();
		assertNotNull("the box is read back", back);
		assertEquals(box.getA(), back.getA(), 1e-9);
		assertEquals(box.getB(), back.getB(), 1e-9);
		assertEquals(box.getGamma(), back.getGamma(), 1e-9);
		assertEquals(box.getOrigin(true)[2], back.getOrigin(true)[2], 1e-9);
		assertEquals(3, read.getAtomsTable().size());
	}

	/**
	 * Procedure > QE > Generate symmetric atoms on a crystal read from CIF: the action passes its
	 * view's molecule-view row, and the crystal's symmetry operations fill the cell.
	 */
	@Test
	public void symmetricAtomsFillTheCellOfACif() throws Exception {
		File cif = new File(Files.createTempDirectory("cif").toFile(), "nacl.cif");
		Files.write(cif.toPath(), String.join("\n", "data_test", "_cell_length_a 5.64", "_cell_length_b 5.64",
				"_cell_length_c 5.64", "_cell_angle_alpha 90", "_cell_angle_beta 90", "_cell_angle_gamma 90",
				"_symmetry_space_group_name_H-M 'P -1'", "loop_", "_symmetry_equiv_pos_as_xyz", "'x, y, z'",
				"'-x, -y, -z'", "loop_", "_atom_site_label", "_atom_site_type_symbol", "_atom_site_fract_x",
				"_atom_site_fract_y", "_atom_site_fract_z", "Na1 Na 0.1 0.2 0.3", "Cl1 Cl 0.5 0.5 0.5", "").getBytes("UTF-8"));
		ChemicalSample cs = MoleculeIO.createChemicalSample(cif.getPath());
		assertNotNull(cs.getMDBox());
		assertEquals(2, cs.getAtomsTable().size());

		PartRef moleculeView = PartRef.getPartRef(DataDictionary.MOLECULEVIEWID, 1);
		assertEquals(null, ChemicalSampleUtil.generateSymmetricAtoms(cs, moleculeView));
		// the inversion centre at 1/2 maps Cl onto itself: one new Na only
		assertEquals(3, cs.getAtomsTable().size());
		double[] na = cs.getAtomsTable().getAtomXYZ(cs.getAtomsTable().getPartRef(2));
		cs.getMDBox().toLattice(na);
		assertEquals(0.9, na[0], 1e-6);
		assertEquals(0.7, na[2], 1e-6);
	}
}
