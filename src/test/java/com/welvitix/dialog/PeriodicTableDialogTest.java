package com.welvitix.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * Every element has its own cell of the periodic table.
 */
public class PeriodicTableDialogTest {

	@Test
	public void elementsHaveDistinctCells() {
		Set<Integer> cells = new HashSet<Integer>();
		for (int anum = 1; anum <= 103; anum++) {
			int[] rc = PeriodicTableDialog.position(anum);
			assertTrue(rc[0] >= 0 && rc[0] < 10 && rc[1] >= 0 && rc[1] < 18);
			assertTrue("cell of " + anum + " taken", cells.add(rc[0] * 18 + rc[1]));
		}
		assertArrayEquals(new int[] { 0, 17 }, PeriodicTableDialog.position(2));
		assertArrayEquals(new int[] { 3, 8 }, PeriodicTableDialog.position(27));
		assertArrayEquals(new int[] { 8, 3 }, PeriodicTableDialog.position(57));
		assertArrayEquals(new int[] { 5, 3 }, PeriodicTableDialog.position(72));
	}
}
