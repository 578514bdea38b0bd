package com.welvitix.chemicalsample;

/**
 * Valence of an element in a given charge state: valence electrons, the full shell (octet, or 2
 * for hydrogen and helium) and the number of bonds that fill it.
 */
public class AtomValence {

	private final int m_valenceElectrons;
	private final int m_fullValence;
	private final int m_bondValence;

	/**
	 * @param atomicNumber the element
	 * @param charge formal charge
	 */
	public AtomValence(int atomicNumber, int charge) {
		int electrons = outerElectrons(atomicNumber) - charge;
		m_valenceElectrons = Math.max(0, electrons);
		m_fullValence = atomicNumber <= 2 ? 2 : 8;
		// bonds needed to fill the shell (hydrogen 1, carbon 4, nitrogen 3, ...)
		m_bondValence = Math.max(0, m_valenceElectrons <= m_fullValence / 2 ? m_valenceElectrons : m_fullValence - m_valenceElectrons);
	}

	private static int outerElectrons(int z) {
		if (z <= 0) {
			return 0;
		}
		if (z <= 2) {
			return z;
		}
		int[] nobles = { 2, 10, 18, 36, 54, 86, 118 };
		int prev = 2;
		for (int n : nobles) {
			if (z <= n) {
				int e = z - prev;
				if (n >= 36 && e > 8) {
					// transition metals: count the electrons beyond the d block
					e = e > 10 ? e - 10 : Math.min(e, 2);
				}
				return e;
			}
			prev = n;
		}
		return 2;
	}

	/** @return the number of valence electrons */
	public int getValenceElectrons() {
		return m_valenceElectrons;
	}

	/** @return the electrons of the full valence shell: 8, or 2 for hydrogen and helium */
	public int getFullValence() {
		return m_fullValence;
	}

	/** @return the number of bonds that fill the valence shell */
	public int getBondValence() {
		return m_bondValence;
	}
}
