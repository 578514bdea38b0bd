package com.welvitix.workspace.md.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The atomic scattering factors: at s = 0 the factor of a neutral atom is its number of
 * electrons, and it falls with s.
 */
public class ASFParameterTest {

	private static ASF asf(String element) {
		double[] f = ASFParameter.getFactors(element);
		return new ASF(f[0], f[2], f[4], f[6], f[1], f[3], f[5], f[7], f[8]);
	}

	@Test
	public void forwardScatteringCountsTheElectrons() {
		assertEquals(6.0, asf("C").getASF(0), 0.01);
		assertEquals(8.0, asf("O").getASF(0), 0.01);
		assertEquals(17.0, asf("CL").getASF(0), 0.02);
		assertEquals(1.0, asf("h").getASF(0), 0.01);
	}

	@Test
	public void factorFallsWithAngle() {
		assertTrue(asf("C").getASF(0.5) < asf("C").getASF(0.1));
	}

	@Test
	public void unknownElementDoesNotScatter() {
		assertEquals(0.0, asf("Xx").getASF(0), 0);
	}
}
