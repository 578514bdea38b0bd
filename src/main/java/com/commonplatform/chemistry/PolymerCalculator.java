package com.commonplatform.chemistry;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.chemicalsample.AtomHybrid;
import com.welvitix.chemicalsample.AtomType.MonomerType;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.PeriodicTable;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.datadictionary.NameID;

/**
 * Polymer properties of a repeat unit by group contributions in the manner of van Krevelen. The
 * sample is the repeat unit capped by a hydrogen at each chain end (marked as monomer head and
 * tail, or otherwise any two terminal hydrogens); the caps are left out. Each heavy atom with
 * its hydrogens is a group with a cohesive energy (Fedors), a glass transition function Yg and an
 * atomic refraction; the van der Waals volume comes from the atoms' spheres less the bond
 * overlaps. From these: molar volume at room temperature (1.36 Vw for this volume), cohesive energy, solubility
 * parameter sqrt(Ecoh/V), glass transition temperature Yg/M, and refractive index (Lorentz-Lorenz).
 */
public class PolymerCalculator {

	private static final Logger logger = LogManager.getLogger(PolymerCalculator.class);

	/** Molar volume at 298 K over the sphere-and-lens van der Waals volume (amorphous polymers; set on polyethylene). */
	private static final double PACKING = 1.36;
	private static final double AVOGADRO_A3_TO_CM3 = 0.6022;

	private MolecularGraph m_graph;
	private boolean m_unparameterized;
	private double m_vdwVolume;
	private double m_ecoh;
	private double m_yg;
	private double m_refraction;
	private double m_mass;

	/** Makes a calculator; {@link #setUpStructure(ChemicalSample)} gives it a repeat unit. */
	public PolymerCalculator() {
	}

	/**
	 * Reads a repeat unit and computes its contributions.
	 * @param cs the repeat unit, capped by two hydrogens
	 * @return null on success, or the reason why the structure cannot be used
	 */
	public String setUpStructure(ChemicalSample cs) {
		if (cs == null || cs.getAtomsTable() == null || cs.getAtomsTable().size() == 0) {
			return "No atoms";
		}
		m_graph = new MolecularGraph();
		m_graph.setUpStructure(cs, SelFlag.NULL);
		int[] caps = endCaps(m_graph, cs.getAtomsTable());
		if (caps == null) {
			return "The repeat unit needs a hydrogen at each chain end";
		}
		MolecularGraph g = m_graph;
		m_unparameterized = false;
		m_ecoh = 0;
		m_yg = 0;
		m_refraction = 0;
		m_mass = 0;
		for (int i = 0; i < g.atomCount(); i++) {
			if (i == caps[0] || i == caps[1]) {
				continue;
			}
			m_mass += PeriodicTable.getAtomicWeight(g.m_anum[i]);
			if (g.m_anum[i] == 1) {
				m_refraction += 1.100;
				continue;
			}
			double[] c = groupContribution(g, i, caps);
			if (c == null) {
				m_unparameterized = true;
				continue;
			}
			m_ecoh += c[0];
			m_yg += c[1];
			m_refraction += c[2];
		}
		for (int k = 0; k < g.m_bondEnds.length; k++) {
			NameID t = g.m_bondType[k];
			m_refraction += t == BondType.Double && !g.isAromaticAtom(g.m_bondEnds[k][0]) ? 1.733 : t == BondType.Triple ? 2.398 : 0;
		}
		for (int i = 0; i < g.atomCount(); i++) {
			if (g.isAromaticAtom(i)) {
				m_refraction += 1.733 / 2.0;
			}
		}
		m_vdwVolume = vdwVolume(g, caps);
		logger.debug("repeat unit: M=" + m_mass + " Vw=" + m_vdwVolume + " Ecoh=" + m_ecoh + " Yg=" + m_yg);
		return null;
	}

	/** @return true when some atom has no group contribution */
	public boolean containsUnparamAtoms() {
		return m_unparameterized;
	}

	/** @return the molar volume of the repeat unit at 298 K, cm3/mol */
	public double getMolarVolumeAtRoomTemperature() {
		return PACKING * m_vdwVolume;
	}

