package com.welvitix.chemicalsample.qe;

import com.welvitix.chemicalsample.MDBox;

/**
 * The kinds of Brillouin zone with their own high-symmetry points (after Setyawan and
 * Curtarolo); some lattices have variants that depend on the cell's shape.
 */
public enum QEBrillouinZone {
	/** Simple cubic. */
	CUB,
	/** Face-centred cubic (primitive cell). */
	FCC,
	/** Body-centred cubic (primitive cell). */
	BCC,
	/** Simple tetragonal. */
	TET,
	/** Simple orthorhombic. */
	ORC,
	/** Hexagonal. */
	HEX,
	/** Rhombohedral with alpha below 90 degrees. */
	RHL1,
	/** Rhombohedral with alpha above 90 degrees. */
	RHL2,
	/** Simple monoclinic (unique angle alpha below 90 degrees). */
	MCL,
	/** Triclinic whose reciprocal angles are all 90 degrees or more. */
	TRI_A,
	/** Triclinic whose reciprocal angles are all 90 degrees or less. */
	TRI_B;

	/**
	 * @param lattice the lattice
	 * @param box the cell (its shape picks the variant)
	 * @return the Brillouin zone, or null for FREE and the lattices without one here
	 * @throws IllegalArgumentException when the cell does not fit a supported variant
	 */
	public static QEBrillouinZone forBravaisLattice(QEBravaisLattice lattice, MDBox box) {
		if (lattice == null) {
			return null;
		}
		switch (lattice) {
		case CUBIC_P:
			return CUB;
		case CUBIC_F:
			return FCC;
		case CUBIC_I:
			return BCC;
		case TETRAGONAL_P:
			return TET;
		case ORTHORHOMBIC_P:
			return ORC;
		case HEXAGONAL:
			return HEX;
		case TRIGONAL_R:
			return box(box).getAlpha() < 90.0 ? RHL1 : RHL2;
		case MONOCLINIC_P:
			if (Math.abs(box(box).getBeta() - 90.0) > 0.05 || Math.abs(box.getGamma() - 90.0) > 0.05 || box.getAlpha() >= 90.0) {
				throw new IllegalArgumentException("Monoclinic cells are supported with beta = gamma = 90 and alpha < 90 degrees");
			}
			return MCL;
		case TRICLINIC:
			double[] k = reciprocalAngles(box(box));
			if (k[0] >= 90.0 && k[1] >= 90.0 && k[2] >= 90.0) {
				return TRI_A;
			}
			if (k[0] <= 90.0 && k[1] <= 90.0 && k[2] <= 90.0) {
				return TRI_B;
			}
			throw new IllegalArgumentException("Triclinic cells are supported when the reciprocal angles are all above or all below 90 degrees");
		default:
			return null;
		}
	}

	private static MDBox box(MDBox box) {
		if (box == null) {
			throw new IllegalArgumentException("The sample has no cell");
		}
		return box;
	}

	/**
	 * @param box a cell
	 * @return the angles (degrees) between the reciprocal vectors b2-b3, b1-b3 and b1-b2
	 */
	static double[] reciprocalAngles(MDBox box) {
		double[][] b = reciprocalVectors(box);
		return new double[] { angle(b[1], b[2]), angle(b[0], b[2]), angle(b[0], b[1]) };
	}

	/**
	 * @param box a cell
	 * @return the reciprocal vectors b1, b2, b3 (without the factor 2 pi)
	 */
	static double[][] reciprocalVectors(MDBox box) {
		double[][] h = box.getHMatrix();
		double[][] a = new double[3][3];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				a[i][j] = h[j][i];
			}
		}
		double v = dot(a[0], cross(a[1], a[2]));
		double[][] b = { cross(a[1], a[2]), cross(a[2], a[0]), cross(a[0], a[1]) };
		for (double[] r : b) {
			for (int j = 0; j < 3; j++) {
				r[j] /= v;
			}
		}
		return b;
	}

	private static double angle(double[] u, double[] w) {
		return Math.toDegrees(Math.acos(Math.max(-1.0, Math.min(1.0, dot(u, w) / Math.sqrt(dot(u, u) * dot(w, w))))));
	}

	private static double dot(double[] u, double[] w) {
		return u[0] * w[0] + u[1] * w[1] + u[2] * w[2];
	}

	private static double[] cross(double[] u, double[] w) {
		return new double[] { u[1] * w[2] - u[2] * w[1], u[2] * w[0] - u[0] * w[2], u[0] * w[1] - u[1] * w[0] };
	}
}
