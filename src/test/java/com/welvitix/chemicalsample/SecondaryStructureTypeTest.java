package com.welvitix.chemicalsample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Secondary structure from backbone angles and map axes. */
public class SecondaryStructureTypeTest {

	@Test
	public void standardAnglesGiveTheirType() {
		double[] phi = new double[1], psi = new double[1];
		SecondaryStructureType.getPhiAndPsi(SecondaryStructureType.SS_HELIX_RALPHA, phi, psi);
		assertEquals(-57.0, Math.toDegrees(phi[0]), 1e-9);
		assertSame(SecondaryStructureType.SS_HELIX_RALPHA, SecondaryStructureType.getSSType(-60, -45));
		assertSame(SecondaryStructureType.SS_SHEET_ANTI, SecondaryStructureType.getSSType(-140, 136));
		assertSame(SecondaryStructureType.SS_OTHER, SecondaryStructureType.getSSType(100, -100));
	}

	@Test
	public void mapAxisTicks() {
		MapIndependentVariable poses = new MapIndependentVariable("Poses", "noUnit", 1.0, 10, 10, false);
		assertEquals(1.0, poses.getStepSize(), 1e-12);
		assertEquals(4.0, poses.getValueOfTick(3), 1e-12);
		assertEquals(3, poses.getTick(4.2f));
		assertEquals(9, poses.getTick(99.0));
		assertEquals(true, poses.isInteger());
	}
}