	/** @return the cohesive energy of the repeat unit, J/mol (Fedors) */
	public double getECoh2() {
		return m_ecoh;
	}

	/** @return the solubility parameter, (J/cm3)^1/2 */
	public double getDelta() {
		double v = getMolarVolumeAtRoomTemperature();
		return v > 0 ? Math.sqrt(m_ecoh / v) : Double.NaN;
	}

	/** @return the glass transition temperature, K */
	public double getTg() {
		return m_mass > 0 ? 1000.0 * m_yg / m_mass : Double.NaN;
	}

	/** @return the refractive index (Lorentz-Lorenz from molar refraction and volume) */
	public double getRefractiveIndex() {
		double v = getMolarVolumeAtRoomTemperature();
		if (v <= 0) {
			return Double.NaN;
		}
		double x = m_refraction / v;
		return x < 1 ? Math.sqrt((1 + 2 * x) / (1 - x)) : Double.NaN;
	}

	/** Releases the structure. */
	public void destroy() {
		if (m_graph != null) {
			m_graph.destroy();
			m_graph = null;
		}
	}

	/**
	 * @return the two end-cap hydrogens: hydrogens marked (or bonded to atoms marked) monomer head
	 *         and tail, else the first two hydrogens on carbon; null when there are not two
	 */
	static int[] endCaps(MolecularGraph g, Atoms atoms) {
		int head = -1;
		int tail = -1;
		for (int i = 0; i < g.atomCount(); i++) {
			MonomerType t = atoms.getMonomerAtomType(g.m_atoms[i]);
			if (t != MonomerType.MONOMER_HEAD && t != MonomerType.MONOMER_TAIL) {
				continue;
			}
			int cap = g.m_anum[i] <= 1 ? i : -1;
			if (cap < 0) {
				for (int b : g.m_neighbors[i]) {
					if (g.m_anum[b] == 1) {
						cap = b;
						break;
					}
				}
			}
			if (t == MonomerType.MONOMER_HEAD) {
				head = cap;
			} else {
				tail = cap;
			}
		}
		if (head >= 0 && tail >= 0 && head != tail) {
			return new int[] { head, tail };
		}
		// no marks: two hydrogens on the two chain-end carbons farthest apart
		int best0 = -1;
		int best1 = -1;
		double bestD = -1;
		for (int i = 0; i < g.atomCount(); i++) {
			if (g.m_anum[i] != 1 || g.m_neighbors[i].length != 1) {
				continue;
			}
			for (int j = i + 1; j < g.atomCount(); j++) {
				if (g.m_anum[j] != 1 || g.m_neighbors[j].length != 1 || g.m_neighbors[j][0] == g.m_neighbors[i][0]) {
					continue;
				}
				double d = MolecularGraph.dist(g.m_xyz[i], g.m_xyz[j]);
				if (d > bestD) {
					bestD = d;
					best0 = i;
					best1 = j;
				}
			}
		}
		return best0 >= 0 ? new int[] { best0, best1 } : null;
	}

	/** @return the two atoms that link to the neighbouring repeat units (the caps' atoms) */
	static int[] linkAtoms(MolecularGraph g, Atoms atoms) {
		int[] caps = endCaps(g, atoms);
		if (caps == null || g.m_neighbors[caps[0]].length == 0 || g.m_neighbors[caps[1]].length == 0) {
			return null;
		}
		return new int[] { g.m_neighbors[caps[0]][0], g.m_neighbors[caps[1]][0] };
	}

