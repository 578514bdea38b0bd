package com.welvitix.chemicalsample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.welvitix.chemicalsample.datadictionary.PartRef;

/** The sequence view built from a sample's residue groups. */
public class SequenceInterfaceTest {

	private static void residue(ChemicalSample cs, String name, String chain, int seq) {
		PartRefList atoms = new PartRefList();
		atoms.add(cs.getAtomsTable().addAtom(6, new double[] { seq, 0, 0 }, null, 0, null));
		PartRef g = cs.getGroups().groupAtoms(name + seq, GroupType.AA, atoms);
		cs.getGroups().getOrMakeProperty("PDBName").put(g, name);
		cs.getGroups().getOrMakeProperty("Chain").put(g, chain);
		cs.getGroups().getOrMakeProperty("Seqnum").put(g, Integer.toString(seq));
	}

	@Test
	public void chainsAreOrderedAndSeparated() {
		ChemicalSample cs = new ChemicalSample();
		residue(cs, "GLY", "A", 2);
		residue(cs, "ALA", "A", 1);
		residue(cs, "TRP", "B", 7);
		SequenceInterface seq = new SequenceInterface(cs);
		assertEquals("AG*W", seq.getSeqString());
		assertTrue(seq.get(2).isTerminus());
		assertTrue(seq.get(0).isFirstInChain("A"));
		assertFalse(seq.get(1).isFirstInChain("A"));
		assertFalse(seq.get(3).hasPrevious());
		assertEquals(2, seq.find("g", 0));
		seq.insertGap(1);
		assertEquals("A-G*W", seq.getSeqString());
		assertEquals(1, seq.find("AG", 0));
		seq.removeGaps();
		seq.reorderPDBNumbers();
		assertEquals(1, seq.get(3).getSequenceNumber());
		assertEquals(2, seq.getSequenceVector().getMaxPDBNum());
		// the sequence window reads the cell after the last residue: a dummy without a group
		assertTrue(seq.get(seq.size()).isTerminusOrDummy());
		assertEquals(null, seq.get(seq.size()).getGroupPartRef());
		assertEquals(null, seq.getSequenceVector().get(seq.size()));
		// a residue name without a one-letter code shows as "?"
		residue(cs, "SEP", "B", 8);
		assertEquals("AG*W?", new SequenceInterface(cs).getSeqString());
	}
}
