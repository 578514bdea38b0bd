package com.welvitix.chemicalsample;

import java.util.ArrayList;

/**
 * The positions of a sequence in order.
 */
public class ResidueList extends ArrayList<Residue> {

	private static final long serialVersionUID = 1L;

	/**
	 * @param index a position
	 * @return the residue there, or null past either end (the sequence window's cursor may stand
	 *         after the last residue)
	 */
	@Override
	public Residue get(int index) {
		return index < 0 || index >= size() ? null : super.get(index);
	}

	/**
	 * @param r a position
	 * @return its index (by identity), -1 when absent
	 */
	public int getIndex(Residue r) {
		for (int i = 0; i < size(); i++) {
			if (get(i) == r) {
				return i;
			}
		}
		return -1;
	}

	/** @return the largest PDB sequence number of the real residues, 0 when none */
	public int getMaxPDBNum() {
		int max = 0;
		for (Residue r : this) {
			if (r.isRealResidue()) {
				max = Math.max(max, r.getSequenceNumber());
			}
		}
		return max;
	}
}
