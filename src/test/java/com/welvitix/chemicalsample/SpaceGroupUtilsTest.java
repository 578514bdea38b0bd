package com.welvitix.chemicalsample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.List;

import org.junit.Test;

/** Symmetry operations of the space-group catalogue. */
public class SpaceGroupUtilsTest {

	private static int count(String group, String descriptor) {
		SpaceGroupUtils u = SpaceGroupUtils.getInstance();
		SpaceGroupFamily f = u.findFamily(group);
		assertNotNull(group, f);
		return u.getOperations(f, descriptor).size();
	}

	@Test
	public void operationCountsIncludeCentering() {
		assertEquals(1, count("P1", ""));
		assertEquals(4, count("P2_1/c", ""));
		assertEquals(8, count("C2/c", "UNIQUE_AXIS_b"));
		assertEquals(192, count("Fm-3m", ""));
		assertEquals(32, count("I4/mmm", ""));
		assertEquals(36, count("R-3m", "HEXAGONAL_AXES"));
		assertEquals(12, count("R-3m", "RHOMBOHEDRAL_AXES"));
	}

	@Test
	public void uniqueAxisCMovesTheTwofoldToZ() {
		SpaceGroupUtils u = SpaceGroupUtils.getInstance();
		List<double[][]> ops = u.getOperations(u.findFamily("P2_1"), "UNIQUE_AXIS_c");
		assertEquals(2, ops.size());
		double[][] screw = ops.get(1);
		assertEquals(-1, screw[0][0], 0);
		assertEquals(-1, screw[1][1], 0);
		assertEquals(1, screw[2][2], 0);
		assertEquals(0.5, screw[2][3], 1e-9);
	}

	@Test
	public void catalogueHasAllGroups() {
		SpaceGroupUtils u = SpaceGroupUtils.getInstance();
		assertEquals(247, u.cpu_GetSpaceGroupNameList().size());
		assertEquals("Monoclinic", u.cpu_GetCrystalSystem(14));
		assertEquals("P2_1/c", u.cpu_GetSpecificName("P 21/c", "UNIQUE AXIS b"));
		// the crystal dialog fixes beta for "UNIQUE AXIS c" and reselects the setting a sample stores
		assertEquals("[UNIQUE AXIS b, UNIQUE AXIS c]", u.findFamily("P2_1/c").getDescriptors().toString());
		assertEquals("P2_1/c", u.cpu_GetSpecificName("P 21/c", "UNIQUE_AXIS_c"));
	}
}
