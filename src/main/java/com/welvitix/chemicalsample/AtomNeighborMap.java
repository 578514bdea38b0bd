package com.welvitix.chemicalsample;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.welvitix.chemicalsample.datadictionary.PartRef;

/** For each atom, its bonded neighbour atoms (built from a {@link BondMap}). */
public class AtomNeighborMap {

	private final Map<PartRef, List<PartRef>> m_neighbors = new HashMap<>();

	/** @param bonds the bonds to index */
	public AtomNeighborMap(BondMap bonds) {
		if (bonds == null) {
			return;
		}
		for (int i = 0; i < bonds.size(); i++) {
			PartRef[] a = bonds.getAtoms(i);
			m_neighbors.computeIfAbsent(a[0], k -> new ArrayList<>()).add(a[1]);
			m_neighbors.computeIfAbsent(a[1], k -> new ArrayList<>()).add(a[0]);
		}
	}

	/** @param atom an atom @return its neighbours (empty when none) */
	public PartRef[] getNeighbors(PartRef atom) {
		List<PartRef> l = m_neighbors.get(atom);
		return l == null ? new PartRef[0] : l.toArray(new PartRef[0]);
	}

	/** @return number of atoms having neighbours */
	public int size() {
		return m_neighbors.size();
	}
}
