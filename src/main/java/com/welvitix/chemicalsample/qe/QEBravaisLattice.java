package com.welvitix.chemicalsample.qe;

import com.welvitix.chemicalsample.MDBox;

/**
 * The Bravais lattices of Quantum ESPRESSO (the ibrav index of pw.x). FREE (ibrav = 0) is a
 * cell given by its vectors only.
 */
public enum QEBravaisLattice {
	/** Free cell (ibrav = 0). */
	FREE(0, "free"),
	/** Cubic P, simple cubic (ibrav = 1). */
	CUBIC_P(1, "cubic P (sc)"),
	/** Cubic F, face-centred (ibrav = 2). */
	CUBIC_F(2, "cubic F (fcc)"),
	/** Cubic I, body-centred (ibrav = 3). */
	CUBIC_I(3, "cubic I (bcc)"),
	/** Hexagonal and trigonal P (ibrav = 4). */
	HEXAGONAL(4, "hexagonal and trigonal P"),
	/** Trigonal R, rhombohedral (ibrav = 5). */
	TRIGONAL_R(5, "trigonal R, 3-fold axis c"),
	/** Tetragonal P, simple tetragonal (ibrav = 6). */
	TETRAGONAL_P(6, "tetragonal P (st)"),
	/** Tetragonal I, body-centred tetragonal (ibrav = 7). */
	TETRAGONAL_I(7, "tetragonal I (bct)"),
	/** Orthorhombic P (ibrav = 8). */
	ORTHORHOMBIC_P(8, "orthorhombic P"),
	/** Orthorhombic base-centred (ibrav = 9). */
	ORTHORHOMBIC_BASE_C(9, "orthorhombic base-centered (bco)"),
	/** Orthorhombic face-centred (ibrav = 10). */
	ORTHORHOMBIC_F(10, "orthorhombic face-centered"),
	/** Orthorhombic body-centred (ibrav = 11). */
	ORTHORHOMBIC_I(11, "orthorhombic body-centered"),
	/** Monoclinic P (ibrav = 12). */
	MONOCLINIC_P(12, "monoclinic P"),
	/** Monoclinic base-centred (ibrav = 13). */
	MONOCLINIC_BASE_C(13, "monoclinic base-centered"),
	/** Triclinic (ibrav = 14). */
	TRICLINIC(14, "triclinic");

	/** Relative tolerance of equal lengths. */
	private static final double LENGTH_TOLERANCE = 1.0E-3;
	/** Tolerance of equal angles (degrees). */
	private static final double ANGLE_TOLERANCE = 0.05;
	/** The angle between the primitive vectors of a body-centred cubic lattice (degrees). */
	static final double BCC_ANGLE = Math.toDegrees(Math.acos(-1.0 / 3.0));

	private final int m_ibrav;
	private final String m_label;

	QEBravaisLattice(int ibrav, String label) {
		m_ibrav = ibrav;
		m_label = label;
	}

	/** @return the ibrav index of pw.x */
	public int getIbrav() {
		return m_ibrav;
	}

	/** @return the lattices for which a k-path can be made (FREE first, meaning "none chosen") */
	public static QEBravaisLattice[] getKPointSupported() {
		return new QEBravaisLattice[] { FREE, CUBIC_P, CUBIC_F, CUBIC_I, HEXAGONAL, TRIGONAL_R, TETRAGONAL_P, ORTHORHOMBIC_P,
				MONOCLINIC_P, TRICLINIC };
	}

	/**
	 * Finds the lattice a cell describes from its lengths and angles: a primitive cell of a
	 * centred cubic lattice (all angles 60 or 109.47 degrees) counts as that lattice, any other
	 * cell as the primitive lattice of its shape.
	 * @param box the cell
	 * @return the lattice
	 * @throws IllegalArgumentException when the cell is missing or invalid
	 */
	public static QEBravaisLattice forMDBox(MDBox box) {
		if (box == null || !box.isBoxValid()) {
			throw new IllegalArgumentException("The sample has no valid cell");
		}
		double a = box.getA();
		double b = box.getB();
		double c = box.getC();
		double al = box.getAlpha();
		double be = box.getBeta();
		double ga = box.getGamma();
		boolean ab = same(a, b);
		boolean bc = same(b, c);
		int right = (angle(al, 90) ? 1 : 0) + (angle(be, 90) ? 1 : 0) + (angle(ga, 90) ? 1 : 0);
		if (right == 3) {
			if (ab && bc) {
				return CUBIC_P;
			}
			return ab ? TETRAGONAL_P : ORTHORHOMBIC_P;
		}
		if (ab && angle(al, 90) && angle(be, 90) && angle(ga, 120)) {
			return HEXAGONAL;
		}
		if (ab && bc && angle(al, be) && angle(be, ga)) {
			if (angle(al, 60)) {
				return CUBIC_F;
			}
			if (angle(al, BCC_ANGLE)) {
				return CUBIC_I;
			}
			return TRIGONAL_R;
		}
		return right == 2 ? MONOCLINIC_P : TRICLINIC;
	}

	private static boolean same(double x, double y) {
		return Math.abs(x - y) <= LENGTH_TOLERANCE * Math.max(Math.abs(x), Math.abs(y));
	}

	private static boolean angle(double x, double y) {
		return Math.abs(x - y) <= ANGLE_TOLERANCE;
	}

	@Override
	public String toString() {
		return m_label + " (ibrav=" + m_ibrav + ")";
	}
}
