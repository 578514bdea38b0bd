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
	/** Simple monoclinic (any unique axis; the points follow the cell's setting). */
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
			if (MonoclinicSetting.of(box(box)) == null) {
				throw new IllegalArgumentException("A monoclinic cell needs exactly one angle other than 90 degrees");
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

	/**
	 * How a monoclinic cell maps onto the standard setting of the zone (unique axis a', b' not
	 * longer than c', unique angle below 90 degrees): standard axis i is the cell's axis
	 * {@link #axis}[i], reversed where {@link #sign}[i] is -1.
	 */
	static final class MonoclinicSetting {
		/** The cell's axis of each standard axis. */
		final int[] axis = new int[3];
		/** The direction of each standard axis (1 or -1). */
		final int[] sign = { 1, 1, 1 };
		/** The unique angle of the standard setting (degrees, below 90). */
		final double alpha;
		/** The length of b'. */
		final double b;
		/** The length of c'. */
		final double c;

		private MonoclinicSetting(int unique, double[] lengths, double angle) {
			int j = (unique + 1) % 3;
			int k = (unique + 2) % 3;
			if (lengths[j] > lengths[k]) {
				int t = j;
				j = k;
				k = t;
			}
			axis[0] = unique;
			axis[1] = j;
			axis[2] = k;
			if (angle > 90.0) {
				sign[2] = -1;
				angle = 180.0 - angle;
			}
			alpha = angle;
			b = lengths[j];
			c = lengths[k];
		}

		/**
		 * @param box a cell
		 * @return its setting, or null when the cell has not exactly one angle other than 90
		 */
		static MonoclinicSetting of(MDBox box) {
			double[] angles = { box.getAlpha(), box.getBeta(), box.getGamma() };
			int unique = -1;
			for (int i = 0; i < 3; i++) {
				if (Math.abs(angles[i] - 90.0) > 0.05) {
					if (unique >= 0) {
						return null;
					}
					unique = i;
				}
			}
			return unique < 0 ? null : new MonoclinicSetting(unique, new double[] { box.getA(), box.getB(), box.getC() }, angles[unique]);
		}

		/**
		 * @param k crystal coordinates in the standard setting
		 * @return the crystal coordinates in the cell
		 */
		double[] toCell(double... k) {
			double[] r = new double[3];
			for (int i = 0; i < 3; i++) {
				r[axis[i]] = sign[i] * k[i];
			}
			return r;
		}
	}
}