	/**
	 * Contributions of a heavy atom with its hydrogens (caps not counted).
	 * @return { cohesive energy J/mol, Yg K kg/mol, atomic refraction cm3/mol }, or null
	 */
	private static double[] groupContribution(MolecularGraph g, int a, int[] caps) {
		int h = 0;
		for (int b : g.m_neighbors[a]) {
			if (g.m_anum[b] == 1 && b != caps[0] && b != caps[1]) {
				h++;
			}
		}
		NameID hyb = g.hybridFromBonds(a);
		boolean aromatic = g.isAromaticAtom(a);
		boolean carbonylC = false;
		boolean carbonylO = false;
		for (int j = 0; j < g.m_neighbors[a].length; j++) {
			int b = g.m_neighbors[a][j];
			if (g.m_bondType[g.m_neighborBonds[a][j]] == BondType.Double) {
				carbonylC |= g.m_anum[a] == 6 && g.m_anum[b] == 8;
				carbonylO |= g.m_anum[a] == 8 && g.m_anum[b] == 6;
			}
		}
		switch (g.m_anum[a]) {
		case 6:
			if (carbonylC) {
				return new double[] { 17370, 12.0, 2.418 };
			}
			if (aromatic) {
				return h > 0 ? new double[] { 5320, 5.6, 2.418 } : new double[] { 4310, 6.0, 2.418 };
			}
			if (hyb == AtomHybrid.SP_Hybrid) {
				return new double[] { 3900, 7.5, 2.418 };
			}
			if (hyb == AtomHybrid.SP2_Hybrid) {
				return new double[] { 4310, h > 0 ? 1.9 : 2.5, 2.418 };
			}
			switch (h) {
			case 3:
				return new double[] { 4710, 5.9, 2.418 };
			case 2:
				return new double[] { 4940, 2.7, 2.418 };
			case 1:
				return new double[] { 3430, 2.0, 2.418 };
			default:
				return new double[] { 1470, 1.5, 2.418 };
			}
		case 7:
			if (hyb == AtomHybrid.SP_Hybrid) {
				return new double[] { 21630, 7.4, 3.118 };
			}
			if (aromatic) {
				return new double[] { 4190, 6.0, 2.840 };
			}
			return h >= 2 ? new double[] { 12560, 6.0, 2.322 } : h == 1 ? new double[] { 8370, 5.0, 2.502 }
					: new double[] { 4190, 4.0, 2.840 };
		case 8:
			if (carbonylO) {
				return new double[] { 0, 6.0, 2.211 };
			}
			return h > 0 ? new double[] { 29800, 11.0, 1.525 } : new double[] { 3350, 3.7, 1.643 };
		case 9:
			return new double[] { 4190, 9.0, 0.95 };
		case 14:
			return new double[] { 3390, 0.0, 6.8 };
		case 16:
			return new double[] { 14150, 8.0, 7.69 };
		case 17:
			return new double[] { 11550, 17.4, 5.967 };
		case 35:
			return new double[] { 15490, 20.0, 8.865 };
		case 53:
			return new double[] { 19050, 25.0, 13.9 };
		default:
			return null;
		}
	}

	/** @return the van der Waals volume (cm3/mol): atom spheres less the lens of each bond */
	private static double vdwVolume(MolecularGraph g, int[] caps) {
		double v = 0;
		for (int i = 0; i < g.atomCount(); i++) {
			if (i == caps[0] || i == caps[1]) {
				continue;
			}
			double r = PeriodicTable.getVDWRadius(g.m_anum[i], 0);
			v += 4.0 / 3.0 * Math.PI * r * r * r;
		}
		for (int k = 0; k < g.m_bondEnds.length; k++) {
			int a = g.m_bondEnds[k][0];
			int b = g.m_bondEnds[k][1];
			if (a == caps[0] || a == caps[1] || b == caps[0] || b == caps[1]) {
				continue;
			}
			double r1 = PeriodicTable.getVDWRadius(g.m_anum[a], 0);
			double r2 = PeriodicTable.getVDWRadius(g.m_anum[b], 0);
			double d = PeriodicTable.standardBondLength(null, g.m_bondType[k], g.m_anum[a], g.m_anum[b], null, null);
			if (d <= 0 || d >= r1 + r2) {
				continue;
			}
			double lens = Math.PI * (r1 + r2 - d) * (r1 + r2 - d)
					* (d * d + 2 * d * r2 - 3 * r2 * r2 + 2 * d * r1 + 6 * r1 * r2 - 3 * r1 * r1) / (12 * d);
			v -= lens;
		}
		return Math.max(0, v) * AVOGADRO_A3_TO_CM3;
	}
}
