package com.welvitix.chemicalsample.qe;

import java.util.HashMap;
import java.util.Map;

import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.bz.BrillouinZonePath;
import com.welvitix.chemicalsample.bz.HighSymmetryPoint;

/**
 * The standard band-structure paths through each kind of Brillouin zone (after Setyawan and
 * Curtarolo).
 */
public final class QEKPathFactory {

	private QEKPathFactory() {
	}

	/**
	 * @param bz a Brillouin zone
	 * @return its standard path as text ("gG" is Gamma)
	 */
	static String getPathText(QEBrillouinZone bz) {
		switch (bz) {
		case CUB:
			return "gG-X-M-gG-R-X|M-R";
		case FCC:
			return "gG-X-W-K-gG-L-U-W-L-K|U-X";
		case BCC:
			return "gG-H-N-gG-P-H|P-N";
		case TET:
			return "gG-X-M-gG-Z-R-A-Z|X-R|M-A";
		case ORC:
			return "gG-X-S-Y-gG-Z-U-R-T-Z|Y-T|U-X|S-R";
		case HEX:
			return "gG-M-K-gG-A-L-H-A|L-M|K-H";
		case RHL1:
			return "gG-L-B1|B-Z-gG-X|Q-F-P1-Z|L-P";
		case RHL2:
			return "gG-P-Z-Q-gG-F-P1-Q1-L-Z";
		case MCL:
			return "gG-Y-H-C-E-M1-A-X-H1|M-D-Z|Y-D";
		case TRI_A:
		case TRI_B:
			return "X-gG-Y|L-gG-Z|N-gG-M|R-gG";
		default:
			throw new IllegalArgumentException("No path for " + bz);
		}
	}

	/**
	 * @param lattice the lattice of the cell
	 * @param box the cell
	 * @return the standard path, or null for FREE and the lattices without one
	 * @throws IllegalArgumentException when the cell does not fit a supported variant
	 */
	public static BrillouinZonePath getPath(QEBravaisLattice lattice, MDBox box) {
		QEBrillouinZone bz = QEBrillouinZone.forBravaisLattice(lattice, box);
		if (bz == null) {
			return null;
		}
		Map<String, HighSymmetryPoint> points = new HashMap<>();
		for (HighSymmetryPoint p : QEPointLabels.getAvailablePoints(bz, QEPointLabelType.SC, box, lattice)) {
			points.put(p.getQECode(), p);
		}
		return new BrillouinZonePath(getPathText(bz), points);
	}
}
