package com.welvitix.chemicalsample.subsearch;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import com.welvitix.ProgressListener;

/**
 * A graph of atoms and bonds for substructure search. A query molecule searches another
 * molecule with {@link #searchIn}; every embedding found is an int array giving, for each query
 * atom id, the id of the matched atom.
 */
public class Molecule {

	/** How results are reported. */
	public enum SearchMode {
		/** Every embedding, in query atom order (symmetric embeddings are all reported). */
		ATOMS_ORDERED,
		/** One embedding per set of matched atoms. */
		ATOMS_UNORDERED
	}

	/** Options of a search. */
	public enum SearchFlags {
		/** Keep the embeddings in {@link #getAtomResults()}. */
		SAVE_RESULTS,
		/** Match atoms whatever their formal charge. */
		IGNORE_FORMAL_CHARGE,
		/** Match bonds whatever their order. */
		IGNORE_BOND_ORDER,
		/** Stop at the first embedding. */
		FIRST_ONLY
	}

	private final List<Atom> m_atoms = new ArrayList<>();
	private final List<Bond> m_bonds = new ArrayList<>();
	private final List<int[]> m_atomResults = new ArrayList<>();

	/** An empty graph. */
	public Molecule() {
	}

	/** @param atom an atom, given the next id */
	public void addAtom(Atom atom) {
		atom.setId(m_atoms.size());
		m_atoms.add(atom);
	}

	/** @param bond a bond between atoms of this graph */
	public void addBond(Bond bond) {
		m_bonds.add(bond);
		bond.getAtom1().addBond(bond);
		bond.getAtom2().addBond(bond);
	}

	/** @return the atoms in id order */
	public List<Atom> getAtoms() {
		return Collections.unmodifiableList(m_atoms);
	}

	/** @return the bonds */
	public List<Bond> getBonds() {
		return Collections.unmodifiableList(m_bonds);
	}

	/** @param id an atom id @return the atom */
	public Atom getAtomById(int id) {
		return m_atoms.get(id);
	}

	/** @return the embeddings saved by the last search */
	public List<int[]> getAtomResults() {
		return m_atomResults;
	}

	/**
	 * Finds every embedding of this (query) graph in another graph.
	 * @param target the searched graph
	 * @param listener told of progress over the target's atoms; returning false stops the search
	 *            (may be null)
	 * @param mode how embeddings are reported
	 * @param flags options
	 * @return the number of embeddings found
	 */
	public int searchIn(Molecule target, ProgressListener listener, SearchMode mode, SearchFlags[] flags) {
		List<SearchFlags> f = flags == null ? Collections.emptyList() : Arrays.asList(flags);
		boolean save = f.contains(SearchFlags.SAVE_RESULTS);
		boolean ignoreCharge = f.contains(SearchFlags.IGNORE_FORMAL_CHARGE);
		boolean ignoreOrder = f.contains(SearchFlags.IGNORE_BOND_ORDER);
		boolean firstOnly = f.contains(SearchFlags.FIRST_ONLY);
		m_atomResults.clear();
		if (m_atoms.isEmpty()) {
			return 0;
		}
		int[] order = searchOrder();
		int[] mapping = new int[m_atoms.size()];
		Arrays.fill(mapping, -1);
		boolean[] used = new boolean[target.m_atoms.size()];
		List<int[]> found = new ArrayList<>();
		List<java.util.Set<Integer>> seenSets = new ArrayList<>();
		Search s = new Search(target, order, mapping, used, found, ignoreCharge, ignoreOrder, firstOnly, mode, seenSets);
		Atom first = m_atoms.get(order[0]);
		for (int t = 0; t < target.m_atoms.size() && !s.m_stop; t++) {
			if (listener != null && !listener.calcProgressed(t, target.m_atoms.size(), null)) {
				break;
			}
			if (first.matches(target.m_atoms.get(t), ignoreCharge)) {
				mapping[order[0]] = t;
				used[t] = true;
				s.extend(1);
				used[t] = false;
				mapping[order[0]] = -1;
			}
		}
		if (save) {
			m_atomResults.addAll(found);
		}
		return found.size();
	}

