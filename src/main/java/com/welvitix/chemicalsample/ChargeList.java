package com.welvitix.chemicalsample;

import javax.swing.DefaultListModel;

/**
 * The van der Waals radii of one element per charge, as a list model of "charge&lt;TAB&gt;radius"
 * strings (for example "-1\t1.8").
 */
public class ChargeList extends DefaultListModel<String> {

	private static final long serialVersionUID = 1L;

	/** Creates an empty list. */
	public ChargeList() {
	}

	/** @return an independent copy of this list */
	public ChargeList copy() {
		ChargeList c = new ChargeList();
		for (int i = 0; i < getSize(); i++) {
			c.addElement(getElementAt(i));
		}
		return c;
	}

	/**
	 * @param charge a formal charge
	 * @return the radius stored for that charge, or null when none is
	 */
	public Double getRadius(int charge) {
		for (int i = 0; i < getSize(); i++) {
			String s = getElementAt(i);
			int tab = s.indexOf('\t');
			if (tab > 0) {
				try {
					if (Integer.parseInt(s.substring(0, tab).trim()) == charge) {
						return Double.parseDouble(s.substring(tab + 1).trim());
					}
				} catch (NumberFormatException e) {
					// skip malformed entries
				}
			}
		}
		return null;
	}

	/**
	 * Sets the radius for a charge, replacing an existing entry.
	 * @param charge the formal charge
	 * @param radius the radius in angstrom
	 */
	public void setRadius(int charge, double radius) {
		for (int i = 0; i < getSize(); i++) {
			String s = getElementAt(i);
			if (s.startsWith(charge + "\t")) {
				set(i, charge + "\t" + radius);
				return;
			}
		}
		addElement(charge + "\t" + radius);
	}
}
