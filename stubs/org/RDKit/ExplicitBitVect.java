/*
 * Stand-in for org.RDKit.ExplicitBitVect of the RDKit Java wrapper (native, not served by any
 * registry). Part of the project's RDKit replacement over CDK 2.
 */
package org.RDKit;

import java.util.BitSet;

/**
 * A fixed-length bit vector (a folded fingerprint).
 */
public class ExplicitBitVect {
	private final BitSet m_bits;
	private final int m_numBits;

	/** Creates an all-zero vector of the given length. */
	public ExplicitBitVect(long numBits) {
		if (numBits <= 0 || numBits > Integer.MAX_VALUE)
			throw new IllegalArgumentException("bad bit vector length " + numBits);
		m_numBits = (int) numBits;
		m_bits = new BitSet(m_numBits);
	}

	/** Returns the length of the vector. */
	public long getNumBits() {
		return m_numBits;
	}

	/** Returns the number of bits that are set. */
	public long getNumOnBits() {
		return m_bits.cardinality();
	}

	/** Returns bit i. */
	public boolean getBit(long i) {
		check(i);
		return m_bits.get((int) i);
	}

	/** Sets bit i; returns true if it was already set. */
	public boolean setBit(long i) {
		check(i);
		boolean was = m_bits.get((int) i);
		m_bits.set((int) i);
		return was;
	}

	/** Clears bit i; returns true if it was set. */
	public boolean unsetBit(long i) {
		check(i);
		boolean was = m_bits.get((int) i);
		m_bits.clear((int) i);
		return was;
	}

	/**
	 * Returns the bits packed in (numBits + 7) / 8 bytes: bit i is bit (i % 8) of byte i / 8.
	 */
	public byte[] toByteArray() {
		byte[] out = new byte[(m_numBits + 7) / 8];
		for (int i = m_bits.nextSetBit(0); i >= 0; i = m_bits.nextSetBit(i + 1))
			out[i >> 3] |= (byte) (1 << (i & 7));
		return out;
	}

	/** Returns the bits as a string of '0' and '1', bit 0 first. */
	public String ToBitString() {
		StringBuilder sb = new StringBuilder(m_numBits);
		for (int i = 0; i < m_numBits; i++)
			sb.append(m_bits.get(i) ? '1' : '0');
		return sb.toString();
	}

	/** Releases the vector (kept for the callers of the native wrapper; nothing to free here). */
	public void delete() {
	}

	private void check(long i) {
		if (i < 0 || i >= m_numBits)
			throw new IndexOutOfBoundsException("bit " + i + " of " + m_numBits);
	}
}
