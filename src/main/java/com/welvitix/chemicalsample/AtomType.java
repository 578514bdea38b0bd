package com.welvitix.chemicalsample;

import java.awt.Color;

/** Atom roles for MD restrictions and polymer/dendrimer building. */
public final class AtomType {

	private AtomType() {
	}

	/** Restriction of an atom during an ME-MD run. */
	public enum MDMEAtomRestriction {
		/** Free atom. */
		NONE(Color.LIGHT_GRAY),
		/** Atom held at a temperature. */
		TEMPERATURE(Color.RED),
		/** Atom moving with a fixed velocity. */
		VELOCITY(Color.BLUE),
		/** Atom under an external force. */
		EXTERNAL_FORCE(Color.ORANGE);

		private final Color m_color;

		MDMEAtomRestriction(Color color) {
			m_color = color;
		}

		/** @return the colour that marks such atoms */
		public Color getColor() {
			return m_color;
		}

		/** @return the colour that marks fixed (coordinate-locked) atoms */
		public static Color getFixedColor() {
			return Color.MAGENTA;
		}
	}

	/** Roles of hydrogens and atoms as monomer connection points. */
	public enum MonomerType {
		/** Head of a monomer. */
		MONOMER_HEAD("H"),
		/** Tail of a monomer. */
		MONOMER_TAIL("T"),
		/** Head of a dendrimer unit. */
		DENDRIMER_HEAD("DH"),
		/** Tail of a dendrimer unit. */
		DENDRIMER_TAIL("DT"),
		/** Core connection point of a dendrimer. */
		DENDRIMER_CORE_CONNECTION_POINT("DC"),
		/** Surface connection point of a dendrimer. */
		DENDRIMER_SURFACE_CONNECTION_POINT("DS"),
		/** One of a pair of atoms joined across an infinite chain. */
		INFINITE_CHAIN_PAIR("P");

		private final String m_label;

		MonomerType(String label) {
			m_label = label;
		}

		/** @return the short label stored with the atom */
		public String getLabel() {
			return m_label;
		}

		/** @param label a stored label @return its type, or null */
		public static MonomerType forLabel(String label) {
			for (MonomerType t : values()) {
				if (t.m_label.equals(label)) {
					return t;
				}
			}
			return null;
		}
	}
}
