/*
 * Part of the project's stand-in for the RDKit Java wrapper (see DistanceGeom): the force field
 * step of its conformer generation. CDK 2 builds a first 3D structure but has no minimiser, so
 * this class relaxes it with a small valence force field: bond lengths from covalent radii and
 * bond order, bond angles from hybridization and ring size (as 1-3 distances), planar sp2
 * centres and double bonds, and a repulsion between atoms three or more bonds apart. Rotatable
 * bonds can first be turned at random, so that each new embedding is a new conformer.
 */
package org.RDKit;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.vecmath.Point3d;

import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IRing;
import org.openscience.cdk.interfaces.IRingSet;

/**
 * Force field relaxation of a molecule's 3D coordinates (explicit hydrogens expected).
 */
final class ConformerRefiner {

	private static final double K_BOND = 100, K_ANGLE = 30, K_PLANE = 30, K_TORSION = 5, K_CONTACT = 10;

	private final IAtomContainer m_mol;
	private final int m_n;
	private final List<int[]> m_neighbours = new ArrayList<int[]>();
	/** Distance terms: atom i, atom j, ideal distance, force constant. */
	private final List<double[]> m_distances = new ArrayList<double[]>();
	/** sp2 centres with their three neighbours. */
	private final List<int[]> m_planes = new ArrayList<int[]>();
	/** Dihedrals a-b=c-d about double and aromatic bonds. */
	private final List<int[]> m_torsions = new ArrayList<int[]>();
	/** Contact terms: atom i, atom j, contact distance. */
	private final List<double[]> m_contacts = new ArrayList<double[]>();

	ConformerRefiner(IAtomContainer mol) {
		m_mol = mol;
		m_n = mol.getAtomCount();
		Cycles.markRingAtomsAndBonds(mol);
		try {
			// rings read in a Kekule form take the aromatic bond length too
			ROMol.aromaticity().apply(mol);
		} catch (Exception e) {
			// the bond orders as given
		}
		for (int i = 0; i < m_n; i++) {
			List<IAtom> nb = mol.getConnectedAtomsList(mol.getAtom(i));
			int[] idx = new int[nb.size()];
			for (int k = 0; k < idx.length; k++)
				idx[k] = mol.indexOf(nb.get(k));
			m_neighbours.add(idx);
		}
		buildTerms();
	}

	/** Single-bond covalent radius (angstrom). */
	private static double radius(IAtom a) {
		switch (a.getSymbol()) {
		case "H": return 0.33;
		case "C": return 0.76;
		case "N": return 0.71;
		case "O": return 0.66;
		case "F": return 0.64;
		case "Si": return 1.11;
		case "P": return 1.07;
		case "S": return 1.05;
		case "Cl": return 1.02;
		case "Br": return 1.20;
		case "I": return 1.39;
		case "B": return 0.84;
		default: return 1.20;
		}
	}

	/** Contact (van der Waals) radius (angstrom). */
	private static double contactRadius(IAtom a) {
		switch (a.getSymbol()) {
		case "H": return 1.1;
		case "N": return 1.55;
		case "O": return 1.52;
		case "F": return 1.47;
		default: return 1.75;
		}
	}

	private static boolean aromatic(IBond b) {
		return b.isAromatic() || b.getOrder() == IBond.Order.UNSET;
	}

	/** Ideal length of a bond from the radii and the order. */
	private static double bondLength(IBond b) {
		double r = radius(b.getBegin()) + radius(b.getEnd());
		if (aromatic(b))
			return r - 0.13;
		switch (b.getOrder()) {
		case DOUBLE: return r - 0.19;
		case TRIPLE: return r - 0.32;
		default: return r;
		}
	}

