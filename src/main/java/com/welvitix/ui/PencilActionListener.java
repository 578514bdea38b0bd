package com.welvitix.ui;

import com.welvitix.chemicalsample.ElementChoice;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Selects an element in an {@link ElementCombo} when a menu item of the pencil menu is chosen.
 */
public class PencilActionListener implements ActionListener {

	private final ElementCombo m_combo;

	private final ElementChoice m_choice;

	/**
	 * @param combo the combo to change
	 * @param choice the element to select
	 */
	public PencilActionListener(ElementCombo combo, ElementChoice choice) {
		m_combo = combo;
		m_choice = choice;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		m_combo.selectElement(m_choice);
	}
}
