package com.welvitix.chemicalsample.bz;

import java.io.Serializable;
import java.util.Locale;

/**
 * A high-symmetry point of a Brillouin zone: its label as Quantum ESPRESSO writes it (Greek
 * letters as "g" and the Latin letter, e.g. "gG" for Gamma) and its coordinates in units of the
 * reciprocal lattice vectors of the cell (crystal coordinates).
 */
public class HighSymmetryPoint implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String m_qeCode;
	private final double[] m_coordinates;

	/**
	 * @param qeCode the label as Quantum ESPRESSO writes it
	 * @param k1 coordinate along b1
	 * @param k2 coordinate along b2
	 * @param k3 coordinate along b3
	 */
	public HighSymmetryPoint(String qeCode, double k1, double k2, double k3) {
		m_qeCode = qeCode;
		m_coordinates = new double[] { k1, k2, k3 };
	}

	/** @return the label as Quantum ESPRESSO writes it, e.g. "gG" or "X" */
	public String getQECode() {
		return m_qeCode;
	}

	/** @return the crystal coordinates (a copy) */
	public double[] getCoordinates() {
		return m_coordinates.clone();
	}

	/**
	 * Turns a Quantum ESPRESSO label into the label shown: "g" plus a Latin letter becomes the
	 * Greek letter ("gG" is Gamma, "gS" Sigma, "gD" Delta, "gL" Lambda...); other labels stay.
	 * @param qeLabel the label as Quantum ESPRESSO writes it
	 * @return the label shown
	 */
	public static String getCode(String qeLabel) {
		if (qeLabel == null || qeLabel.length() < 2 || qeLabel.charAt(0) != 'g') {
			return qeLabel;
		}
		String greek;
		switch (qeLabel.charAt(1)) {
		case 'G':
			greek = "\u0393";
			break;
		case 'D':
			greek = "\u0394";
			break;
		case 'L':
			greek = "\u039B";
			break;
		case 'S':
			greek = "\u03A3";
			break;
		case 'P':
			greek = "\u03A0";
			break;
		case 'X':
			greek = "\u039E";
			break;
		default:
			return qeLabel;
		}
		return greek + qeLabel.substring(2);
	}

	@Override
	public String toString() {
		return String.format(Locale.US, "%s (%.4f, %.4f, %.4f)", getCode(m_qeCode), m_coordinates[0], m_coordinates[1], m_coordinates[2]);
	}
}