	/** Ideal angle (radians) at an atom from its bonds: linear, trigonal or tetrahedral. */
	private double hybridAngle(IAtom centre) {
		int doubles = 0, triples = 0;
		boolean arom = false;
		for (IBond b : m_mol.getConnectedBondsList(centre)) {
			if (aromatic(b))
				arom = true;
			else if (b.getOrder() == IBond.Order.DOUBLE)
				doubles++;
			else if (b.getOrder() == IBond.Order.TRIPLE)
				triples++;
		}
		if (triples > 0 || doubles >= 2)
			return Math.PI;
		if (doubles == 1 || arom)
			return Math.toRadians(120);
		return Math.toRadians(109.47);
	}

	private boolean trigonal(IAtom centre) {
		return m_mol.getConnectedBondsCount(centre) == 3 && Math.abs(hybridAngle(centre) - Math.toRadians(120)) < 1e-6;
	}

	private void buildTerms() {
		IRingSet rings = Cycles.sssr(m_mol).toRingSet();
		for (IBond b : m_mol.bonds())
			m_distances.add(new double[] { m_mol.indexOf(b.getBegin()), m_mol.indexOf(b.getEnd()), bondLength(b), K_BOND });
		for (int c = 0; c < m_n; c++) {
			int[] nb = m_neighbours.get(c);
			IAtom centre = m_mol.getAtom(c);
			for (int p = 0; p < nb.length; p++) {
				for (int q = p + 1; q < nb.length; q++) {
					IBond b1 = m_mol.getBond(centre, m_mol.getAtom(nb[p]));
					IBond b2 = m_mol.getBond(centre, m_mol.getAtom(nb[q]));
					double theta = hybridAngle(centre);
					int ring = smallestRing(rings, b1, b2);
					if (ring == 3 || ring == 4 || ring == 5)
						theta = Math.PI * (ring - 2) / ring;
					double r1 = bondLength(b1), r2 = bondLength(b2);
					double d = Math.sqrt(r1 * r1 + r2 * r2 - 2 * r1 * r2 * Math.cos(theta));
					m_distances.add(new double[] { nb[p], nb[q], d, K_ANGLE });
				}
			}
			if (trigonal(centre))
				m_planes.add(new int[] { c, nb[0], nb[1], nb[2] });
		}
		for (IBond b : m_mol.bonds()) {
			if (!(aromatic(b) || b.getOrder() == IBond.Order.DOUBLE))
				continue;
			int i = m_mol.indexOf(b.getBegin()), j = m_mol.indexOf(b.getEnd());
			for (int a : m_neighbours.get(i))
				for (int d : m_neighbours.get(j))
					if (a != j && d != i && a != d)
						m_torsions.add(new int[] { a, i, j, d });
		}
		m_topology = topologicalDistances(3);
	}

	/** Bond counts between atoms up to three (-1 beyond). */
	private int[][] m_topology;

	/** Pairs three or more bonds apart, now within 8 A, repel when closer than their contact. */
	private void findContacts(double[][] x) {
		m_contacts.clear();
		for (int i = 0; i < m_n; i++) {
			for (int j = i + 1; j < m_n; j++) {
				int t = m_topology[i][j];
				if ((t >= 0 && t < 3) || Math.abs(x[i][0] - x[j][0]) > 8 || Math.abs(x[i][1] - x[j][1]) > 8
						|| Math.abs(x[i][2] - x[j][2]) > 8)
					continue;
				double share = t == 3 ? 0.65 : 0.8;
				m_contacts.add(new double[] { i, j, share * (contactRadius(m_mol.getAtom(i)) + contactRadius(m_mol.getAtom(j))) });
			}
		}
	}

	/** Size of the smallest ring holding both bonds, 0 when none. */
	private static int smallestRing(IRingSet rings, IBond b1, IBond b2) {
		int best = 0;
		for (int r = 0; r < rings.getAtomContainerCount(); r++) {
			IRing ring = (IRing) rings.getAtomContainer(r);
			if (ring.contains(b1) && ring.contains(b2) && (best == 0 || ring.getAtomCount() < best))
				best = ring.getAtomCount();
		}
		return best;
	}

