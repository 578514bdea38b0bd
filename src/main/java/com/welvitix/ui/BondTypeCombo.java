package com.welvitix.ui;

import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.LocalizedName;
import com.welvitix.chemicalsample.datadictionary.NameID;

import javax.swing.JComboBox;

/**
 * A combo box of the bond types. The items are {@link LocalizedName}s (shown in the user's language); an item can be
 * selected by its {@link NameID}. Selecting null clears the selection (a mixed selection).
 */
public class BondTypeCombo extends JComboBox<LocalizedName> {

	private static final long serialVersionUID = 1L;

	/** The names offered, in display order. */
	private static final NameID[] NAMES = { BondType.Single, BondType.Double, BondType.Triple, BondType.Quadruple, BondType.Aromatic, BondType.Partial, BondType.Coord, BondType.Weak };

	/**
	 * Creates the combo with nothing selected.
	 */
	public BondTypeCombo() {
		for (NameID name : NAMES) {
			addItem(LocalizedName.getLocalizedName(name));
		}
		setSelectedIndex(-1);
	}

	/**
	 * Selects the item of a name; an unknown name or null clears the selection.
	 * @param nameID the name
	 */
	public void setSelected(NameID nameID) {
		setSelectedItem(nameID == null ? null : LocalizedName.getLocalizedName(nameID));
	}

	/**
	 * Selects an item equal to the given one (same name), or clears the selection for null or an
	 * item that is not offered.
	 */
	@Override
	public void setSelectedItem(Object item) {
		if (item != null) {
			for (int i = 0; i < getItemCount(); i++) {
				if (getItemAt(i).equals(item)) {
					super.setSelectedItem(getItemAt(i));
					return;
				}
			}
		}
		super.setSelectedItem(null);
	}

	/**
	 * @return the name of the selected item, or null
	 */
	public NameID getSelectedNameID() {
		Object item = getSelectedItem();
		return item instanceof LocalizedName ? ((LocalizedName) item).getNameID() : null;
	}
}
