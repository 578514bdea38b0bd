package com.welvitix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welvitix.chemicalsample.ElementChoice;

import org.junit.Test;

/**
 * Element and charge choosers: elements not listed join the list before the special entries; an
 * unspecified charge is an empty text.
 */
public class ElementComboTest {

	@Test
	public void selectingAnElementNotListedAddsItBeforeTheSpecialEntries() {
		ElementCombo combo = new ElementCombo(null, true);
		int count = combo.getItemCount();
		assertEquals(-2, combo.getItemAt(count - 2).getAtomicNumber());
		assertTrue(combo.getItemAt(count - 1).isPeriodicTable());
		assertEquals(200, combo.getItemAt(count - 3).getAtomicNumber());

		combo.selectElement(new ElementChoice(26));
		assertEquals(count + 1, combo.getItemCount());
		assertEquals(26, combo.getSelectedElement().getAtomicNumber());
		assertEquals(combo.getItemCount() - 3, combo.getSelectedIndex());

		combo.selectElement(new ElementChoice(6));
		assertEquals(count + 1, combo.getItemCount());
		assertEquals(6, combo.getSelectedElement().getAtomicNumber());

		combo.clearElementSelection();
		assertNull(combo.getSelectedElement());
	}

	@Test
	public void chargeSpinnerKeepsChargesAsText() {
		ChargeSpinner spinner = new ChargeSpinner();
		assertEquals("", spinner.getValue());
		assertEquals("0", spinner.getNextValue());
		spinner.setValue(Integer.valueOf(2));
		assertEquals("2", spinner.getValue());
		assertEquals("3", spinner.getNextValue());
		assertEquals("1", spinner.getPreviousValue());
		spinner.setValue(null);
		assertEquals("", spinner.getValue());
		spinner.setValue(Integer.valueOf(ChargeSpinner.MAX_CHARGE));
		assertEquals(Integer.toString(ChargeSpinner.MAX_CHARGE), spinner.getNextValue());
	}
}