	/** Bond counts between atoms up to max (-1 beyond). */
	private int[][] topologicalDistances(int max) {
		int[][] d = new int[m_n][m_n];
		for (int s = 0; s < m_n; s++) {
			java.util.Arrays.fill(d[s], -1);
			d[s][s] = 0;
			List<Integer> front = new ArrayList<Integer>();
			front.add(s);
			for (int step = 1; step <= max && !front.isEmpty(); step++) {
				List<Integer> next = new ArrayList<Integer>();
				for (int a : front)
					for (int b : m_neighbours.get(a))
						if (d[s][b] < 0) {
							d[s][b] = step;
							next.add(b);
						}
				front = next;
			}
		}
		return d;
	}

	/** Turns each rotatable bond by a random angle (the smaller side moves). */
	void randomizeTorsions(double[][] x, Random random) {
		for (IBond b : m_mol.bonds()) {
			if (b.isInRing() || b.getOrder() != IBond.Order.SINGLE || aromatic(b))
				continue;
			int i = m_mol.indexOf(b.getBegin()), j = m_mol.indexOf(b.getEnd());
			if (m_neighbours.get(i).length < 2 || m_neighbours.get(j).length < 2)
				continue;
			boolean[] side = side(j, i);
			int count = 0;
			for (boolean s : side)
				if (s)
					count++;
			if (count > m_n / 2) {
				side = side(i, j);
				int t = i;
				i = j;
				j = t;
			}
			rotate(x, side, x[i], x[j], random.nextDouble() * 2 * Math.PI);
		}
	}

	/** Atoms reached from start without crossing the bond to the excluded atom. */
	private boolean[] side(int start, int excluded) {
		boolean[] seen = new boolean[m_n];
		seen[start] = true;
		List<Integer> stack = new ArrayList<Integer>();
		stack.add(start);
		while (!stack.isEmpty()) {
			int a = stack.remove(stack.size() - 1);
			for (int b : m_neighbours.get(a))
				if (!seen[b] && !(a == start && b == excluded)) {
					seen[b] = true;
					stack.add(b);
				}
		}
		return seen;
	}

	private static void rotate(double[][] x, boolean[] moving, double[] from, double[] to, double angle) {
		double[] k = { to[0] - from[0], to[1] - from[1], to[2] - from[2] };
		double len = Math.sqrt(k[0] * k[0] + k[1] * k[1] + k[2] * k[2]);
		if (len < 1e-9)
			return;
		for (int c = 0; c < 3; c++)
			k[c] /= len;
		double cos = Math.cos(angle), sin = Math.sin(angle);
		for (int a = 0; a < x.length; a++) {
			if (!moving[a])
				continue;
			double[] v = { x[a][0] - to[0], x[a][1] - to[1], x[a][2] - to[2] };
			double dot = k[0] * v[0] + k[1] * v[1] + k[2] * v[2];
			double[] cr = { k[1] * v[2] - k[2] * v[1], k[2] * v[0] - k[0] * v[2], k[0] * v[1] - k[1] * v[0] };
			for (int c = 0; c < 3; c++)
				x[a][c] = to[c] + v[c] * cos + cr[c] * sin + k[c] * dot * (1 - cos);
		}
	}

	/** Energy of the coordinates; adds its gradient to grad when grad is not null. */
	double energy(double[][] x, double[][] grad) {
		double e = 0;
		for (double[] t : m_distances)
			e += pair(x, grad, (int) t[0], (int) t[1], t[2], t[3], false);
		for (double[] t : m_contacts)
			e += pair(x, grad, (int) t[0], (int) t[1], t[2], K_CONTACT, true);
		for (int[] p : m_planes)
			e += numeric(x, grad, p, true);
		for (int[] t : m_torsions)
			e += numeric(x, grad, t, false);
		return e;
	}

	private static double pair(double[][] x, double[][] grad, int i, int j, double d0, double k, boolean repulsiveOnly) {
		double dx = x[i][0] - x[j][0], dy = x[i][1] - x[j][1], dz = x[i][2] - x[j][2];
		double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
		if (repulsiveOnly && d >= d0)
			return 0;
		double diff = d - d0;
		if (grad != null && d > 1e-9) {
			double f = 2 * k * diff / d;
			grad[i][0] += f * dx;
			grad[i][1] += f * dy;
			grad[i][2] += f * dz;
			grad[j][0] -= f * dx;
			grad[j][1] -= f * dy;
			grad[j][2] -= f * dz;
		}
		return k * diff * diff;
	}

