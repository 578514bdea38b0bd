package com.welvitix.workspace.sequence.actions;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The alignment of sequences: gaps go where residues are missing, and all aligned sequences
 * have the length of the alignment.
 */
public class SEQEditAlignActionTest {

	@Test
	public void pairwiseGapWhereAResidueIsMissing() {
		String[] pair = SEQEditAlignAction.align("ACDEFG", "ACEFG");
		assertEquals("ACDEFG", pair[0]);
		assertEquals("AC-EFG", pair[1]);
	}

	@Test
	public void sequencesAreMergedAroundTheFirst() {
		List<String> aligned = SEQEditAlignAction.alignToFirst(Arrays.asList("ACDEFG", "ACEFG", "ACDXEFG"));
		assertEquals(3, aligned.size());
		int length = aligned.get(0).length();
		for (String s : aligned) {
			assertEquals(length, s.length());
		}
		assertEquals("ACD-EFG", aligned.get(0));
		assertEquals("AC--EFG", aligned.get(1));
		assertEquals("ACDXEFG", aligned.get(2));
	}
}
