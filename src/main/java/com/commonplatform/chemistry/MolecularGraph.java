package com.commonplatform.chemistry;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.chemicalsample.AtomHybrid;
import com.welvitix.chemicalsample.AtomValence;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.Bonds;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.DFlagProperty;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * The connection graph of a chemical sample: atoms (element, charge, coordinates, hybridization),
 * bonds (ends and order), neighbour lists, and the smallest set of smallest rings (SSSR) with
 * their aromaticity. The chemistry engines of this package build one from a sample and compute
 * on it; the spreadsheet reads ring counts and sizes from it.
 */
public class MolecularGraph {

	private static final Logger logger = LogManager.getLogger(MolecularGraph.class);

	/** Ring kind for {@link #ringCount(int, int)}: every ring. */
	static final int RING_ALL = 0;
	/** Ring kind for {@link #ringCount(int, int)}: aromatic rings. */
	static final int RING_AROMATIC = 1;
	/** Ring kind for {@link #ringCount(int, int)}: non-aromatic rings. */
	static final int RING_NONAROMATIC = 2;

	ChemicalSample m_sample;
	PartRef[] m_atoms = new PartRef[0];
	int[] m_anum = new int[0];
	int[] m_charge = new int[0];
	double[][] m_xyz = new double[0][];
	NameID[] m_hybrid = new NameID[0];
	PartRef[] m_bonds = new PartRef[0];
	int[][] m_bondEnds = new int[0][];
	double[] m_bondOrder = new double[0];
	NameID[] m_bondType = new NameID[0];
	int[][] m_neighbors = new int[0][];
	int[][] m_neighborBonds = new int[0][];
	Map<PartRef, Integer> m_index = new HashMap<>();
	List<int[]> m_rings;
	boolean[] m_ringAromatic;
	boolean[] m_ringBond;

	/** Makes an empty graph; {@link #setUpStructure(ChemicalSample, boolean)} fills it. */
	public MolecularGraph() {
	}

	/**
	 * Builds the graph of a sample.
	 * @param cs the sample
	 * @param selectedOnly only the atoms carrying the user selection (and the bonds between them)
	 */
	public void setUpStructure(ChemicalSample cs, boolean selectedOnly) {
		setUpStructure(cs, selectedOnly ? SelFlag.USELECT : SelFlag.NULL);
	}

	/**
	 * Builds the graph of the atoms carrying a flag (NULL: every atom).
	 * @param cs the sample
	 * @param flag the flag
	 */
	void setUpStructure(ChemicalSample cs, SelFlag flag) {
		Atoms atoms = cs.getAtomsTable();
		DFlagProperty dflag = atoms.getDFlagProperty();
		boolean[] rows = new boolean[atoms.size()];
		for (int r = 0; r < rows.length; r++) {
			rows[r] = flag == SelFlag.NULL || flag == null || (dflag != null && dflag.flagIsSet(r, flag));
		}
		setUpStructure(cs, rows);
	}

	/**
	 * Builds the graph of some atoms.
	 * @param cs the sample
	 * @param rows for each row of the atom table, whether the atom belongs to the graph
	 */
	void setUpStructure(ChemicalSample cs, boolean[] rows) {
		m_sample = cs;
		m_rings = null;
		m_index.clear();
		Atoms atoms = cs.getAtomsTable();
		List<PartRef> list = new ArrayList<>();
		for (int r = 0; r < atoms.size() && r < rows.length; r++) {
			if (rows[r]) {
				list.add(atoms.getPartRef(r));
			}
		}
		int n = list.size();
		m_atoms = list.toArray(new PartRef[0]);
		m_anum = new int[n];
		m_charge = new int[n];
		m_xyz = new double[n][];
		m_hybrid = new NameID[n];
		for (int i = 0; i < n; i++) {
			PartRef a = m_atoms[i];
			m_index.put(a, i);
			m_anum[i] = atoms.getAtomicNumber(a);
			m_charge[i] = atoms.getFormalCharge(a);
			double[] p = atoms.getAtomXYZ(a);
			m_xyz[i] = p == null ? new double[3] : p.clone();
			m_hybrid[i] = atoms.getHybridization(a);
		}
		Bonds bonds = cs.getBondsTable();
		List<PartRef> bl = new ArrayList<>();
		List<int[]> ends = new ArrayList<>();
		for (int r = 0; r < bonds.size(); r++) {
			PartRef b = bonds.getPartRef(r);
			PartRef[] e = bonds.getBondEnds(b);
			if (e.length != 2) {
				continue;
			}
			Integer i0 = m_index.get(e[0]);
			Integer i1 = m_index.get(e[1]);
			if (i0 == null || i1 == null || i0.intValue() == i1.intValue()) {
				continue;
			}
			bl.add(b);
			ends.add(new int[] { i0, i1 });
		}
		int nb = bl.size();
		m_bonds = bl.toArray(new PartRef[0]);
		m_bondEnds = ends.toArray(new int[0][]);
		m_bondOrder = new double[nb];
		m_bondType = new NameID[nb];
		for (int k = 0; k < nb; k++) {
			m_bondType[k] = bonds.getBondType(m_bonds[k]);
			m_bondOrder[k] = BondType.btype_to_number(m_bondType[k]);
		}
		buildNeighbors();
	}

