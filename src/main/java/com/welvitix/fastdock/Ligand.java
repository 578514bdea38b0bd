package com.welvitix.fastdock;

import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.datadictionary.PartRef;

import java.util.ArrayList;

/**
 * The ligand of a docking run: its atoms, their coordinates relative to the ligand's centroid
 * (bohr) and the current pose (centroid and orientation) read from the sample. A pose is a
 * translation plus a unit quaternion applied to the relative coordinates.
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

	/**
	 * @param sample the sample holding the ligand
	 * @param atoms the ligand atoms
	 * @param bonds the ligand bonds
	 * @param logger the calculation log
	 * @param flexible true when torsions may change (logged; the ligand is docked rigid)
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
		if (logger != null) {
			logger.write("Ligand: " + n + " atoms, " + m_bonds.length + " bonds\n");
			if (flexible) {
				logger.write("Ligand: torsions are kept as given (rigid-body docking)\n");
			}
		}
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

	/** @return the pose of the ligand as read: centroid (bohr) and identity rotation */
	double[] getInitialPose() {
		return new double[] { m_centroid[0], m_centroid[1], m_centroid[2], 1, 0, 0, 0 };
	}

	/**
	 * Coordinates (bohr) of the atoms in a pose.
	 * @param pose x, y, z, qw, qx, qy, qz (the quaternion need not be normalised)
	 * @param out receives one row per atom
	 */
	void place(double[] pose, double[][] out) {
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
		for (int i = 0; i < m_local.length; i++) {
			double[] p = m_local[i];
			out[i][0] = r00 * p[0] + r01 * p[1] + r02 * p[2] + pose[0];
			out[i][1] = r10 * p[0] + r11 * p[1] + r12 * p[2] + pose[1];
			out[i][2] = r20 * p[0] + r21 * p[1] + r22 * p[2] + pose[2];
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