	/** @return query atom ids in breadth-first order, component by component */
	private int[] searchOrder() {
		int n = m_atoms.size();
		int[] order = new int[n];
		boolean[] seen = new boolean[n];
		int k = 0;
		for (int start = 0; start < n; start++) {
			if (seen[start]) {
				continue;
			}
			Deque<Atom> q = new ArrayDeque<>();
			q.add(m_atoms.get(start));
			seen[start] = true;
			while (!q.isEmpty()) {
				Atom a = q.poll();
				order[k++] = a.getId();
				for (Bond b : a.getBonds()) {
					Atom o = b.getOther(a);
					if (!seen[o.getId()]) {
						seen[o.getId()] = true;
						q.add(o);
					}
				}
			}
		}
		return order;
	}

	private final class Search {
		final Molecule m_target;
		final int[] m_order;
		final int[] m_mapping;
		final boolean[] m_used;
		final List<int[]> m_found;
		final boolean m_ignoreCharge;
		final boolean m_ignoreOrder;
		final boolean m_firstOnly;
		final SearchMode m_mode;
		final List<java.util.Set<Integer>> m_seenSets;
		boolean m_stop;

		Search(Molecule target, int[] order, int[] mapping, boolean[] used, List<int[]> found, boolean ignoreCharge,
				boolean ignoreOrder, boolean firstOnly, SearchMode mode, List<java.util.Set<Integer>> seenSets) {
			m_target = target;
			m_order = order;
			m_mapping = mapping;
			m_used = used;
			m_found = found;
			m_ignoreCharge = ignoreCharge;
			m_ignoreOrder = ignoreOrder;
			m_firstOnly = firstOnly;
			m_mode = mode;
			m_seenSets = seenSets;
		}

		void extend(int depth) {
			if (m_stop) {
				return;
			}
			if (depth == m_order.length) {
				record();
				return;
			}
			Atom q = m_atoms.get(m_order[depth]);
			// candidates: neighbours of a mapped neighbour, or every atom for a new component
			List<Atom> candidates = null;
			for (Bond b : q.getBonds()) {
				int mapped = m_mapping[b.getOther(q).getId()];
				if (mapped >= 0) {
					Atom anchor = m_target.m_atoms.get(mapped);
					candidates = new ArrayList<>();
					for (Bond tb : anchor.getBonds()) {
						candidates.add(tb.getOther(anchor));
					}
					break;
				}
			}
			if (candidates == null) {
				candidates = m_target.m_atoms;
			}
			for (Atom t : candidates) {
				int tid = t.getId();
				if (m_used[tid] || !q.matches(t, m_ignoreCharge) || !bondsMatch(q, t)) {
					continue;
				}
				m_mapping[q.getId()] = tid;
				m_used[tid] = true;
				extend(depth + 1);
				m_used[tid] = false;
				m_mapping[q.getId()] = -1;
				if (m_stop) {
					return;
				}
			}
		}

		private boolean bondsMatch(Atom q, Atom t) {
			for (Bond qb : q.getBonds()) {
				int mapped = m_mapping[qb.getOther(q).getId()];
				if (mapped < 0) {
					continue;
				}
				Bond tb = t.getBondTo(m_target.m_atoms.get(mapped));
				if (tb == null || (!m_ignoreOrder && !qb.matches(tb))) {
					return false;
				}
			}
			return true;
		}

		private void record() {
			int[] result = m_mapping.clone();
			if (m_mode == SearchMode.ATOMS_UNORDERED) {
				java.util.Set<Integer> set = new java.util.HashSet<>();
				for (int v : result) {
					set.add(v);
				}
				if (m_seenSets.contains(set)) {
					return;
				}
				m_seenSets.add(set);
			}
			m_found.add(result);
			if (m_firstOnly) {
				m_stop = true;
			}
		}
	}
}
