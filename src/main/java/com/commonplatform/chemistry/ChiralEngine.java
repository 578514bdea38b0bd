package com.commonplatform.chemistry;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.chemicalsample.AtomHybrid;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.DFlagProperty;
import com.welvitix.chemicalsample.SampleProperty;
import com.welvitix.chemicalsample.SelFlag;

/**
 * Chirality of a sample: finds the stereocentres (sp3 atoms with four different substituents),
 * labels them R or S by the Cahn-Ingold-Prelog rules (atomic numbers compared sphere by sphere,
 * multiple bonds counted with duplicate atoms) from the 3D geometry, and inverts the selected
 * centres.
 */
public class ChiralEngine {

	private static final Logger logger = LogManager.getLogger(ChiralEngine.class);

	/** Spheres explored when ranking substituents. */
	private static final int MAX_SPHERES = 12;

	private final ChemicalSample m_sample;

	/**
	 * @param cs the sample
	 */
	public ChiralEngine(ChemicalSample cs) {
		m_sample = cs;
	}

	/**
	 * Labels every stereocentre R or S in the atoms' "conf" column; other atoms lose an old R or S
	 * label.
	 */
	public void chiralCenters() {
		MolecularGraph g = new MolecularGraph();
		g.setUpStructure(m_sample, SelFlag.NULL);
		Atoms atoms = m_sample.getAtomsTable();
		SampleProperty conf = atoms.getOrMakeProperty("conf");
		int centres = 0;
		for (int i = 0; i < g.atomCount(); i++) {
			Character c = label(g, i);
			if (c != null) {
				conf.put(g.m_atoms[i], String.valueOf(c));
				centres++;
			} else {
				Character old = atoms.getConfiguration(g.m_atoms[i]);
				if (old != null && (old == 'R' || old == 'S')) {
					conf.put(g.m_atoms[i], "");
				}
			}
		}
		logger.debug(centres + " stereocentres labelled");
	}

	/**
	 * Inverts chirality. When the selection holds whole molecules (a centre together with its
	 * neighbours), the selected atoms are mirrored through a plane through their centre, giving
	 * the enantiomer. Selected single centres have two substituents swapped instead (the two
	 * smallest branches outside rings are reflected through the plane of the centre and its other
	 * two neighbours). Without a selection the whole sample is mirrored.
	 */
	public void invertChirality() {
		MolecularGraph g = new MolecularGraph();
		g.setUpStructure(m_sample, SelFlag.NULL);
		Atoms atoms = m_sample.getAtomsTable();
		DFlagProperty dflag = atoms.getDFlagProperty();
		int n = g.atomCount();
		boolean[] sel = new boolean[n];
		int nsel = 0;
		for (int i = 0; i < n; i++) {
			sel[i] = dflag.flagIsSet(atoms.IDtoIndex(g.m_atoms[i]), SelFlag.USELECT);
			if (sel[i]) {
				nsel++;
			}
		}
		if (nsel == 0) {
			java.util.Arrays.fill(sel, true);
			nsel = n;
		}
		boolean wholeMolecule = false;
		for (int i = 0; i < n && !wholeMolecule; i++) {
			if (sel[i] && g.m_neighbors[i].length > 0) {
				boolean all = true;
				for (int b : g.m_neighbors[i]) {
					all &= sel[b];
				}
				wholeMolecule = all;
			}
		}
		if (wholeMolecule) {
			double cx = 0;
			for (int i = 0; i < n; i++) {
				if (sel[i]) {
					cx += g.m_xyz[i][0];
				}
			}
			cx /= nsel;
			for (int i = 0; i < n; i++) {
				if (sel[i]) {
					g.m_xyz[i][0] = 2 * cx - g.m_xyz[i][0];
					atoms.setAtomXYZ(g.m_atoms[i], g.m_xyz[i]);
				}
			}
		} else {
			for (int i = 0; i < n; i++) {
				if (sel[i] && g.m_neighbors[i].length == 4) {
					swapSubstituents(g, i);
				}
			}
			for (int i = 0; i < n; i++) {
				atoms.setAtomXYZ(g.m_atoms[i], g.m_xyz[i]);
			}
		}
		m_sample.setNeedsNewVerticesAndVisibleCaches(true);
	}

