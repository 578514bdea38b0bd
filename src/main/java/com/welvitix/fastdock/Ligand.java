package com.welvitix.fastdock;

import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.Bonds;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.datadictionary.PartRef;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ligand of a docking run: its atoms, their coordinates relative to the ligand's centroid
 * (bohr) and the current pose (centroid and orientation) read from the sample. A pose is a
 * translation plus a unit quaternion applied to the relative coordinates, followed (for a
 * flexible ligand) by one angle per rotatable bond: a single bond outside rings between atoms
 * that both have other neighbours turns the smaller side of the molecule about the bond.
 */
public class Ligand {

	private final PartRef[] m_atoms;
	private final PartRef[] m_bonds;
	private final int[] m_atomicNumbers;
	private final double[][] m_local;
	private final double[] m_centroid = new double[3];
	private final boolean m_flexible;
	private final boolean m_debug;
	private final boolean[] m_scored;

	/** Rotatable bonds: axis atoms (index pairs) and the atoms each one turns. */
	private final List<int[]> m_torsionAxes = new ArrayList<>();
	private final List<int[]> m_torsionMoving = new ArrayList<>();

	/** Atom pairs more than three bonds apart (checked for clashes when torsions turn). */
	private final List<int[]> m_farPairs = new ArrayList<>();

	/**
	 * @param sample the sample holding the ligand
	 * @param atoms the ligand atoms
	 * @param bonds the ligand bonds
	 * @param logger the calculation log
	 * @param flexible true when its rotatable bonds may turn
	 * @param includeHydrogens true to score hydrogens too (false: united atoms)
	 * @param debug true for detailed logging
	 * @param listeners the calculation listeners
	 */
	public Ligand(ChemicalSample sample, PartRef[] atoms, PartRef[] bonds, FastDockLogger logger, boolean flexible,
			boolean includeHydrogens, boolean debug, ArrayList listeners) {
		Atoms table = sample.getAtomsTable();
		m_atoms = atoms == null ? new PartRef[0] : atoms;
		m_bonds = bonds == null ? new PartRef[0] : bonds;
		int n = m_atoms.length;
		m_atomicNumbers = new int[n];
		m_local = new double[n][];
		m_scored = new boolean[n];
		for (int i = 0; i < n; i++) {
			m_local[i] = Target.toBohr(table.getAtomXYZ(m_atoms[i]));
			m_atomicNumbers[i] = table.getAtomicNumber(m_atoms[i]);
			m_scored[i] = includeHydrogens || m_atomicNumbers[i] != 1;
			for (int k = 0; k < 3; k++) {
				m_centroid[k] += m_local[i][k] / n;
			}
		}
		for (int i = 0; i < n; i++) {
			for (int k = 0; k < 3; k++) {
				m_local[i][k] -= m_centroid[k];
			}
		}
		m_flexible = flexible;
		m_debug = debug;
		if (flexible) {
			findTorsions(sample.getBondsTable());
		}
		if (logger != null) {
			logger.write("Ligand: " + n + " atoms, " + m_bonds.length + " bonds, " + m_torsionAxes.size()
					+ " rotatable bonds\n");
		}
	}