	/** A term of four atoms (plane: centre and its three neighbours; torsion: a-b-c-d). */
	private static double term(double[][] x, int[] a, boolean plane) {
		if (plane) {
			double[] u = sub(x[a[2]], x[a[1]]), v = sub(x[a[3]], x[a[1]]);
			double[] n = cross(u, v);
			double len = Math.sqrt(dot(n, n));
			if (len < 1e-9)
				return 0;
			double h = dot(sub(x[a[0]], x[a[1]]), n) / len;
			return K_PLANE * h * h;
		}
		double[] b1 = sub(x[a[1]], x[a[0]]), b2 = sub(x[a[2]], x[a[1]]), b3 = sub(x[a[3]], x[a[2]]);
		double[] n1 = cross(b1, b2), n2 = cross(b2, b3);
		double l = Math.sqrt(dot(n1, n1) * dot(n2, n2));
		if (l < 1e-12)
			return 0;
		double cos = dot(n1, n2) / l;
		return K_TORSION * (1 - cos * cos);
	}

	private static double numeric(double[][] x, double[][] grad, int[] atoms, boolean plane) {
		double e = term(x, atoms, plane);
		if (grad == null)
			return e;
		final double h = 1e-5;
		for (int a : atoms) {
			for (int c = 0; c < 3; c++) {
				double keep = x[a][c];
				x[a][c] = keep + h;
				double ep = term(x, atoms, plane);
				x[a][c] = keep - h;
				double em = term(x, atoms, plane);
				x[a][c] = keep;
				grad[a][c] += (ep - em) / (2 * h);
			}
		}
		return e;
	}

	private static double[] sub(double[] a, double[] b) {
		return new double[] { a[0] - b[0], a[1] - b[1], a[2] - b[2] };
	}

	private static double[] cross(double[] a, double[] b) {
		return new double[] { a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0] };
	}

	private static double dot(double[] a, double[] b) {
		return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
	}

	/** Minimises the energy by steepest descent with an adaptive step. */
	void minimize(double[][] x, int maxSteps) {
		double step = 0.05;
		double[][] grad = new double[m_n][3];
		findContacts(x);
		double e = gradient(x, grad);
		for (int it = 0; it < maxSteps; it++) {
			if (it > 0 && it % 500 == 0) {
				findContacts(x);
				e = gradient(x, grad);
			}
			double gmax = 0;
			for (double[] g : grad)
				for (double v : g)
					gmax = Math.max(gmax, Math.abs(v));
			if (gmax < 1e-4)
				break;
			double[][] trial = new double[m_n][3];
			double scale = Math.min(step, 0.2 / gmax);
			for (int a = 0; a < m_n; a++)
				for (int c = 0; c < 3; c++)
					trial[a][c] = x[a][c] - scale * grad[a][c];
			double[][] trialGrad = new double[m_n][3];
			double et = gradient(trial, trialGrad);
			if (et < e) {
				for (int a = 0; a < m_n; a++) {
					x[a] = trial[a];
					grad[a] = trialGrad[a];
				}
				e = et;
				step *= 1.2;
			} else {
				step *= 0.5;
				if (step < 1e-8)
					break;
			}
		}
	}

	private double gradient(double[][] x, double[][] grad) {
		for (double[] g : grad)
			java.util.Arrays.fill(g, 0);
		return energy(x, grad);
	}

	/** The molecule's coordinates as arrays. */
	double[][] coordinates() {
		double[][] x = new double[m_n][];
		for (int i = 0; i < m_n; i++) {
			Point3d p = m_mol.getAtom(i).getPoint3d();
			x[i] = new double[] { p.x, p.y, p.z };
		}
		return x;
	}
}
