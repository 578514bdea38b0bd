package com.welvitix.chemicalsample.qe;

import java.util.ArrayList;
import java.util.List;

import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.bz.HighSymmetryPoint;

/**
 * The high-symmetry points of each kind of Brillouin zone, in crystal coordinates of the
 * reciprocal vectors of the cell (after Setyawan and Curtarolo). The points of the
 * rhombohedral and monoclinic zones depend on the cell's shape. Gamma is labelled "gG".
 */
public final class QEPointLabels {

	/** The label of Gamma. */
	private static final String GAMMA = "gG";

	private QEPointLabels() {
	}

	/**
	 * @param bz the Brillouin zone
	 * @param labelType the labelling convention
	 * @param box the cell (for the shape-dependent points)
	 * @param lattice the lattice of the cell
	 * @return the points, Gamma first (empty for no zone)
	 */
	public static HighSymmetryPoint[] getAvailablePoints(QEBrillouinZone bz, QEPointLabelType labelType, MDBox box,
			QEBravaisLattice lattice) {
		List<HighSymmetryPoint> p = new ArrayList<>();
		if (bz == null) {
			return new HighSymmetryPoint[0];
		}
		p.add(new HighSymmetryPoint(GAMMA, 0, 0, 0));
		switch (bz) {
		case CUB:
			add(p, "M", 0.5, 0.5, 0);
			add(p, "R", 0.5, 0.5, 0.5);
			add(p, "X", 0, 0.5, 0);
			break;
		case FCC:
			add(p, "K", 0.375, 0.375, 0.75);
			add(p, "L", 0.5, 0.5, 0.5);
			add(p, "U", 0.625, 0.25, 0.625);
			add(p, "W", 0.5, 0.25, 0.75);
			add(p, "X", 0.5, 0, 0.5);
			break;
		case BCC:
			add(p, "H", 0.5, -0.5, 0.5);
			add(p, "P", 0.25, 0.25, 0.25);
			add(p, "N", 0, 0, 0.5);
			break;
		case TET:
			add(p, "A", 0.5, 0.5, 0.5);
			add(p, "M", 0.5, 0.5, 0);
			add(p, "R", 0, 0.5, 0.5);
			add(p, "X", 0, 0.5, 0);
			add(p, "Z", 0, 0, 0.5);
			break;
		case ORC:
			add(p, "R", 0.5, 0.5, 0.5);
			add(p, "S", 0.5, 0.5, 0);
			add(p, "T", 0, 0.5, 0.5);
			add(p, "U", 0.5, 0, 0.5);
			add(p, "X", 0.5, 0, 0);
			add(p, "Y", 0, 0.5, 0);
			add(p, "Z", 0, 0, 0.5);
			break;
		case HEX:
			add(p, "A", 0, 0, 0.5);
			add(p, "H", 1.0 / 3, 1.0 / 3, 0.5);
			add(p, "K", 1.0 / 3, 1.0 / 3, 0);
			add(p, "L", 0.5, 0, 0.5);
			add(p, "M", 0.5, 0, 0);
			break;
		case RHL1: {
			double ca = Math.cos(Math.toRadians(box.getAlpha()));
			double eta = (1 + 4 * ca) / (2 + 4 * ca);
			double nu = 0.75 - eta / 2;
			add(p, "B", eta, 0.5, 1 - eta);
			add(p, "B1", 0.5, 1 - eta, eta - 1);
			add(p, "F", 0.5, 0.5, 0);
			add(p, "L", 0.5, 0, 0);
			add(p, "L1", 0, 0, -0.5);
			add(p, "P", eta, nu, nu);
			add(p, "P1", 1 - nu, 1 - nu, 1 - eta);
			add(p, "P2", nu, nu, eta - 1);
			add(p, "Q", 1 - nu, nu, 0);
			add(p, "X", nu, 0, -nu);
			add(p, "Z", 0.5, 0.5, 0.5);
			break;
		}
		case RHL2: {
			double t = Math.tan(Math.toRadians(box.getAlpha()) / 2);
			double eta = 1 / (2 * t * t);
			double nu = 0.75 - eta / 2;
			add(p, "F", 0.5, -0.5, 0);
			add(p, "L", 0.5, 0, 0);
			add(p, "P", 1 - nu, -nu, 1 - nu);
			add(p, "P1", nu, nu - 1, nu - 1);
			add(p, "Q", eta, eta, eta);
			add(p, "Q1", 1 - eta, -eta, -eta);
			add(p, "Z", 0.5, -0.5, 0.5);
			break;
		}
		case MCL: {
			QEBrillouinZone.MonoclinicSetting m = QEBrillouinZone.MonoclinicSetting.of(box);
			double al = Math.toRadians(m.alpha);
			double eta = (1 - m.b * Math.cos(al) / m.c) / (2 * Math.sin(al) * Math.sin(al));
			double nu = 0.5 - eta * m.c * Math.cos(al) / m.b;
			double[][] k = { { 0.5, 0.5, 0 }, { 0, 0.5, 0.5 }, { 0.5, 0, 0.5 }, { 0.5, 0, -0.5 }, { 0.5, 0.5, 0.5 }, { 0, eta, 1 - nu },
					{ 0, 1 - eta, nu }, { 0, eta, -nu }, { 0.5, eta, 1 - nu }, { 0.5, 1 - eta, nu }, { 0.5, eta, -nu }, { 0, 0.5, 0 },
					{ 0, 0, 0.5 }, { 0, 0, -0.5 }, { 0.5, 0, 0 } };
			String[] codes = { "A", "C", "D", "D1", "E", "H", "H1", "H2", "M", "M1", "M2", "X", "Y", "Y1", "Z" };
			for (int i = 0; i < codes.length; i++) {
				double[] c = m.toCell(k[i]);
				add(p, codes[i], c[0], c[1], c[2]);
			}
			break;
		}
		case TRI_A:
			add(p, "L", 0.5, 0.5, 0);
			add(p, "M", 0, 0.5, 0.5);
			add(p, "N", 0.5, 0, 0.5);
			add(p, "R", 0.5, 0.5, 0.5);
			add(p, "X", 0.5, 0, 0);
			add(p, "Y", 0, 0.5, 0);
			add(p, "Z", 0, 0, 0.5);
			break;
		case TRI_B:
			add(p, "L", 0.5, -0.5, 0);
			add(p, "M", 0, 0, 0.5);
			add(p, "N", -0.5, -0.5, 0.5);
			add(p, "R", 0, -0.5, 0.5);
			add(p, "X", 0, -0.5, 0);
			add(p, "Y", 0.5, 0, 0);
			add(p, "Z", -0.5, 0, 0.5);
			break;
		default:
			break;
		}
		return p.toArray(new HighSymmetryPoint[0]);
	}

	private static void add(List<HighSymmetryPoint> p, String code, double k1, double k2, double k3) {
		p.add(new HighSymmetryPoint(code, k1, k2, k3));
	}
}