	/** Finds the rotatable bonds and the atom pairs that may clash when they turn. */
	private void findTorsions(Bonds bonds) {
		int n = m_atoms.length;
		Map<PartRef, Integer> index = new HashMap<>();
		for (int i = 0; i < n; i++) {
			index.put(m_atoms[i], i);
		}
		List<List<Integer>> neighbours = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			neighbours.add(new ArrayList<>());
		}
		List<int[]> candidates = new ArrayList<>();
		for (PartRef bond : m_bonds) {
			PartRef[] ends = bonds.getBondEnds(bond);
			if (ends.length < 2 || !index.containsKey(ends[0]) || !index.containsKey(ends[1])) {
				continue;
			}
			int a = index.get(ends[0]);
			int b = index.get(ends[1]);
			neighbours.get(a).add(b);
			neighbours.get(b).add(a);
			if (bonds.getBondType(bond) == BondType.Single && !bonds.isRingBond(bond)) {
				candidates.add(new int[] { a, b });
			}
		}
		for (int[] axis : candidates) {
			if (neighbours.get(axis[0]).size() < 2 || neighbours.get(axis[1]).size() < 2) {
				continue;
			}
			int[] side = sideOf(axis[1], axis[0], neighbours);
			if (side.length >= n) {
				continue;
			}
			if (side.length > n / 2) {
				// the smaller side turns
				side = sideOf(axis[0], axis[1], neighbours);
				axis = new int[] { axis[1], axis[0] };
			}
			m_torsionAxes.add(axis);
			m_torsionMoving.add(side);
		}
		if (m_torsionAxes.isEmpty()) {
			return;
		}
		for (int i = 0; i < n; i++) {
			int[] distance = bondDistances(i, neighbours);
			for (int j = i + 1; j < n; j++) {
				if (distance[j] > 3 && m_scored[i] && m_scored[j]) {
					m_farPairs.add(new int[] { i, j });
				}
			}
		}
	}

	/** The atoms reachable from start without passing through the atom behind. */
	private static int[] sideOf(int start, int behind, List<List<Integer>> neighbours) {
		boolean[] seen = new boolean[neighbours.size()];
		seen[behind] = true;
		seen[start] = true;
		ArrayDeque<Integer> queue = new ArrayDeque<>();
		queue.add(start);
		List<Integer> side = new ArrayList<>();
		while (!queue.isEmpty()) {
			int a = queue.poll();
			side.add(a);
			for (int b : neighbours.get(a)) {
				if (!seen[b]) {
					seen[b] = true;
					queue.add(b);
				}
			}
		}
		return side.stream().mapToInt(Integer::intValue).toArray();
	}

	/** Number of bonds from one atom to every other (unreached: a large number). */
	private static int[] bondDistances(int from, List<List<Integer>> neighbours) {
		int[] d = new int[neighbours.size()];
		Arrays.fill(d, Integer.MAX_VALUE / 2);
		d[from] = 0;
		ArrayDeque<Integer> queue = new ArrayDeque<>();
		queue.add(from);
		while (!queue.isEmpty()) {
			int a = queue.poll();
			for (int b : neighbours.get(a)) {
				if (d[b] > d[a] + 1) {
					d[b] = d[a] + 1;
					queue.add(b);
				}
			}
		}
		return d;
	}

	/** @return the number of rotatable bonds (torsion angles of a pose) */
	int getTorsionCount() {
		return m_torsionAxes.size();
	}

	/**
	 * Penalty (kcal/mol) of atoms of a flexible ligand that are more than three bonds apart but
	 * closer than 0.75 of the sum of their radii.
	 */
	double clashPenalty(double[][] coords) {
		double e = 0;
		for (int[] pair : m_farPairs) {
			double[] a = coords[pair[0]];
			double[] b = coords[pair[1]];
			double dx = a[0] - b[0], dy = a[1] - b[1], dz = a[2] - b[2];
			double d = Math.sqrt(dx * dx + dy * dy + dz * dz) / FastDockSettings.BOHR_PER_ANGSTROM;
			double d0 = 0.75 * (DockEngine.radius(m_atomicNumbers[pair[0]]) + DockEngine.radius(m_atomicNumbers[pair[1]]));
			if (d < d0) {
				e += 10 * (d0 - d) * (d0 - d);
			}
		}
		return e;
	}

	/** @return the ligand atoms */
	public PartRef[] getAtoms() {
		return m_atoms;
	}

	/** @return the number of atoms */
	public int getAtomCount() {
		return m_atoms.length;
	}

	int[] getAtomicNumbers() {
		return m_atomicNumbers;
	}

	boolean isScored(int i) {
		return m_scored[i];
	}

	/** @return the radius (bohr) of the ligand around its centroid */
	double getRadius() {
		double r = 0;
		for (double[] p : m_local) {
			r = Math.max(r, Math.sqrt(p[0] * p[0] + p[1] * p[1] + p[2] * p[2]));
		}
		return r;
	}

	/**
	 * @return the pose of the ligand as read: centroid (bohr), identity rotation and the torsions
	 *         unchanged
	 */
	double[] getInitialPose() {
		double[] pose = new double[7 + m_torsionAxes.size()];
		pose[0] = m_centroid[0];
		pose[1] = m_centroid[1];
		pose[2] = m_centroid[2];
		pose[3] = 1;
		return pose;
	}

	/**
	 * Coordinates (bohr) of the atoms in a pose.
	 * @param pose x, y, z, qw, qx, qy, qz (the quaternion need not be normalised), then the
	 *            torsion angles (radians, added to those read)
	 * @param out receives one row per atom
	 */
	void place(double[] pose, double[][] out) {
		double[][] local = m_local;
		if (!m_torsionAxes.isEmpty() && pose.length > 7) {
			local = new double[m_local.length][];
			for (int i = 0; i < local.length; i++) {
				local[i] = m_local[i].clone();
			}
			for (int t = 0; t < m_torsionAxes.size() && 7 + t < pose.length; t++) {
				turn(local, m_torsionAxes.get(t), m_torsionMoving.get(t), pose[7 + t]);
			}
		}
		double w = pose[3], x = pose[4], y = pose[5], z = pose[6];
		double norm = Math.sqrt(w * w + x * x + y * y + z * z);
		if (norm < 1e-12) {
			w = 1;
			x = y = z = 0;
			norm = 1;
		}
		w /= norm;
		x /= norm;
		y /= norm;
		z /= norm;
		double r00 = 1 - 2 * (y * y + z * z), r01 = 2 * (x * y - w * z), r02 = 2 * (x * z + w * y);
		double r10 = 2 * (x * y + w * z), r11 = 1 - 2 * (x * x + z * z), r12 = 2 * (y * z - w * x);
		double r20 = 2 * (x * z - w * y), r21 = 2 * (y * z + w * x), r22 = 1 - 2 * (x * x + y * y);
		for (int i = 0; i < local.length; i++) {
			double[] p = local[i];
			out[i][0] = r00 * p[0] + r01 * p[1] + r02 * p[2] + pose[0];
			out[i][1] = r10 * p[0] + r11 * p[1] + r12 * p[2] + pose[1];
			out[i][2] = r20 * p[0] + r21 * p[1] + r22 * p[2] + pose[2];
		}
	}

	/** Turns the moving atoms about the axis from atom axis[0] to atom axis[1] (Rodrigues). */
	private static void turn(double[][] xyz, int[] axis, int[] moving, double angle) {
		if (angle == 0) {
			return;
		}
		double[] o = xyz[axis[0]];
		double kx = xyz[axis[1]][0] - o[0], ky = xyz[axis[1]][1] - o[1], kz = xyz[axis[1]][2] - o[2];
		double len = Math.sqrt(kx * kx + ky * ky + kz * kz);
		if (len < 1e-9) {
			return;
		}
		kx /= len;
		ky /= len;
		kz /= len;
		double cos = Math.cos(angle), sin = Math.sin(angle);
		for (int m : moving) {
			double vx = xyz[m][0] - o[0], vy = xyz[m][1] - o[1], vz = xyz[m][2] - o[2];
			double dot = kx * vx + ky * vy + kz * vz;
			double cx = ky * vz - kz * vy, cy = kz * vx - kx * vz, cz = kx * vy - ky * vx;
			xyz[m][0] = o[0] + vx * cos + cx * sin + kx * dot * (1 - cos);
			xyz[m][1] = o[1] + vy * cos + cy * sin + ky * dot * (1 - cos);
			xyz[m][2] = o[2] + vz * cos + cz * sin + kz * dot * (1 - cos);
		}
	}

	/** @return true when the torsions were asked to be flexible */
	public boolean isFlexible() {
		return m_flexible;
	}

	boolean isDebug() {
		return m_debug;
	}
}
