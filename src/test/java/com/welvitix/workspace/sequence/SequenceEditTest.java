package com.welvitix.workspace.sequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import com.commonplatform.dataio.MoleculeIO;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Residue;
import com.welvitix.chemicalsample.ResiduesDB;
import com.welvitix.chemicalsample.SequenceInterface;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * Job 47: residues of the repository are inserted at the sequence cursor as the sequence window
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

	private static com.welvitix.chemicalsample.datadictionary.PartRef findResidue(SequenceInterface sequence, char code) {
		for (int i = 0; i < sequence.size(); i++) {
			if (sequence.get(i).isRealResidue() && sequence.get(i).getAACodeAsChar() == code) {
				return sequence.get(i).getGroupPartRef();
			}
		}
		return null;
	}
}
