package com.welvitix.chemicalsample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Element lookups and standard bond lengths of the periodic table. */
public class PeriodicTableTest {

	@Test
	public void symbolLookupIsCaseInsensitiveOnlyWhenAsked() {
		assertEquals(17, PeriodicTable.getAtomicNumber("CL"));
		assertEquals(17, PeriodicTable.getAtomicNumber("cl"));
		assertEquals(17, PeriodicTable.getAtomicNumberCaseSensitive("Cl"));
		assertEquals(0, PeriodicTable.getAtomicNumberCaseSensitive("CL"));
		assertEquals(0, PeriodicTable.getAtomicNumber("Xx"));
		assertEquals("Fe", PeriodicTable.getElementSymbol(26));
		assertEquals(12.011, PeriodicTable.getAtomicWeight(6), 1e-6);
	}

	@Test
	public void multipleBondsAreShorter() {
		double single = PeriodicTable.standardBondLength(null, BondType.Single, 6, 6, null, null);
		double dbl = PeriodicTable.standardBondLength(null, BondType.Double, 6, 6, null, null);
		double triple = PeriodicTable.standardBondLength(null, BondType.Triple, 6, 6, null, null);
		assertEquals(1.52, single, 0.05);
		assertTrue(single > dbl && dbl > triple);
		assertEquals(1.07, PeriodicTable.standardBondLength(null, BondType.Single, 6, 1, null, null), 0.05);
	}

	@Test
	public void userRadiiAreCopiedAndRestored() {
		ChargeList[] saved = PeriodicTable.copyUserVDWRadii();
		double before = PeriodicTable.getVDWRadius(8, -1);
		ChargeList l = new ChargeList();
		l.addElement("0\t2.5");
		l.addElement("-1\t3.0");
		PeriodicTable.setCharges(8, l);
		PeriodicTable.setVDWRadiiFromUserList();
		assertEquals(3.0, PeriodicTable.getVDWRadius(8, -1), 1e-9);
		assertEquals(2.5, PeriodicTable.getVDWRadius(8, 2), 1e-9);
		PeriodicTable.restoreUserVDWRadii(saved);
		assertEquals(before, PeriodicTable.getVDWRadius(8, -1), 1e-9);
	}
}