	/** Rebuilds the neighbour lists from the bond ends. */
	void buildNeighbors() {
		int n = m_atoms.length;
		int[] count = new int[n];
		for (int[] e : m_bondEnds) {
			count[e[0]]++;
			count[e[1]]++;
		}
		m_neighbors = new int[n][];
		m_neighborBonds = new int[n][];
		for (int i = 0; i < n; i++) {
			m_neighbors[i] = new int[count[i]];
			m_neighborBonds[i] = new int[count[i]];
			count[i] = 0;
		}
		for (int k = 0; k < m_bondEnds.length; k++) {
			int a = m_bondEnds[k][0];
			int b = m_bondEnds[k][1];
			m_neighbors[a][count[a]] = b;
			m_neighborBonds[a][count[a]++] = k;
			m_neighbors[b][count[b]] = a;
			m_neighborBonds[b][count[b]++] = k;
		}
	}

	/** Releases the graph. */
	public void destroy() {
		m_sample = null;
		m_atoms = new PartRef[0];
		m_bonds = new PartRef[0];
		m_bondEnds = new int[0][];
		m_neighbors = new int[0][];
		m_neighborBonds = new int[0][];
		m_index.clear();
		m_rings = null;
	}

	/**
	 * @param ringSize ring size (0: any size; 1: small rings of 3 or 4 atoms; 99: large rings of
	 *            more than 8 atoms)
	 * @param ringType {@link #RING_ALL}, {@link #RING_AROMATIC} or {@link #RING_NONAROMATIC}
	 * @return the number of such rings in the smallest set of smallest rings
	 */
	public Integer ringCount(int ringSize, int ringType) {
		List<int[]> rings = getRings();
		int count = 0;
		for (int i = 0; i < rings.size(); i++) {
			int size = rings.get(i).length;
			boolean sizeOk = ringSize == 0 || (ringSize == 1 && size <= 4) || (ringSize == 99 && size > 8)
					|| size == ringSize;
			boolean typeOk = ringType == RING_ALL || (ringType == RING_AROMATIC && m_ringAromatic[i])
					|| (ringType == RING_NONAROMATIC && !m_ringAromatic[i]);
			if (sizeOk && typeOk) {
				count++;
			}
		}
		return count;
	}

	/** @return the size of the largest ring of the smallest set of smallest rings, 0 without rings */
	public Integer largestRingSize() {
		int max = 0;
		for (int[] r : getRings()) {
			max = Math.max(max, r.length);
		}
		return max;
	}

	/** @return the size of the smallest ring, 0 without rings */
	public Integer smallestRingSize() {
		int min = 0;
		for (int[] r : getRings()) {
			min = min == 0 ? r.length : Math.min(min, r.length);
		}
		return min;
	}

	// ---------------------------------------------------------------------------------------
	// ring perception

	/** @return the rings (atom indices in ring order) of the smallest set of smallest rings */
	List<int[]> getRings() {
		if (m_rings == null) {
			perceiveRings();
		}
		return m_rings;
	}

	/** @param ring a ring index @return true when that ring is aromatic */
	boolean isRingAromatic(int ring) {
		getRings();
		return m_ringAromatic[ring];
	}

	/** @param bond a bond index @return true when the bond lies in a ring */
	boolean isRingBond(int bond) {
		getRings();
		return m_ringBond[bond];
	}

	/** @param atom an atom index @return true when the atom lies in a ring */
	boolean isRingAtom(int atom) {
		for (int k : m_neighborBonds[atom]) {
			if (isRingBond(k)) {
				return true;
			}
		}
		return false;
	}

