package com.commonplatform.dataio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.SequenceInfoFromPdbFile;
import com.welvitix.chemicalsample.SequenceInterface;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * A PDB file opened as the program opens files keeps its atom names, residues (amino-acid groups
 * with name, chain and number, joined into one chain) and SEQRES sequence.
 */
public class PdbResiduesTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	private static final String TRIPEPTIDE = ""
			+ "SEQRES   1 A    3  ALA GLY SER\n"
			+ "ATOM      1  N   ALA A   1       0.000   0.000   0.000  1.00  0.00           N\n"
			+ "ATOM      2  CA  ALA A   1       1.458   0.000   0.000  1.00  0.00           C\n"
			+ "ATOM      3  C   ALA A   1       2.009   1.420   0.000  1.00  0.00           C\n"
			+ "ATOM      4  O   ALA A   1       1.251   2.390   0.000  1.00  0.00           O\n"
			+ "ATOM      5  CB  ALA A   1       1.988  -0.773  -1.199  1.00  0.00           C\n"
			+ "ATOM      6  N   GLY A   2       3.332   1.536   0.000  1.00  0.00           N\n"
			+ "ATOM      7  CA  GLY A   2       3.970   2.845   0.000  1.00  0.00           C\n"
			+ "ATOM      8  C   GLY A   2       5.485   2.720   0.000  1.00  0.00           C\n"
			+ "ATOM      9  O   GLY A   2       6.060   1.632   0.000  1.00  0.00           O\n"
			+ "ATOM     10  N   SER A   3       6.140   3.878   0.000  1.00  0.00           N\n"
			+ "ATOM     11  CA  SER A   3       7.598   3.877   0.000  1.00  0.00           C\n"
			+ "ATOM     12  C   SER A   3       8.147   5.297   0.000  1.00  0.00           C\n"
			+ "ATOM     13  O   SER A   3       7.390   6.267   0.000  1.00  0.00           O\n"
			+ "ATOM     14  CB  SER A   3       8.127   3.104  -1.199  1.00  0.00           C\n"
			+ "ATOM     15  OG  SER A   3       9.545   3.100  -1.199  1.00  0.00           O\n"
			+ "ATOM     16  OXT SER A   3       9.380   5.420   0.000  1.00  0.00           O\n"
			+ "TER      17      SER A   3\n"
			+ "END\n";

	@Test
	public void pdbGivesNamedAtomsResiduesAndSequence() throws Exception {
		File pdb = m_folder.newFile("ags.pdb");
		Files.write(pdb.toPath(), TRIPEPTIDE.getBytes(StandardCharsets.US_ASCII));

		ChemicalSample cs = MoleculeIO.createChemicalSample(pdb.getPath());
		assertEquals(16, cs.getAtomsTable().size());
		assertEquals("CA", cs.getAtomsTable().getOrMakeProperty("name").getAsString(1));
		assertEquals("OXT", cs.getAtomsTable().getOrMakeProperty("PDBName").getAsString(15));

		Groups groups = cs.getGroups();
		PartRef[] aa = groups.getAllGroupsOfType(GroupType.AA);
		assertEquals(3, aa.length);
		String[] names = { "ALA", "GLY", "SER" };
		for (int i = 0; i < 3; i++) {
			assertEquals(names[i], groups.getOrMakeProperty("PDBName").getAsString(aa[i]));
			assertEquals("A", groups.getOrMakeProperty("Chain").getAsString(aa[i]));
			assertEquals(String.valueOf(i + 1), groups.getOrMakeProperty("Seqnum").getAsString(aa[i]));
		}
		PartRef c = groups.getResidueAtombyName(groups.getGroupAtoms(aa[0]), "C");
		PartRef o = groups.getResidueAtombyName(groups.getGroupAtoms(aa[0]), "O");
		assertEquals(BondType.Double, cs.getBondsTable().getBondType(cs.getBondsTable().getBondBetween(c, o)));

		SequenceInterface seq = cs.fetchSequence();
		assertEquals(3, seq.size());
		assertEquals("A", seq.get(0).getChain());
		assertTrue(seq.get(0).hasNext() && seq.get(1).hasNext());

		SequenceInfoFromPdbFile info = cs.getSequenceInfoFromPdbFile();
		assertEquals(1, info.getSize());
		assertEquals("A", info.getChainInfo(0).getChainID());
		assertEquals(3, info.getChainInfo(0).getSize());
		assertEquals("SER", info.getChainInfo(0).getSequenceTable(2));
		assertEquals(GroupType.AA, info.getChainInfo(0).getType());
	}
}
