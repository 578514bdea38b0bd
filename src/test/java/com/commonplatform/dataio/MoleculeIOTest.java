package com.commonplatform.dataio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.chemistry.Beautifier;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.Bonds;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * A sample read from an MDL mol file, saved as CSF and read back is the same sample. A mol file
 * whose ring bonds are aromatic (bond type 4) is read with aromatic bonds.
 */
public class MoleculeIOTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	private static final String ACETATE = "acetate\n  test\n\n"
			+ "  4  3  0  0  0  0  0  0  0  0999 V2000\n"
			+ "    0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
			+ "    1.5000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
			+ "    2.1000    1.1000    0.0000 O   0  0  0  0  0  0  0  0  0  0  0  0\n"
			+ "    2.1000   -1.1000    0.3000 O   0  5  0  0  0  0  0  0  0  0  0  0\n"
			+ "  1  2  1  0  0  0  0\n"
			+ "  2  3  2  0  0  0  0\n"
			+ "  2  4  1  0  0  0  0\n"
			+ "M  CHG  1   4  -1\n"
			+ "M  END\n";

	@Test
	public void molSavedAsCSFReadsBackUnchanged() throws Exception {
		File mol = m_folder.newFile("acetate.mol");
		Files.write(mol.toPath(), ACETATE.getBytes(StandardCharsets.US_ASCII));

		ChemicalSample read = MoleculeIO.createChemicalSample(mol.getPath());
		assertEquals(4, read.getAtomsTable().size());
		assertEquals(3, read.getBondsTable().size());

		File csf = new File(m_folder.getRoot(), "acetate.csf");
		MoleculeIO.write(read, csf.getPath());
		ChemicalSample back = MoleculeIO.createChemicalSample(csf.getPath());

		Atoms a = read.getAtomsTable();
		Atoms b = back.getAtomsTable();
		assertEquals(a.size(), b.size());
		for (int i = 0; i < a.size(); i++) {
			assertEquals(a.getAtomicNumber(i), b.getAtomicNumber(i));
			assertEquals(a.getFormalCharge(a.getPartRef(i)), b.getFormalCharge(b.getPartRef(i)));
			for (int k = 0; k < 3; k++) {
				assertEquals(a.getAtomXYZ(i)[k], b.getAtomXYZ(i)[k], 1e-9);
			}
		}
		assertEquals(-1, b.getFormalCharge(b.getPartRef(3)));
		Bonds bonds = back.getBondsTable();
		assertEquals(3, bonds.size());
		int doubles = 0;
		for (int i = 0; i < bonds.size(); i++) {
			PartRef bond = bonds.getPartRef(i);
			PartRef[] ends = bonds.getBondEnds(bond);
			assertTrue(b.IDtoIndex(ends[0]) >= 0 && b.IDtoIndex(ends[1]) >= 0);
			if (bonds.getBondType(bond) == BondType.Double) {
				doubles++;
			}
		}
		assertEquals(1, doubles);
		// written again, the text is identical
		File again = new File(m_folder.getRoot(), "again.csf");
		MoleculeIO.write(back, again.getPath());
		assertEquals(new String(Files.readAllBytes(csf.toPath()), StandardCharsets.UTF_8),
				new String(Files.readAllBytes(again.toPath()), StandardCharsets.UTF_8));
	}

	/**
	 * Pyridine whose ring bonds are aromatic and whose hydrogens are missing, imported
	 * with Add Missing Hydrogens: the six ring bonds stay aromatic and each ring CH gets one H
	 * (C5H5N), not a saturated ring.
	 */
	@Test
	public void aromaticMolGetsOneHydrogenPerRingCH() throws Exception {
		StringBuilder text = new StringBuilder("pyridine\n  test\n\n  6  6  0  0  0  0  0  0  0  0999 V2000\n");
		for (int i = 0; i < 6; i++) {
			text.append(String.format("%10.4f%10.4f%10.4f %-3s 0  0  0  0  0  0  0  0  0  0  0  0%n",
					1.39 * Math.cos(Math.PI * i / 3), 1.39 * Math.sin(Math.PI * i / 3), 0.0, i == 3 ? "N" : "C"));
		}
		for (int i = 0; i < 6; i++) {
			text.append(String.format("%3d%3d  4  0  0  0  0%n", i + 1, (i + 1) % 6 + 1));
		}
		File mol = m_folder.newFile("pyridine.mol");
		Files.write(mol.toPath(), text.append("M  END\n").toString().getBytes(StandardCharsets.US_ASCII));

		ChemicalSample cs = MoleculeIO.createChemicalSample(mol.getPath());
		Beautifier.beautifyValence(cs, false);
		assertEquals("C5H5N", 11, cs.getAtomsTable().size());
		Bonds bonds = cs.getBondsTable();
		int aromatic = 0;
		for (int i = 0; i < bonds.size(); i++) {
			if (bonds.getBondType(bonds.getPartRef(i)) == BondType.Aromatic) {
				aromatic++;
			}
		}
		assertEquals(6, aromatic);
	}
}
