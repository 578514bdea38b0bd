package com.welvitix.ui;

import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ElementChoice;
import com.welvitix.chemicalsample.PeriodicTable;
import com.welvitix.dialog.PeriodicTableDialog;

import java.awt.Window;
import java.awt.event.ItemEvent;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * A combo box of chemical elements: a short list of common elements followed by a "user defined"
 * entry, which asks for the symbol of a user-defined atom (atomic number 0), and a "periodic
 * table" entry that opens the {@link PeriodicTableDialog}. An element picked there joins the list
 * (before those entries) and becomes selected; a cancelled pick restores the previous selection.
 */
public class ElementCombo extends JComboBox<ElementChoice> {

	private static final long serialVersionUID = 1L;

	/** The elements listed by default: H, C, N, O, F, P, S, Cl, Br, I, then the special entries. */
	private static final int[] DEFAULT_ELEMENTS = { 1, 6, 7, 8, 9, 15, 16, 17, 35, 53, ElementChoice.USER_DEFINED,
			ElementChoice.PERIODIC_TABLE };

	/** The window that owns the periodic table dialog. */
	private final Window m_owner;

	/** The last real element selected, restored when the periodic table is cancelled. */
	private ElementChoice m_lastElement;

	/**
	 * Creates the combo with the default elements.
	 * @param owner the window that owns the periodic table dialog
	 */
	public ElementCombo(Window owner) {
		this(owner, DEFAULT_ELEMENTS);
	}

	/**
	 * Creates the combo with the default elements and, when asked, the Kremer-Grest bead.
	 * @param owner the window that owns the periodic table dialog
	 * @param withBead true to offer the bead (atomic number 200)
	 */
	public ElementCombo(Window owner, boolean withBead) {
		this(owner, withBead ? withBead(DEFAULT_ELEMENTS) : DEFAULT_ELEMENTS);
	}

	/**
	 * Creates the combo with the given atomic numbers; -1 stands for the periodic table entry and -2
	 * for the user-defined atom entry.
	 * @param owner the window that owns the periodic table dialog
	 * @param atomicNumbers the entries in order
	 */
	public ElementCombo(Window owner, int[] atomicNumbers) {
		m_owner = owner;
		for (int anum : atomicNumbers) {
			addItem(new ElementChoice(anum));
		}
		setMaximumRowCount(Math.min(getItemCount(), 15));
		setSelectedIndex(-1);
		addItemListener(e -> {
			if (e.getStateChange() != ItemEvent.SELECTED) {
				return;
			}
			final ElementChoice choice = (ElementChoice) e.getItem();
			if (choice.isPeriodicTable()) {
				SwingUtilities.invokeLater(() -> pickFromPeriodicTable());
			} else if (choice.isUserDefinedAtom()) {
				SwingUtilities.invokeLater(() -> pickUserDefinedAtom());
			} else if (choice.getAtomicNumber() >= 0) {
				m_lastElement = choice;
			}
		});
	}

	/** @return the elements with the bead inserted before the special entries */
	private static int[] withBead(int[] elements) {
		int special = 0;
		while (special < elements.length && elements[special] >= 0) {
			special++;
		}
		int[] result = new int[elements.length + 1];
		System.arraycopy(elements, 0, result, 0, special);
		result[special] = PeriodicTable.KREMER_GREST_BEAD;
		System.arraycopy(elements, special, result, special + 1, elements.length - special);
		return result;
	}

	/**
	 * Asks for the symbol of a user-defined atom and selects it, or restores the last selection.
	 */
	private void pickUserDefinedAtom() {
		ElementChoice selected = getSelectedElement();
		if (selected == null || !selected.isUserDefinedAtom()) {
			return;
		}
		String symbol = JOptionPane.showInputDialog(m_owner, text("USER_DEFINED_ATOM_SYMBOL", "Symbol of the atom:"),
				text("USER_DEFINED_ATOM", "User Defined Atom"), JOptionPane.QUESTION_MESSAGE);
		if (symbol == null || symbol.trim().isEmpty()) {
			if (m_lastElement != null) {
				selectElement(m_lastElement);
			} else {
				clearElementSelection();
			}
		} else {
			selectElement(new ElementChoice(0, symbol.trim()));
		}
	}

	/**
	 * Opens the periodic table on the last element and selects the element picked, or restores
	 * the last selection when the dialog is cancelled.
	 */
	private void pickFromPeriodicTable() {
		ElementChoice selected = getSelectedElement();
		if (selected == null || !selected.isPeriodicTable()) {
			return;
		}
		int start = m_lastElement == null ? 6 : m_lastElement.getAtomicNumber();
		PeriodicTableDialog dialog = new PeriodicTableDialog(m_owner, start);
		dialog.setLocationRelativeTo(m_owner);
		dialog.setVisible(true);
		if (dialog.isCancelled()) {
			if (m_lastElement != null) {
				selectElement(m_lastElement);
			} else {
				clearElementSelection();
			}
		} else {
			selectElement(new ElementChoice(dialog.getSelectedElement()));
		}
	}

	/**
	 * Selects an element, adding it before the special entries when it is not listed.
	 * @param choice the element
	 */
	public void selectElement(ElementChoice choice) {
		if (choice == null) {
			clearElementSelection();
			return;
		}
		int index = indexOf(choice);
		if (index < 0) {
			index = periodicTableIndex();
			if (index < 0) {
				index = getItemCount();
			}
			insertItemAt(choice, index);
		}
		setSelectedIndex(index);
	}

	private int indexOf(ElementChoice choice) {
		for (int i = 0; i < getItemCount(); i++) {
			ElementChoice item = getItemAt(i);
			if (item.getAtomicNumber() != choice.getAtomicNumber()) {
				continue;
			}
			String a = item.getSymbol();
			String b = choice.getSymbol();
			if (a == null || b == null || a.equalsIgnoreCase(b)) {
				return i;
			}
		}
		return -1;
	}

	private static String text(String key, String fallback) {
		String value = ResourceManager.getResource(key);
		return value == null || value.equals(key) ? fallback : value;
	}

	/** @return the index of the first special entry (user defined, periodic table), or -1 */
	private int periodicTableIndex() {
		for (int i = 0; i < getItemCount(); i++) {
			if (getItemAt(i).isPeriodicTable() || getItemAt(i).isUserDefinedAtom()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Shows no element (several different elements are selected in the sample).
	 */
	public void clearElementSelection() {
		setSelectedIndex(-1);
	}

	/**
	 * @return the selected entry, or null
	 */
	public ElementChoice getSelectedElement() {
		return (ElementChoice) getSelectedItem();
	}
}