	/** Swaps the two smallest acyclic branches of a centre by reflection. */
	private void swapSubstituents(MolecularGraph g, int centre) {
		List<int[]> branches = new ArrayList<>();
		for (int b : g.m_neighbors[centre]) {
			Set<Integer> branch = branch(g, centre, b);
			if (branch != null) {
				int[] arr = new int[branch.size() + 1];
				arr[0] = b;
				int k = 1;
				for (int x : branch) {
					arr[k++] = x;
				}
				branches.add(arr);
			}
		}
		if (branches.size() < 2) {
			logger.info("centre " + centre + " has no two acyclic branches to swap");
			return;
		}
		branches.sort((x, y) -> Integer.compare(x.length, y.length));
		int b1 = branches.get(0)[0];
		int b2 = branches.get(1)[0];
		List<Integer> others = new ArrayList<>();
		for (int b : g.m_neighbors[centre]) {
			if (b != b1 && b != b2) {
				others.add(b);
			}
		}
		double[] c = g.m_xyz[centre];
		double[] normal = MolecularGraph.unit(MolecularGraph.sub(g.m_xyz[b1], g.m_xyz[b2]));
		if (normal == null) {
			return;
		}
		if (others.size() == 2) {
			double[] pn = MolecularGraph.unit(MolecularGraph.cross(MolecularGraph.sub(g.m_xyz[others.get(0)], c),
					MolecularGraph.sub(g.m_xyz[others.get(1)], c)));
			if (pn != null) {
				normal = pn;
			}
		}
		for (int k = 0; k < 2; k++) {
			for (int a : branches.get(k)) {
				reflect(g, a, c, normal);
			}
		}
	}

	private static void reflect(MolecularGraph g, int a, double[] point, double[] normal) {
		double d = MolecularGraph.dot(MolecularGraph.sub(g.m_xyz[a], point), normal);
		g.m_xyz[a] = MolecularGraph.sub(g.m_xyz[a], MolecularGraph.scale(normal, 2 * d));
	}

	/** @return the atoms reached from start without passing the centre, or null when it loops back */
	private static Set<Integer> branch(MolecularGraph g, int centre, int start) {
		Set<Integer> seen = new HashSet<>();
		ArrayDeque<Integer> q = new ArrayDeque<>();
		seen.add(start);
		q.add(start);
		while (!q.isEmpty()) {
			int a = q.poll();
			for (int b : g.m_neighbors[a]) {
				if (b == centre) {
					if (a != start) {
						return null;
					}
					continue;
				}
				if (seen.add(b)) {
					q.add(b);
				}
			}
		}
		seen.remove(start);
		return seen;
	}

	// ---------------------------------------------------------------------------------------
	// CIP

