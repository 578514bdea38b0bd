package com.welvitix.chemicalsample;

import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * The translation-vector tool of the MO-G input: one atom is marked as the origin ("000") and up
 * to three atoms as translation vectors ("Tv"); each vector runs from the origin atom to a Tv
 * atom. Marks are kept in the atom column "mog_tv" (1 Tv, 2 origin).
 */
public class MOGTranslationVector {

	/** Atom column holding the marks. */
	public static final String COLUMN = "mog_tv";
	private static final int TV = 1;
	private static final int ORIGIN = 2;
	private static final int MAX_TV = 3;

	private final ChemicalSample m_chemicalSample;
	private final PartRef m_windowRef;
	private final Atoms m_atoms;

	/**
	 * @param cs the sample
	 * @param windowRef the window the selection was made in
	 */
	public MOGTranslationVector(ChemicalSample cs, PartRef windowRef) {
		m_chemicalSample = cs;
		m_windowRef = windowRef;
		m_atoms = cs.getAtomsTable();
	}

	/** @return the number of selected atoms */
	public int getSelectedAtomCount() {
		return m_atoms.getSelectedPartRefs(SelFlag.USELECT).length;
	}

	private PartRef selected() {
		PartRef[] s = m_atoms.getSelectedPartRefs(SelFlag.USELECT);
		return s.length == 1 ? s[0] : null;
	}

	private int mark(PartRef atom) {
		return WindowView.Columns.getInt(m_atoms, COLUMN, atom, 0);
	}

	private int count(int mark) {
		int n = 0;
		for (int r = 0; r < m_atoms.size(); r++) {
			if (mark(m_atoms.getPartRef(r)) == mark) {
				n++;
			}
		}
		return n;
	}

	/** @return true when the selected atom is a translation vector */
	public boolean isTvSelected() {
		PartRef a = selected();
		return a != null && mark(a) == TV;
	}

	/** @return true when the selected atom can become a translation vector */
	public boolean isSelectionSuitableForTv() {
		PartRef a = selected();
		return a != null && mark(a) != ORIGIN && count(ORIGIN) == 1 && count(TV) < MAX_TV;
	}

	/** Marks the selected atom as the origin of the translation vectors (the previous one is cleared). */
	public void selectAs000() {
		PartRef a = selected();
		if (a == null) {
			return;
		}
		for (int r = 0; r < m_atoms.size(); r++) {
			PartRef p = m_atoms.getPartRef(r);
			if (mark(p) == ORIGIN) {
				WindowView.Columns.setInt(m_atoms, COLUMN, p, 0);
			}
		}
		WindowView.Columns.setInt(m_atoms, COLUMN, a, ORIGIN);
	}

	/** Marks the selected atom as a translation vector, named "Tv". */
	public void selectAsTv() {
		PartRef a = selected();
		if (a == null) {
			return;
		}
		WindowView.Columns.setInt(m_atoms, COLUMN, a, TV);
		m_atoms.setAtomSymbol(a, "Tv");
		m_chemicalSample.setNeedsNewVerticesAndVisibleCaches(true);
	}

	/** @return the translation vectors (Tv atom minus origin atom), empty without an origin */
	public double[][] getVectors() {
		PartRef origin = null;
		for (int r = 0; r < m_atoms.size(); r++) {
			if (mark(m_atoms.getPartRef(r)) == ORIGIN) {
				origin = m_atoms.getPartRef(r);
			}
		}
		if (origin == null) {
			return new double[0][];
		}
		double[] o = m_atoms.getAtomXYZ(origin);
		java.util.List<double[]> v = new java.util.ArrayList<>();
		for (int r = 0; r < m_atoms.size(); r++) {
			if (mark(m_atoms.getPartRef(r)) == TV) {
				double[] p = m_atoms.getAtomXYZ(r);
				v.add(new double[] { p[0] - o[0], p[1] - o[1], p[2] - o[2] });
			}
		}
		return v.toArray(new double[0][]);
	}
}
