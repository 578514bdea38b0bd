package com.welvitix.chemicalsample.subsearch;

import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * A bond of a search graph.
 */
public class Bond {

	/** Bond kinds; ANY matches every bond. */
	public enum Type {
		/** Single bond. */
		SINGLE,
		/** Double bond. */
		DOUBLE,
		/** Triple bond. */
		TRIPLE,
		/** Aromatic bond. */
		AROMATIC,
		/** Any bond. */
		ANY
	}

	/** Stereo marks of a bond. */
	public enum Stereo {
		/** No stereo information. */
		NONE,
		/** Wedge up. */
		UP,
		/** Wedge down. */
		DOWN
	}

	private final PartRef m_partRef;
	private final Atom m_atom1;
	private final Atom m_atom2;
	private Type m_type;
	private final Stereo m_stereo;

	/**
	 * @param partRef the sample bond (may be null)
	 * @param atom1 one end
	 * @param atom2 the other end
	 * @param type the kind
	 * @param stereo the stereo mark
	 */
	public Bond(PartRef partRef, Atom atom1, Atom atom2, Type type, Stereo stereo) {
		m_partRef = partRef;
		m_atom1 = atom1;
		m_atom2 = atom2;
		m_type = type == null ? Type.ANY : type;
		m_stereo = stereo == null ? Stereo.NONE : stereo;
	}

	/** @return the sample bond, or null */
	public PartRef getPartRef() {
		return m_partRef;
	}

	/** @return one end */
	public Atom getAtom1() {
		return m_atom1;
	}

	/** @return the other end */
	public Atom getAtom2() {
		return m_atom2;
	}

	/** @param a one end @return the other end, or null when a is not an end */
	public Atom getOther(Atom a) {
		return a == m_atom1 ? m_atom2 : (a == m_atom2 ? m_atom1 : null);
	}

	/** @return the kind */
	public Type getType() {
		return m_type;
	}

	/** @param type the new kind */
	public void setType(Type type) {
		m_type = type;
	}

	/** @return the stereo mark */
	public Stereo getStereo() {
		return m_stereo;
	}

	/**
	 * @param target a bond of the searched graph
	 * @return true when this query bond matches it
	 */
	boolean matches(Bond target) {
		return m_type == Type.ANY || target.m_type == Type.ANY || m_type == target.m_type;
	}
}
