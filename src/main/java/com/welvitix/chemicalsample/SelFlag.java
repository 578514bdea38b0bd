package com.welvitix.chemicalsample;

/**
 * Selection flags kept as bits in the dflag column of every sample part. USELECT is the user's
 * selection; TSELECT1..3 are temporary working flags; NULL (no bit) stands for "every part".
 */
public enum SelFlag {
	/** No flag: operations taking it work on every part. */
	NULL(0),
	/** The user's selection. */
	USELECT(1),
	/** Temporary flag 1. */
	TSELECT1(2),
	/** Temporary flag 2. */
	TSELECT2(4),
	/** Temporary flag 3. */
	TSELECT3(8),
	/** Hidden parts (not drawn). */
	HIDDEN(16),
	/** Locked parts. */
	LOCKED(32);

	private final int m_bit;

	SelFlag(int bit) {
		m_bit = bit;
	}

	/** @return the bit of this flag in a dflag value */
	public int getSelFlag() {
		return m_bit;
	}

	/**
	 * @param bit a flag bit
	 * @return the flag of that bit, or NULL
	 */
	public static SelFlag forBit(int bit) {
		for (SelFlag f : values()) {
			if (f.m_bit == bit) {
				return f;
			}
		}
		return NULL;
	}
}
