package com.welvitix.fastdock;

import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.datadictionary.PartRef;

import java.util.ArrayList;

/**
 * The receptor of a docking run: the coordinates (bohr) and atomic numbers of the target atoms
 * (everything but the ligands) and of the active-site atoms, read from the sample once.
 */
public class Target {

	private final PartRef[] m_targetAtoms;
	private final PartRef[] m_activeSiteAtoms;
	private final PartRef[] m_targetBonds;
	private final double[][] m_coords;
	private final int[] m_atomicNumbers;
	private final double[][] m_activeSiteCoords;
	private final boolean m_flexible;
	private final boolean m_debug;

	/**
	 * @param sample the sample holding target, active site and ligand
	 * @param activeSiteAtoms the atoms of the active-site group
	 * @param targetAtoms the atoms of the target (all but the ligands)
	 * @param targetBonds the bonds between target atoms
	 * @param logger the calculation log
	 * @param flexible true when the active site may move (logged; the target is kept rigid)
	 * @param debug true for detailed logging
	 * @param listeners the calculation listeners
	 */
	public Target(ChemicalSample sample, PartRef[] activeSiteAtoms, PartRef[] targetAtoms, PartRef[] targetBonds,
			FastDockLogger logger, boolean flexible, boolean debug, ArrayList listeners) {
		Atoms atoms = sample.getAtomsTable();
		m_targetAtoms = targetAtoms == null ? new PartRef[0] : targetAtoms;
		m_activeSiteAtoms = activeSiteAtoms == null ? new PartRef[0] : activeSiteAtoms;
		m_targetBonds = targetBonds == null ? new PartRef[0] : targetBonds;
		m_coords = new double[m_targetAtoms.length][];
		m_atomicNumbers = new int[m_targetAtoms.length];
		for (int i = 0; i < m_targetAtoms.length; i++) {
			m_coords[i] = toBohr(atoms.getAtomXYZ(m_targetAtoms[i]));
			m_atomicNumbers[i] = atoms.getAtomicNumber(m_targetAtoms[i]);
		}
		m_activeSiteCoords = new double[m_activeSiteAtoms.length][];
		for (int i = 0; i < m_activeSiteAtoms.length; i++) {
			m_activeSiteCoords[i] = toBohr(atoms.getAtomXYZ(m_activeSiteAtoms[i]));
		}
		m_flexible = flexible;
		m_debug = debug;
		if (logger != null) {
			logger.write("Target: " + m_targetAtoms.length + " atoms, " + m_targetBonds.length + " bonds, active site "
					+ m_activeSiteAtoms.length + " atoms\n");
			if (flexible) {
				logger.write("Target: a flexible active site is scored as rigid\n");
			}
		}
	}

	static double[] toBohr(double[] xyz) {
		if (xyz == null) {
			return new double[3];
		}
		return new double[] { xyz[0] * FastDockSettings.BOHR_PER_ANGSTROM, xyz[1] * FastDockSettings.BOHR_PER_ANGSTROM,
				xyz[2] * FastDockSettings.BOHR_PER_ANGSTROM };
	}

	/** @return the number of target atoms */
	public int getAtomCount() {
		return m_coords.length;
	}

	/** @return the coordinates (bohr) of the target atoms */
	double[][] getCoords() {
		return m_coords;
	}

	/** @return the atomic numbers of the target atoms */
	int[] getAtomicNumbers() {
		return m_atomicNumbers;
	}

	/** @return the coordinates (bohr) of the active-site atoms */
	double[][] getActiveSiteCoords() {
		return m_activeSiteCoords;
	}

	/** @return true when the active site was asked to be flexible */
	public boolean isFlexible() {
		return m_flexible;
	}

	/** @return true for detailed logging */
	boolean isDebug() {
		return m_debug;
	}
}
