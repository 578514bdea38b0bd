package com.welvitix.chemicalsample;

import com.welvitix.chemicalsample.datadictionary.NameID;

/**
 * The secondary-structure types of residues (stored as NameIDs in the group table's SS column)
 * and their standard backbone angles phi and psi.
 */
public final class SecondaryStructureType {

	/** Right-handed alpha helix. */
	public static final NameID SS_HELIX_RALPHA = NameID.getNameID("SS_HELIX_RALPHA");
	/** Right-handed pi helix. */
	public static final NameID SS_HELIX_RPI = NameID.getNameID("SS_HELIX_RPI");
	/** Right-handed 3-10 helix. */
	public static final NameID SS_HELIX_R310 = NameID.getNameID("SS_HELIX_R310");
	/** Left-handed alpha helix. */
	public static final NameID SS_HELIX_LALPHA = NameID.getNameID("SS_HELIX_LALPHA");
	/** Antiparallel beta sheet. */
	public static final NameID SS_SHEET_ANTI = NameID.getNameID("SS_SHEET_ANTI");
	/** Beta sheet (unspecified direction). */
	public static final NameID SS_SHEET = NameID.getNameID("SS_SHEET");
	/** Parallel beta sheet. */
	public static final NameID SS_SHEET_PAR = NameID.getNameID("SS_SHEET_PAR");
	/** Turn. */
	public static final NameID SS_TURN = NameID.getNameID("SS_TURN");
	/** Any other conformation (coil). */
	public static final NameID SS_OTHER = NameID.getNameID("SS_OTHER");

	/** Types with standard angles, in the order of the sequence ribbon's menu. */
	private static final NameID[] TYPES = { SS_HELIX_RALPHA, SS_HELIX_RPI, SS_HELIX_R310, SS_HELIX_LALPHA,
			SS_SHEET_ANTI, SS_SHEET, SS_SHEET_PAR, SS_TURN, SS_OTHER };

	/** Standard phi, psi in degrees, parallel to TYPES. */
	private static final double[][] ANGLES = { { -57.0, -47.0 }, { -57.0, -70.0 }, { -49.0, -26.0 }, { 57.0, 47.0 },
			{ -139.0, 135.0 }, { -130.0, 125.0 }, { -119.0, 113.0 }, { -60.0, 30.0 }, { 180.0, 180.0 } };

	/** Largest angular distance (degrees) at which a phi/psi pair is still given a type. */
	private static final double TOLERANCE = 20.0;

	private SecondaryStructureType() {
	}

	/**
	 * Writes the standard angles of a type, in radians.
	 * @param ssType a type; an unknown type gives the extended conformation (180, 180)
	 * @param phi receives phi in element 0
	 * @param psi receives psi in element 0
	 */
	public static void getPhiAndPsi(NameID ssType, double[] phi, double[] psi) {
		int i = indexOf(ssType);
		double[] a = ANGLES[i < 0 ? ANGLES.length - 1 : i];
		phi[0] = Math.toRadians(a[0]);
		psi[0] = Math.toRadians(a[1]);
	}

	/**
	 * @param phi phi in degrees
	 * @param psi psi in degrees
	 * @return the type whose standard angles are nearest, SS_OTHER when none is within 20 degrees
	 */
	public static NameID getSSType(double phi, double psi) {
		NameID best = SS_OTHER;
		double bestDist = TOLERANCE;
		for (int i = 0; i < TYPES.length - 1; i++) {
			double dPhi = angleDiff(phi, ANGLES[i][0]);
			double dPsi = angleDiff(psi, ANGLES[i][1]);
			double d = Math.sqrt(dPhi * dPhi + dPsi * dPsi);
			if (d <= bestDist) {
				bestDist = d;
				best = TYPES[i];
			}
		}
		return best;
	}

	/**
	 * @param ssType a type
	 * @return true for the helix types
	 */
	public static boolean isHelix(NameID ssType) {
		return ssType == SS_HELIX_RALPHA || ssType == SS_HELIX_RPI || ssType == SS_HELIX_R310 || ssType == SS_HELIX_LALPHA;
	}

	/**
	 * @param ssType a type
	 * @return true for the sheet types
	 */
	public static boolean isSheet(NameID ssType) {
		return ssType == SS_SHEET || ssType == SS_SHEET_ANTI || ssType == SS_SHEET_PAR;
	}

	private static int indexOf(NameID t) {
		for (int i = 0; i < TYPES.length; i++) {
			if (TYPES[i] == t) {
				return i;
			}
		}
		return -1;
	}

	private static double angleDiff(double a, double b) {
		double d = (a - b) % 360.0;
		if (d > 180.0) {
			d -= 360.0;
		} else if (d < -180.0) {
			d += 360.0;
		}
		return d;
	}
}
