package com.welvitix.workspace.crosslink;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.joml.Vector3d;
import org.junit.Test;

/**
 * The facing of matched bows: an arc faces its bulge, and two arcs bulging toward each other
 * face each other (angles near 0), while turning one away gives 180 degrees.
 */
public class BowFacingUtilTest {

	@Test
	public void arcsFacingEachOther() {
		// arc A bulges toward +y, arc B (above it) bulges toward -y
		Vector3d facingA = BowFacingUtil.computeFacingVector(
				Arrays.asList(new Vector3d(-1, 0, 0), new Vector3d(0, 1, 0), new Vector3d(1, 0, 0)));
		Vector3d facingB = BowFacingUtil.computeFacingVector(
				Arrays.asList(new Vector3d(-1, 5, 0), new Vector3d(0, 4, 0), new Vector3d(1, 5, 0)));
		assertEquals(1.0, facingA.y, 1e-9);
		Vector3d midA = new Vector3d(0, 0, 0);
		Vector3d midB = new Vector3d(0, 5, 0);
		assertEquals(0.0, BowFacingUtil.getAngleA(facingA, midA, facingB, midB), 1e-6);
		assertEquals(0.0, BowFacingUtil.getAngleB(facingA, midA, facingB, midB), 1e-6);
		Vector3d away = new Vector3d(0, 1, 0);
		assertEquals(180.0, BowFacingUtil.getAngleB(facingA, midA, away, midB), 1e-6);
	}
}