	/**
	 * @param g the graph
	 * @param a an atom index
	 * @return 'R' or 'S' for a stereocentre, null otherwise
	 */
	Character label(MolecularGraph g, int a) {
		int[] nb = g.m_neighbors[a];
		int z = g.m_anum[a];
		if (nb.length < 3 || nb.length > 4 || z == 1 || z == 7 && nb.length == 3) {
			return null;
		}
		if (BeautifyGeometryEngine.hybridOf(g, a) != AtomHybrid.SP3_Hybrid) {
			return null;
		}
		if (nb.length == 3 && (z != 6 || g.bondOrderSum(a) > 3.01)) {
			return null;
		}
		List<List<List<Integer>>> keys = new ArrayList<>();
		for (int b : nb) {
			keys.add(spheres(g, a, b));
		}
		// implicit hydrogen: a branch of one hydrogen
		Integer[] order = new Integer[nb.length];
		for (int i = 0; i < nb.length; i++) {
			order[i] = i;
		}
		java.util.Arrays.sort(order, (x, y) -> compare(keys.get(y), keys.get(x)));
		for (int i = 0; i + 1 < order.length; i++) {
			if (compare(keys.get(order[i]), keys.get(order[i + 1])) == 0) {
				return null;
			}
		}
		if (nb.length == 3 && compare(keys.get(order[2]), hydrogenKey()) <= 0) {
			// the implicit hydrogen must rank last, which fails only for another hydrogen
			return null;
		}
		double[] pa = g.m_xyz[nb[order[0]]];
		double[] pb = g.m_xyz[nb[order[1]]];
		double[] pc = g.m_xyz[nb[order[2]]];
		double[] pd = nb.length == 4 ? g.m_xyz[nb[order[3]]] : g.m_xyz[a];
		double t = MolecularGraph.dot(MolecularGraph.sub(pa, pd),
				MolecularGraph.cross(MolecularGraph.sub(pb, pd), MolecularGraph.sub(pc, pd)));
		if (Math.abs(t) < 1e-6) {
			return null;
		}
		return t < 0 ? 'R' : 'S';
	}

	private static List<List<Integer>> hydrogenKey() {
		List<List<Integer>> k = new ArrayList<>();
		k.add(Collections.singletonList(1));
		return k;
	}

	/**
	 * The hierarchical digraph of a branch, sphere by sphere: each sphere is the list of atomic
	 * numbers of its atoms, highest first; a multiple bond adds duplicate atoms (which have no
	 * substituents of their own).
	 */
	private static List<List<Integer>> spheres(MolecularGraph g, int centre, int start) {
		List<List<Integer>> out = new ArrayList<>();
		// node: atom, parent, duplicate flag
		List<int[]> current = new ArrayList<>();
		current.add(new int[] { start, centre, 0 });
		Set<Integer> visited = new HashSet<>();
		visited.add(centre);
		for (int s = 0; s < MAX_SPHERES && !current.isEmpty(); s++) {
			List<Integer> zs = new ArrayList<>();
			List<int[]> next = new ArrayList<>();
			for (int[] node : current) {
				zs.add(node[2] == 2 ? 0 : g.m_anum[node[0]]);
				if (node[2] != 0) {
					continue;
				}
				visited.add(node[0]);
				int a = node[0];
				for (int j = 0; j < g.m_neighbors[a].length; j++) {
					int b = g.m_neighbors[a][j];
					int k = g.m_neighborBonds[a][j];
					double order = g.m_bondType[k] == BondType.Aromatic ? 2 : Math.round(g.m_bondOrder[k]);
					if (b == node[1]) {
						// duplicates of the parent for a multiple bond back to it
						for (int d = 1; d < order; d++) {
							next.add(new int[] { b, a, 1 });
						}
						continue;
					}
					next.add(new int[] { b, a, visited.contains(b) ? 1 : 0 });
					for (int d = 1; d < order; d++) {
						next.add(new int[] { b, a, 1 });
					}
				}
			}
			zs.sort(Collections.reverseOrder());
			out.add(zs);
			current = next;
		}
		return out;
	}

	/** Compares two digraph keys sphere by sphere. */
	private static int compare(List<List<Integer>> x, List<List<Integer>> y) {
		int n = Math.max(x.size(), y.size());
		for (int s = 0; s < n; s++) {
			List<Integer> a = s < x.size() ? x.get(s) : Collections.emptyList();
			List<Integer> b = s < y.size() ? y.get(s) : Collections.emptyList();
			int m = Math.max(a.size(), b.size());
			for (int i = 0; i < m; i++) {
				int za = i < a.size() ? a.get(i) : -1;
				int zb = i < b.size() ? b.get(i) : -1;
				if (za != zb) {
					return Integer.compare(za, zb);
				}
			}
		}
		return 0;
	}
}