	/** @param atom an atom index @return true when the atom lies in an aromatic ring */
	boolean isAromaticAtom(int atom) {
		List<int[]> rings = getRings();
		for (int i = 0; i < rings.size(); i++) {
			if (m_ringAromatic[i]) {
				for (int a : rings.get(i)) {
					if (a == atom) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** Finds ring bonds (non-bridges), then a minimum cycle basis for each ring system. */
	private void perceiveRings() {
		int nb = m_bondEnds.length;
		m_ringBond = findRingBonds();
		m_rings = new ArrayList<>();
		// ring systems: connected components of ring bonds
		int n = m_atoms.length;
		int[] comp = new int[n];
		Arrays.fill(comp, -1);
		int nComp = 0;
		for (int s = 0; s < n; s++) {
			if (comp[s] >= 0 || !hasRingBond(s)) {
				continue;
			}
			ArrayDeque<Integer> q = new ArrayDeque<>();
			q.add(s);
			comp[s] = nComp;
			while (!q.isEmpty()) {
				int a = q.poll();
				for (int j = 0; j < m_neighbors[a].length; j++) {
					int b = m_neighbors[a][j];
					if (m_ringBond[m_neighborBonds[a][j]] && comp[b] < 0) {
						comp[b] = nComp;
						q.add(b);
					}
				}
			}
			nComp++;
		}
		for (int c = 0; c < nComp; c++) {
			List<Integer> verts = new ArrayList<>();
			for (int a = 0; a < n; a++) {
				if (comp[a] == c) {
					verts.add(a);
				}
			}
			List<Integer> edges = new ArrayList<>();
			for (int k = 0; k < nb; k++) {
				if (m_ringBond[k] && comp[m_bondEnds[k][0]] == c) {
					edges.add(k);
				}
			}
			m_rings.addAll(minimumCycleBasis(verts, edges, edges.size() - verts.size() + 1));
		}
		m_ringAromatic = new boolean[m_rings.size()];
		for (int i = 0; i < m_rings.size(); i++) {
			m_ringAromatic[i] = aromatic(m_rings.get(i));
		}
		logger.debug(m_rings.size() + " rings in " + m_atoms.length + " atoms");
	}

	private boolean hasRingBond(int a) {
		for (int k : m_neighborBonds[a]) {
			if (m_ringBond[k]) {
				return true;
			}
		}
		return false;
	}

	/** @return for each bond, true when it is not a bridge (Tarjan's lowlink, iterative) */
	private boolean[] findRingBonds() {
		int n = m_atoms.length;
		boolean[] ring = new boolean[m_bondEnds.length];
		Arrays.fill(ring, true);
		int[] disc = new int[n];
		int[] low = new int[n];
		Arrays.fill(disc, -1);
		int time = 0;
		for (int s = 0; s < n; s++) {
			if (disc[s] >= 0) {
				continue;
			}
			// stack entries: atom, parent bond, next neighbour position
			ArrayDeque<int[]> stack = new ArrayDeque<>();
			disc[s] = low[s] = time++;
			stack.push(new int[] { s, -1, 0 });
			while (!stack.isEmpty()) {
				int[] top = stack.peek();
				int a = top[0];
				if (top[2] < m_neighbors[a].length) {
					int j = top[2]++;
					int b = m_neighbors[a][j];
					int k = m_neighborBonds[a][j];
					if (k == top[1]) {
						continue;
					}
					if (disc[b] < 0) {
						disc[b] = low[b] = time++;
						stack.push(new int[] { b, k, 0 });
					} else {
						low[a] = Math.min(low[a], disc[b]);
					}
				} else {
					stack.pop();
					if (top[1] >= 0) {
						int[] e = m_bondEnds[top[1]];
						int parent = e[0] == a ? e[1] : e[0];
						low[parent] = Math.min(low[parent], low[a]);
						if (low[a] > disc[parent]) {
							ring[top[1]] = false;
						}
					}
				}
			}
		}
		return ring;
	}

	/**
	 * Horton's candidate cycles (shortest paths from each vertex to both ends of each edge),
	 * shortest first, kept when independent over GF(2).
	 */
	private List<int[]> minimumCycleBasis(List<Integer> verts, List<Integer> edges, int nullity) {
		List<int[]> basis = new ArrayList<>();
		if (nullity <= 0) {
			return basis;
		}
		Map<Integer, Integer> edgeIndex = new HashMap<>();
		for (int i = 0; i < edges.size(); i++) {
			edgeIndex.put(edges.get(i), i);
		}
		Map<BitSet, int[]> candidates = new LinkedHashMap<>();
		int n = m_atoms.length;
		for (int v : verts) {
			// BFS over ring bonds from v
			int[] parent = new int[n];
			int[] depth = new int[n];
			Arrays.fill(depth, -1);
			parent[v] = -1;
			depth[v] = 0;
			ArrayDeque<Integer> q = new ArrayDeque<>();
			q.add(v);
			while (!q.isEmpty()) {
				int a = q.poll();
				for (int j = 0; j < m_neighbors[a].length; j++) {
					int b = m_neighbors[a][j];
					if (m_ringBond[m_neighborBonds[a][j]] && edgeIndex.containsKey(m_neighborBonds[a][j]) && depth[b] < 0) {
						depth[b] = depth[a] + 1;
						parent[b] = a;
						q.add(b);
					}
				}
			}
			for (int k : edges) {
				int x = m_bondEnds[k][0];
				int y = m_bondEnds[k][1];
				if (depth[x] < 0 || depth[y] < 0 || parent[x] == y || parent[y] == x) {
					continue;
				}
				List<Integer> px = pathTo(parent, x);
				List<Integer> py = pathTo(parent, y);
				// the two paths must meet only at v
				BitSet seen = new BitSet();
				for (int i = 0; i < px.size() - 1; i++) {
					seen.set(px.get(i));
				}
				boolean disjoint = true;
				for (int i = 0; i < py.size() - 1; i++) {
					if (seen.get(py.get(i))) {
						disjoint = false;
						break;
					}
				}
				if (!disjoint) {
					continue;
				}
				// ring order: x ... v ... y
				int[] ring = new int[px.size() + py.size() - 1];
				int p = 0;
				for (int i = 0; i < px.size(); i++) {
					ring[p++] = px.get(i);
				}
				for (int i = py.size() - 2; i >= 0; i--) {
					ring[p++] = py.get(i);
				}
				BitSet key = edgeSet(ring, edgeIndex);
				if (key != null && !candidates.containsKey(key)) {
					candidates.put(key, ring);
				}
			}
		}
		List<Map.Entry<BitSet, int[]>> sorted = new ArrayList<>(candidates.entrySet());
		sorted.sort(Comparator.comparingInt(e -> e.getValue().length));
		List<BitSet> reduced = new ArrayList<>();
		List<Integer> pivots = new ArrayList<>();
		for (Map.Entry<BitSet, int[]> e : sorted) {
			BitSet r = (BitSet) e.getKey().clone();
			for (int i = 0; i < reduced.size(); i++) {
				if (r.get(pivots.get(i))) {
					r.xor(reduced.get(i));
				}
			}
			if (!r.isEmpty()) {
				reduced.add(r);
				pivots.add(r.nextSetBit(0));
				basis.add(e.getValue());
				if (basis.size() == nullity) {
					break;
				}
			}
		}
		return basis;
	}

	/** @return the path from x back to the BFS root, x first */
	private static List<Integer> pathTo(int[] parent, int x) {
		List<Integer> path = new ArrayList<>();
		for (int a = x; a >= 0; a = parent[a]) {
			path.add(a);
		}
		return path;
	}

	private BitSet edgeSet(int[] ring, Map<Integer, Integer> edgeIndex) {
		BitSet set = new BitSet();
		for (int i = 0; i < ring.length; i++) {
			int k = bondIndex(ring[i], ring[(i + 1) % ring.length]);
			if (k < 0 || !edgeIndex.containsKey(k)) {
				return null;
			}
			set.set(edgeIndex.get(k));
		}
		return set;
	}

	/** @return the index of the bond between two atoms, or -1 */
	int bondIndex(int a, int b) {
		for (int j = 0; j < m_neighbors[a].length; j++) {
			if (m_neighbors[a][j] == b) {
				return m_neighborBonds[a][j];
			}
		}
		return -1;
	}

	/**
	 * A ring is aromatic when all its bonds are aromatic, or when every ring atom is conjugated
	 * and the ring holds 4n+2 pi electrons (Hueckel's rule).
	 */
	private boolean aromatic(int[] ring) {
		boolean allAromatic = true;
		for (int i = 0; i < ring.length; i++) {
			int k = bondIndex(ring[i], ring[(i + 1) % ring.length]);
			if (k < 0 || m_bondType[k] != BondType.Aromatic) {
				allAromatic = false;
			}
		}
		if (allAromatic) {
			return true;
		}
		int pi = 0;
		for (int a : ring) {
			int e = piElectrons(a);
			if (e < 0) {
				return false;
			}
			pi += e;
		}
		return pi >= 2 && (pi - 2) % 4 == 0;
	}

	/** @return pi electrons an atom gives to a ring, -1 when it breaks the conjugation */
	private int piElectrons(int a) {
		boolean ringDouble = false;
		boolean exoDouble = false;
		for (int j = 0; j < m_neighbors[a].length; j++) {
			int k = m_neighborBonds[a][j];
			double o = m_bondOrder[k];
			if (o >= 1.4 && o <= 2.5) {
				if (m_ringBond[k]) {
					ringDouble = true;
				} else {
					exoDouble = true;
				}
			}
		}
		if (ringDouble) {
			return 1;
		}
		int z = m_anum[a];
		if (exoDouble) {
			return 0;
		}
		if (z == 6) {
			return m_charge[a] < 0 ? 2 : m_charge[a] > 0 ? 0 : -1;
		}
		if (z == 7 || z == 15) {
			return m_charge[a] > 0 ? -1 : 2;
		}
		if (z == 8 || z == 16 || z == 34) {
			return 2;
		}
		if (z == 5) {
			return 0;
		}
		return -1;
	}

	// ---------------------------------------------------------------------------------------
	// valence and hybridization helpers shared by the engines

	/** @return number of atoms */
	int atomCount() {
		return m_atoms.length;
	}

	/** @param a an atom index @return the sum of its bond orders (coordinate and weak bonds count 0) */
	double bondOrderSum(int a) {
		double sum = 0;
		for (int k : m_neighborBonds[a]) {
			sum += effectiveOrder(k);
		}
		return sum;
	}

	/** @param k a bond index @return its order for valence counting */
	double effectiveOrder(int k) {
		NameID t = m_bondType[k];
		if (t == BondType.Coord || t == BondType.Weak) {
			return 0;
		}
		return m_bondOrder[k];
	}

	/** @param a an atom index @return number of bonded hydrogens */
	int hydrogenCount(int a) {
		int h = 0;
		for (int b : m_neighbors[a]) {
			if (m_anum[b] == 1) {
				h++;
			}
		}
		return h;
	}

	/**
	 * Number of bonds an element takes in a charge state: the octet (or duet) rule, with the
	 * hypervalent states of P, S and the halogens when the bonds to heavy atoms need them.
	 * @param anum element
	 * @param charge formal charge
	 * @param heavyBonds the sum of bond orders to non-hydrogen atoms
	 * @return the valence, or -1 when the element has no standard valence
	 */
	static int standardValence(int anum, int charge, double heavyBonds) {
		int base;
		switch (anum) {
		case 1: case 5: case 6: case 7: case 8: case 9: case 14: case 15: case 16: case 17:
		case 32: case 33: case 34: case 35: case 52: case 53:
			base = new AtomValence(anum, charge).getBondValence();
			break;
		default:
			return -1;
		}
		int need = (int) Math.round(Math.ceil(heavyBonds - 0.01));
		if (need <= base) {
			return base;
		}
		// hypervalent states in steps of two (P 5; S 4, 6; Cl, Br, I 3, 5, 7)
		if (anum == 15 || anum == 16 || anum == 17 || anum == 33 || anum == 34 || anum == 35 || anum == 52
				|| anum == 53) {
			int v = base;
			while (v < need && v < 7) {
				v += 2;
			}
			return v;
		}
		return base;
	}

	/**
	 * Hybridization from the bonds: a triple bond or two double bonds make sp, one double or an
	 * aromatic bond sp2; N, O and S next to a pi system with a lone pair become sp2 when they
	 * have three neighbours (amide, aniline); hydrogen is s; elements without standard valence are
	 * left unknown.
	 * @param a an atom index
	 * @return the hybridization
	 */
	NameID hybridFromBonds(int a) {
		int z = m_anum[a];
		if (z == 1) {
			return AtomHybrid.S_Hybrid;
		}
		if (standardValence(z, m_charge[a], 0) < 0) {
			return m_hybrid[a] != null ? m_hybrid[a] : AtomHybrid.Unknown_Hybrid;
		}
		int doubles = 0;
		int triples = 0;
		int aromatic = 0;
		for (int k : m_neighborBonds[a]) {
			NameID t = m_bondType[k];
			if (t == BondType.Triple) {
				triples++;
			} else if (t == BondType.Double) {
				doubles++;
			} else if (t == BondType.Aromatic || t == BondType.Partial) {
				aromatic++;
			}
		}
		int degree = m_neighbors[a].length;
		if ((z == 15 || z == 16) && degree > 4) {
			return degree > 5 ? AtomHybrid.D2SP3_Hybrid : AtomHybrid.DSP3_Hybrid;
		}
		if (triples > 0 || doubles >= 2 && degree <= 2) {
			return AtomHybrid.SP_Hybrid;
		}
		if (doubles > 0 || aromatic > 0) {
			return (z == 16 || z == 15) && degree >= 4 ? AtomHybrid.SP3_Hybrid : AtomHybrid.SP2_Hybrid;
		}
		if (z == 6 && m_charge[a] > 0) {
			return AtomHybrid.SP2_Hybrid;
		}
		if ((z == 7 && degree == 3 || z == 8 && degree == 2) && nextToPiSystem(a)) {
			// amide, aniline, enol ether: the lone pair joins the pi system
			return z == 7 ? AtomHybrid.SP2_Hybrid : AtomHybrid.SP3_Hybrid;
		}
		if (z == 5 && degree <= 3) {
			return AtomHybrid.SP2_Hybrid;
		}
		return AtomHybrid.SP3_Hybrid;
	}

	/** @return true when a neighbour has a double, triple or aromatic bond */
	private boolean nextToPiSystem(int a) {
		for (int b : m_neighbors[a]) {
			for (int k : m_neighborBonds[b]) {
				if (m_bondOrder[k] > 1.2 && m_bondType[k] != BondType.Coord) {
					return true;
				}
			}
		}
		return false;
	}

	/** @param h a hybridization @return its ideal bond angle in degrees */
	static double idealAngle(NameID h) {
		if (h == AtomHybrid.SP_Hybrid) {
			return 180.0;
		}
		if (h == AtomHybrid.SP2_Hybrid) {
			return 120.0;
		}
		if (h == AtomHybrid.DSP3_Hybrid || h == AtomHybrid.D2SP3_Hybrid) {
			return 90.0;
		}
		return 109.47;
	}

	/** @return true when the atom belongs to the sample's ATOM table (always, for atom graphs) */
	static boolean isAtom(PartRef ref) {
		return ref != null && ref.isTable(DataDictionary.ATOMID);
	}

	// ---------------------------------------------------------------------------------------
	// vector helpers

	static double[] sub(double[] a, double[] b) {
		return new double[] { a[0] - b[0], a[1] - b[1], a[2] - b[2] };
	}

	static double[] add(double[] a, double[] b) {
		return new double[] { a[0] + b[0], a[1] + b[1], a[2] + b[2] };
	}

	static double[] scale(double[] a, double s) {
		return new double[] { a[0] * s, a[1] * s, a[2] * s };
	}

	static double dot(double[] a, double[] b) {
		return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
	}

	static double[] cross(double[] a, double[] b) {
		return new double[] { a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0] };
	}

	static double norm(double[] a) {
		return Math.sqrt(dot(a, a));
	}

	static double dist(double[] a, double[] b) {
		return norm(sub(a, b));
	}

	/** @return the unit vector of a, or null for a zero vector */
	static double[] unit(double[] a) {
		double n = norm(a);
		return n < 1e-9 ? null : scale(a, 1.0 / n);
	}

	/** @return a unit vector perpendicular to u */
	static double[] perpendicular(double[] u) {
		double[] t = Math.abs(u[0]) < 0.9 ? new double[] { 1, 0, 0 } : new double[] { 0, 1, 0 };
		double[] p = unit(cross(u, t));
		return p == null ? new double[] { 0, 0, 1 } : p;
	}

	/** @return the angle a-b-c in degrees */
	static double angle(double[] a, double[] b, double[] c) {
		double[] u = unit(sub(a, b));
		double[] v = unit(sub(c, b));
		if (u == null || v == null) {
			return 0;
		}
		return Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, dot(u, v)))));
	}
}
