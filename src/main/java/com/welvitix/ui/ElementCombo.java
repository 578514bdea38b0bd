package com.welvitix.ui;

import com.welvitix.chemicalsample.ElementChoice;
import com.welvitix.chemicalsample.PeriodicTable;
import com.welvitix.dialog.PeriodicTableDialog;

import java.awt.Window;
import java.awt.event.ItemEvent;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

/**
 * A combo box of chemical elements: a short list of common elements followed by a
 * "periodic table" entry that opens the {@link PeriodicTableDialog}. An element picked there
 * joins the list (before the periodic table entry) and becomes selected; a cancelled pick
 * restores the previous selection.
 */
public class ElementCombo extends JComboBox<ElementChoice> {

	private static final long serialVersionUID = 1L;

	/** Atomic number of the periodic table entry. */
	public static final int PERIODIC_TABLE = -1;

	/** The elements listed by default: H, C, N, O, F, P, S, Cl, Br, I. */
	private static final int[] DEFAULT_ELEMENTS = { 1, 6, 7, 8, 9, 15, 16, 17, 35, 53, PERIODIC_TABLE };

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
	 * Creates the combo with the given atomic numbers; -1 stands for the periodic table entry.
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
			} else if (choice.getAtomicNumber() >= 0) {
				m_lastElement = choice;
			}
		});
	}

	private static int[] withBead(int[] elements) {
		int[] result = new int[elements.length + 1];
		System.arraycopy(elements, 0, result, 0, elements.length - 1);
		result[elements.length - 1] = PeriodicTable.KREMER_GREST_BEAD;
		result[elements.length] = elements[elements.length - 1];
		return result;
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
	 * Selects an element, adding it before the periodic table entry when it is not listed.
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

	private int periodicTableIndex() {
		for (int i = 0; i < getItemCount(); i++) {
			if (getItemAt(i).isPeriodicTable()) {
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
