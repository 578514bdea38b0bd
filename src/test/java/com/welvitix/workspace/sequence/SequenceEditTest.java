package com.welvitix.workspace.sequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Test;

import com.commonplatform.chemistry.Beautifier;
import com.commonplatform.dataio.MoleculeIO;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Cmu;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.PeriodicTable;
import com.welvitix.chemicalsample.Residue;
import com.welvitix.chemicalsample.ResiduesDB;
import com.welvitix.chemicalsample.SecondaryStructureType;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.SequenceInterface;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * Residues of the repository are inserted at the sequence cursor as the sequence window
 * does, joined into one chain, and one is then found and replaced as the find-and-replace dialog
 * does.
 */
public class SequenceEditTest {

	private static final String REPOSITORY = new File("install/Repository.zip").getAbsolutePath();

	private static ChemicalSample residue(String code3) {
		return MoleculeIO.readFragment(REPOSITORY, "Repository/" + ResiduesDB.getResidueBy3Code(code3).getRepositoryFileName());
	}

	@Test
	public void insertFindAndReplaceResidues() {
		double[] backbone = { Math.toRadians(-60), Math.toRadians(-45), Math.PI };
		ChemicalSample cs = new ChemicalSample();
		assertTrue(SequenceInterface.insertResidue2Groups(residue("ALA"), cs, 0, backbone, Residue.ResidueType.AMINO_ACID));
		String[] next = { "GLY", "ALA" };
		for (int i = 0; i < next.length; i++) {
			// the cursor stands after the last residue
			SequenceInterface.insertResidue2Groups(residue(next[i]), cs, i + 1, backbone, Residue.ResidueType.AMINO_ACID);
			cs.refreshSequenceInterface();
		}
		SequenceInterface sequence = cs.fetchSequence();
		assertEquals("AGA", sequence.getSeqString());
		int molecules = cs.getGroups().size();
		assertTrue("one chain: peptide bonds join the residues", cs.getBondsTable().size() > 0 && molecules >= 3);
		assertNotNull(cs.getBondsTable().getBondBetween(
				cs.getGroups().getResidueAtombyName(cs.getGroups().getGroupAtoms(sequence.get(0).getGroupPartRef()), "C"),
				cs.getGroups().getResidueAtombyName(cs.getGroups().getGroupAtoms(sequence.get(1).getGroupPartRef()), "N")));
		// the joined N keeps CA, H and the peptide C (its extra N-terminal H2 is dropped)
		assertEquals(3, cs.getAtomsTable().getBondedAtoms(cs.getGroups().getResidueAtombyName(
				cs.getGroups().getGroupAtoms(sequence.get(1).getGroupPartRef()), "N")).length);

		// the ribbon's phi (radians) is the phi of the inserted residue
		assertEquals(-60, Math.toDegrees(cs.getGroups().adjustResidueDihedrals(sequence.get(0).getGroupPartRef(),
				sequence.get(1).getGroupPartRef(), null, 0, 0, true, false)), 1e-3);

		// break the chain between the first two residues, then connect it again, as the Edit
		// menu's break and connect chain actions do
		cs.getGroups().breakChain(sequence.get(1).getGroupPartRef(), sequence.get(0).getGroupPartRef());
		cs.refreshSequenceInterface();
		sequence = cs.fetchSequence();
		assertEquals(null, sequence.getResidue(sequence.get(0).getGroupPartRef()).getNext());
		cs.getGroups().connectAminoAcidChains(sequence.get(0).getGroupPartRef(), findResidue(sequence, 'G'));
		cs.refreshSequenceInterface();
		sequence = cs.fetchSequence();
		assertEquals("AGA", sequence.getSeqString());

		int after = MoleculeIO.replaceSequence(sequence, "G", 0, "S", REPOSITORY);
		assertEquals(2, after);
		assertEquals("ASA", cs.fetchSequence().getSeqString());

		// a residue inserted between two others stands between them, joined on both sides
		SequenceInterface.insertResidue2Groups(residue("GLY"), cs, 1, backbone, Residue.ResidueType.AMINO_ACID);
		cs.refreshSequenceInterface();
		sequence = cs.fetchSequence();
		assertEquals("AGSA", sequence.getSeqString());
		com.welvitix.chemicalsample.Groups groups = cs.getGroups();
		// inserted, replaced and moved-up residues are named by the numbers the window shows
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < sequence.size(); i++) {
			names.append(groups.getGroupName(sequence.get(i).getGroupPartRef())).append(' ');
		}
		assertEquals("ALA1 GLY2 SER3 ALA4 ", names.toString());
		for (int i = 0; i < 3; i++) {
			assertEquals(sequence.get(i + 1), sequence.get(i).getNext());
			// every peptide bond, the two new ones too, has its usual length
			double[] c = cs.getAtomsTable().getAtomXYZ(groups.getResidueAtombyName(groups.getGroupAtoms(sequence.get(i).getGroupPartRef()), "C"));
			double[] n = cs.getAtomsTable().getAtomXYZ(groups.getResidueAtombyName(groups.getGroupAtoms(sequence.get(i + 1).getGroupPartRef()), "N"));
			assertEquals(1.33, Math.sqrt(Math.pow(c[0] - n[0], 2) + Math.pow(c[1] - n[1], 2) + Math.pow(c[2] - n[2], 2)), 0.05);
			// and the angles at its C and N are near 120 degrees
			PartRef[] joint = { groups.getResidueAtombyName(groups.getGroupAtoms(sequence.get(i).getGroupPartRef()), "CA"),
					groups.getResidueAtombyName(groups.getGroupAtoms(sequence.get(i).getGroupPartRef()), "C"),
					groups.getResidueAtombyName(groups.getGroupAtoms(sequence.get(i + 1).getGroupPartRef()), "N"),
					groups.getResidueAtombyName(groups.getGroupAtoms(sequence.get(i + 1).getGroupPartRef()), "CA") };
			assertEquals(119, Math.toDegrees(cs.measureAngle(joint[0], joint[1], joint[2])), 6);
			assertEquals(122, Math.toDegrees(cs.measureAngle(joint[1], joint[2], joint[3])), 6);
		}
	}

	/**
	 * A replacing residue is laid on the backbone of the one it replaces and an
	 * inserted one goes where the chain's next residue goes, turned, the rest of the chain
	 * following rigidly, so no two atoms that are not bonded come closer than 1.5 A.
	 */
	@Test
	public void newResiduesContinueTheChainWithoutClashes() {
		// the startup project's extended Ala-Gly-Ser (joints 1.385 A), G replaced by T
		ChemicalSample ags = MoleculeIO.createChemicalSample(new File("install/StartupProject/Ala-Gly-Ser.csf").getAbsolutePath());
		ags.refreshSequenceInterface();
		MoleculeIO.replaceSequence(ags.fetchSequence(), "G", 0, "T", REPOSITORY);
		assertSane(ags, "ALA1 THR2 SER3 ", 1.385);
		// Gly-Ala-Ser-Val built as a beta strand, S replaced by T
		double[] sheet = { Math.toRadians(-139), Math.toRadians(135), Math.PI };
		ChemicalSample cs = new ChemicalSample();
		String[] codes = { "GLY", "ALA", "SER", "VAL" };
		for (int i = 0; i < codes.length; i++) {
			SequenceInterface.insertResidue2Groups(residue(codes[i]), cs, i, sheet, Residue.ResidueType.AMINO_ACID);
		}
		MoleculeIO.replaceSequence(cs.fetchSequence(), "S", 0, "T", REPOSITORY);
		assertSane(cs, "GLY1 ALA2 THR3 VAL4 ", 1.33);
		// PHE and LEU inserted after GLY1 and CYS at the chain's start, with helix angles
		double[] helix = { Math.toRadians(-57), Math.toRadians(-47), Math.PI };
		String[] inserted = { "PHE", "LEU", "CYS" };
		int[] at = { 1, 2, 0 };
		for (int i = 0; i < 3; i++) {
			SequenceInterface.insertResidue2Groups(residue(inserted[i]), cs, at[i], helix, Residue.ResidueType.AMINO_ACID);
		}
		assertSane(cs, "CYS0 GLY1 PHE2 LEU3 ALA4 THR5 VAL6 ", 1.33);
		// PRO (its ring holds phi) and VAL (branched) inserted into a strand at phi = psi = 180
		double[] extended = { Math.PI, Math.PI, Math.PI };
		ChemicalSample strand = new ChemicalSample();
		String[] chain = { "GLY", "ALA", "SER", "PRO", "VAL" };
		int[] into = { 0, 1, 2, 1, 3 };
		for (int i = 0; i < chain.length; i++) {
			SequenceInterface.insertResidue2Groups(residue(chain[i]), strand, into[i], extended, Residue.ResidueType.AMINO_ACID);
			strand.refreshSequenceInterface();
		}
		assertSane(strand, "GLY1 PRO2 ALA3 VAL4 SER5 ", 1.33);
		MoleculeIO.replaceSequence(strand.fetchSequence(), "A", 0, "P", REPOSITORY);
		assertSane(strand, "GLY1 PRO2 PRO3 VAL4 SER5 ", 1.33);
	}

	/**
	 * Ser-Ala-Ser numbered 21-23 from a PDB file (OXT after O), valence filled. Find Next, as
	 * the find dialog counts (from 0, each search after the last match), finds residue 1, then 3,
	 * then none; Replace of that S by T, then the dialog's valence clean-up, leaves the chain's end
	 * a carboxyl (THR23's C bonded to CA, O and OXT with its H); Renumber Residues names the
	 * residues by their new numbers.
	 */
	@Test
	public void findReplaceAtTheChainEndAndRenumber() throws Exception {
		File pdb = File.createTempFile("sas", ".pdb");
		pdb.deleteOnExit();
		java.nio.file.Files.write(pdb.toPath(), java.util.Arrays.asList("SEQRES   1 A    3  SER ALA SER",
				"ATOM      1  N   SER A  21       0.000   0.000   0.000  1.00  0.00           N",
				"ATOM      2  CA  SER A  21       1.458   0.000   0.000  1.00  0.00           C",
				"ATOM      3  C   SER A  21       2.009   0.711  -1.231  1.00  0.00           C",
				"ATOM      4  O   SER A  21       1.600   0.422  -2.356  1.00  0.00           O",
				"ATOM      5  CB  SER A  21       1.994  -1.432   0.063  1.00  0.00           C",
				"ATOM      6  OG  SER A  21       1.552  -2.088   1.238  1.00  0.00           O",
				"ATOM      7  N   ALA A  22       2.936   1.637  -1.008  1.00  0.00           N",
				"ATOM      8  CA  ALA A  22       3.545   2.390  -2.098  1.00  0.00           C",
				"ATOM      9  C   ALA A  22       5.054   2.174  -2.143  1.00  0.00           C",
				"ATOM     10  O   ALA A  22       5.734   2.305  -1.125  1.00  0.00           O",
				"ATOM     11  CB  ALA A  22       3.232   3.881  -1.959  1.00  0.00           C",
				"ATOM     12  N   SER A  23       5.565   1.845  -3.324  1.00  0.00           N",
				"ATOM     13  CA  SER A  23       6.993   1.611  -3.503  1.00  0.00           C",
				"ATOM     14  C   SER A  23       7.587   2.578  -4.521  1.00  0.00           C",
				"ATOM     15  O   SER A  23       7.057   2.730  -5.621  1.00  0.00           O",
				"ATOM     16  OXT SER A  23       8.622   3.193  -4.183  1.00  0.00           O",
				"ATOM     17  CB  SER A  23       7.249   0.167  -3.940  1.00  0.00           C",
				"ATOM     18  OG  SER A  23       6.769  -0.749  -2.971  1.00  0.00           O", "END"));
		ChemicalSample cs = MoleculeIO.createChemicalSample(pdb.getPath());
		Beautifier.beautifyValence(cs, false);
		SequenceInterface sequence = cs.fetchSequence();
		int lastFound = sequence.find("S", 0 + 1);
		assertEquals(1, lastFound);
		lastFound = sequence.find("S", lastFound + 1);
		assertEquals(3, lastFound);
		assertEquals(-1, sequence.find("S", lastFound + 1));
		assertEquals(3, MoleculeIO.replaceSequence(sequence, "S", lastFound, "T", REPOSITORY));
		Beautifier.beautifyValence(cs, false);
		sequence = cs.fetchSequence();
		assertEquals("SAT", sequence.getSeqString());
		Groups groups = cs.getGroups();
		Atoms atoms = cs.getAtomsTable();
		PartRef c = groups.getResidueAtombyName(groups.getGroupAtoms(sequence.get(2).getGroupPartRef()), "C");
		java.util.List<String> bonded = new java.util.ArrayList<>();
		for (PartRef a : atoms.getBondedAtoms(c)) {
			bonded.add(atoms.getAtomName(a).trim() + (atoms.getBondedAtoms(a).length > 1 ? "H" : ""));
		}
		java.util.Collections.sort(bonded);
		assertEquals("[CAH, O, OXTH]", bonded.toString());
		int hydrogens = 0;
		for (int i = 0; i < atoms.size(); i++) {
			hydrogens += atoms.getAtomicNumber(i) == 1 ? 1 : 0;
		}
		// Ser-Ala-Thr: C10H19N3O6
		assertEquals(19, hydrogens);
		sequence.reorderPDBNumbers();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			names.append(groups.getGroupName(cs.fetchSequence().get(i).getGroupPartRef())).append(' ');
		}
		assertEquals("SER1 ALA2 THR3 ", names.toString());
	}

	/**
	 * The startup project's Ala-Gly-Ser with an N-terminal NH3+ (+1 on N, valence filled, as
	 * the protein clean-up leaves it); its first residue replaced by THR, SER, PRO and ALA, as the
	 * sequence window replaces, keeps the +1 on N with three hydrogens 1.0 A from it (the
	 * proline two).
	 */
	@Test
	public void replacingTheFirstResidueKeepsTheAmmonium() {
		ChemicalSample cs = alaGlySerAmmonium();
		Groups groups = cs.getGroups();
		Atoms atoms = cs.getAtomsTable();
		for (String step : new String[] { "AT3", "TS3", "SP2", "PA3" }) {
			MoleculeIO.replaceSequence(cs.fetchSequence(), step.substring(0, 1), 1, step.substring(1, 2), REPOSITORY);
			PartRef n = groups.getResidueAtombyName(groups.getGroupAtoms(cs.fetchSequence().get(0).getGroupPartRef()), "N");
			assertEquals(step, 1, atoms.getFormalCharge(n));
			int hydrogens = 0;
			for (PartRef h : atoms.getBondedAtoms(n)) {
				if (atoms.getAtomicNumber(h) == 1) {
					hydrogens++;
					assertEquals(1.02, Cmu.pDist(atoms.getAtomXYZ(n), atoms.getAtomXYZ(h)), 0.05);
				}
			}
			assertEquals(step, step.charAt(2) - '0', hydrogens);
		}
		assertSane(cs, "ALA1 GLY2 SER3 ", 1.385);
	}

	/**
	 * GLY typed before the first residue of Ala-Gly-Ser with its NH3+ (as the clean-up leaves
	 * it) takes the NH3+: the new N +1 with three hydrogens, ALA's N a neutral amide N-H, the
	 * formula Gly-Ala-Gly-Ser's, C10H19N4O5 (ALA's N kept +1 and GLY's N two hydrogens).
	 */
	@Test
	public void insertingBeforeTheFirstResidueMovesTheAmmonium() {
		ChemicalSample cs = alaGlySerAmmonium();
		Groups groups = cs.getGroups();
		Atoms atoms = cs.getAtomsTable();
		int before = atoms.size();
		SequenceInterface.insertResidue2Groups(residue("GLY"), cs, 0, new double[] { Math.PI, Math.PI, Math.PI },
				Residue.ResidueType.AMINO_ACID);
		String found = "";
		for (int i = 0; i < 2; i++) {
			PartRef n = groups.getResidueAtombyName(groups.getGroupAtoms(cs.fetchSequence().get(i).getGroupPartRef()), "N");
			found += groups.getGroupName(cs.fetchSequence().get(i).getGroupPartRef()) + " " + atoms.getFormalCharge(n) + "/";
			for (PartRef h : atoms.getBondedAtoms(n)) {
				found += atoms.getAtomicNumber(h) == 1 ? "H" : "";
			}
		}
		assertEquals("GLY0 1/HHHALA1 0/H", found);
		assertEquals(before + 7, atoms.size());
	}

	/**
	 * Two residues selected together (the clean-up leaves all selected) and replaced at once
	 * stay one chain: the second is joined to the first one's replacement.
	 */
	@Test
	public void replacingTwoSelectedResiduesKeepsTheChain() {
		ChemicalSample cs = MoleculeIO.createChemicalSample(new File("install/StartupProject/Ala-Gly-Ser.csf").getAbsolutePath());
		SequenceInterface sequence = cs.fetchSequence();
		cs.clearAllSelectionFlag(SelFlag.USELECT);
		cs.selectPartRef(sequence.get(0).getGroupPartRef());
		cs.selectPartRef(sequence.get(1).getGroupPartRef());
		sequence.replaceSelected(residue("VAL"));
		assertSane(cs, "VAL1 VAL2 SER3 ", 1.385);
	}

	/**
	 * A break typed between GLY and SER of Ala-Gly-Ser keeps its mark when the sequence is
	 * rebuilt; GLY then deleted as the sequence window deletes a residue (its atoms selected and
	 * deleted) leaves the sequence the window and its cursor keep (it stayed, and Backspace went
	 * on working on it), a break mark standing where the chain is broken (none was left to delete).
	 */
	@Test
	public void deletedResidueLeavesTheSequence() {
		ChemicalSample cs = MoleculeIO.createChemicalSample(new File("install/StartupProject/Ala-Gly-Ser.csf").getAbsolutePath());
		SequenceInterface sequence = cs.fetchSequence();
		sequence.insertBreak('*', 2);
		cs.refreshSequenceInterface();
		assertEquals("AG*S", cs.fetchSequence().getSeqString());
		cs.emptySelection();
		cs.getGroups().selectObjectsInGroup(sequence.get(1).getGroupPartRef(), SelFlag.USELECT, SelFlag.USELECT);
		cs.deleteSelectedObjects(SelFlag.USELECT);
		assertEquals("A*S", sequence.getSeqString());
		assertEquals(null, sequence.get(0).getNext());
	}

	/**
	 * The structure row shows a residue of a parallel sheet as E when the sheet goes on, and a
	 * lone one as a bridge, B.
	 */
	@Test
	public void parallelSheetResiduesHaveTheirCode() {
		SequenceTableModel model = new SequenceTableModel(null, null);
		NameID par = SecondaryStructureType.SS_SHEET_PAR;
		model.getSSCode(SecondaryStructureType.SS_OTHER, null);
		assertEquals("E", model.getSSCode(par, par));
		model.getSSCode(SecondaryStructureType.SS_OTHER, null);
		assertEquals("B", model.getSSCode(par, null));
	}

	/** Residue names in order, every peptide bond near its length, no contact under 1.5 A. */
	/** The startup project's Ala-Gly-Ser with an N-terminal NH3+, as the protein clean-up leaves it. */
	private static ChemicalSample alaGlySerAmmonium() {
		ChemicalSample cs = MoleculeIO.createChemicalSample(new File("install/StartupProject/Ala-Gly-Ser.csf").getAbsolutePath());
		Groups groups = cs.getGroups();
		cs.getAtomsTable().setAtomCharge(groups.getResidueAtombyName(groups.getGroupAtoms(groups.getPartRef(0)), "N"), 1);
		Beautifier.beautifyValence(cs, false);
		cs.refreshSequenceInterface();
		return cs;
	}

	private static void assertSane(ChemicalSample cs, String names, double joint) {
		SequenceInterface sequence = cs.fetchSequence();
		Groups groups = cs.getGroups();
		Atoms atoms = cs.getAtomsTable();
		StringBuilder found = new StringBuilder();
		for (int i = 0; i < sequence.size(); i++) {
			PartRef r = sequence.get(i).getGroupPartRef();
			found.append(groups.getGroupName(r)).append(' ');
			if (i > 0) {
				PartRef c = groups.getResidueAtombyName(groups.getGroupAtoms(sequence.get(i - 1).getGroupPartRef()), "C");
				PartRef n = groups.getResidueAtombyName(groups.getGroupAtoms(r), "N");
				assertNotNull(cs.getBondsTable().getBondBetween(c, n));
				assertEquals(joint, Cmu.pDist(atoms.getAtomXYZ(c), atoms.getAtomXYZ(n)), 0.015);
			}
		}
		assertEquals(names, found.toString());
		for (int i = 0; i < atoms.size(); i++) {
			for (int j = i + 1; j < atoms.size(); j++) {
				if (cs.getBondsTable().getBondBetween(atoms.getPartRef(i), atoms.getPartRef(j)) == null) {
					assertTrue(names + atoms.getAtomName(atoms.getPartRef(i)) + "/" + atoms.getAtomName(atoms.getPartRef(j)),
							Cmu.pDist(atoms.getAtomXYZ(i), atoms.getAtomXYZ(j)) >= 1.5);
				}
			}
		}
	}

	/**
	 * The residue repository: every atom is of the element its name begins
	 * with (SG of CYS and SD of MET are sulphur, bonded at 1.81 A), every amino acid is L (HIS,
	 * PHE and TYR were D) and no bond of one is longer than 1.6 A but to S (PRO's N-CA and CA-CB,
	 * the rings of HIS, PHE and TYR were 1.8-2.14 A); every nucleotide has its D sugar (C4' R)
	 * and bonds of 0.9-1.65 A (C4'-O4' was 2.14 A, the pyrimidines' C4-N3 1.84 A) and no two atoms
	 * not bonded closer than 1.5 A (OP2 lay on O5').
	 */
	@Test
	public void repositoryResiduesHaveTheirElementsAndHandedness() throws Exception {
		try (ZipFile zip = new ZipFile(REPOSITORY)) {
			for (ZipEntry e : java.util.Collections.list(zip.entries())) {
				ChemicalSample r = MoleculeIO.readFragment(REPOSITORY, e.getName());
				Atoms atoms = r.getAtomsTable();
				PartRef[] all = r.getGroups().getGroupAtoms(r.getGroups().getPartRef(0));
				boolean aminoAcid = r.getGroups().getResidueAtombyName(all, "CA") != null;
				for (int i = 0; i < atoms.size(); i++) {
					String name = atoms.getAtomName(atoms.getPartRef(i)).trim();
					String symbol = PeriodicTable.getElementSymbol(atoms.getAtomicNumber(i));
					assertEquals(e.getName() + " " + name, name.substring(0, 1), symbol);
					for (PartRef b : atoms.getBondedAtoms(atoms.getPartRef(i))) {
						double d = Cmu.pDist(atoms.getAtomXYZ(i), atoms.getAtomXYZ(b));
						if ("S".equals(symbol)) {
							assertEquals(atoms.getAtomicNumber(b) == 1 ? 1.34 : 1.81, d, 0.01);
						} else if (atoms.getAtomicNumber(b) != 16) {
							assertTrue(e.getName() + " " + name + " " + d, d < (aminoAcid ? 1.6 : 1.65) && d > 0.9);
						}
					}
					for (int j = 0; j < i && !aminoAcid; j++) {
						assertTrue(e.getName() + " " + name + " " + atoms.getAtomName(atoms.getPartRef(j)),
								r.getBondsTable().getBondBetween(atoms.getPartRef(i), atoms.getPartRef(j)) != null
										|| Cmu.pDist(atoms.getAtomXYZ(i), atoms.getAtomXYZ(j)) >= 1.5);
					}
				}
				double[][] x = new double[4][];
				String[] backbone = aminoAcid ? new String[] { "N", "CA", "C", "CB" } : new String[] { "O4'", "C4'", "C5'", "C3'" };
				for (int k = 0; k < 4; k++) {
					PartRef a = r.getGroups().getResidueAtombyName(all, backbone[k]);
					x[k] = a == null ? null : atoms.getAtomXYZ(a);
				}
				if (x[3] != null) {
					double[][] v = new double[3][3];
					for (int k = 0; k < 3; k++) {
						Cmu.vSub(x[k == 1 ? 2 : k == 2 ? 3 : 0], x[1], v[k]);
					}
					double[] cross = new double[3];
					Cmu.vCross(v[1], v[2], cross);
					assertTrue(e.getName() + (aminoAcid ? " is L" : " is D"), Cmu.aDot(v[0], cross) > 0);
				}
			}
		}
	}

	private static com.welvitix.chemicalsample.datadictionary.PartRef findResidue(SequenceInterface sequence, char code) {
		for (int i = 0; i < sequence.size(); i++) {
			if (sequence.get(i).isRealResidue() && sequence.get(i).getAACodeAsChar() == code) {
				return sequence.get(i).getGroupPartRef();
			}
		}
		return null;
	}
}
