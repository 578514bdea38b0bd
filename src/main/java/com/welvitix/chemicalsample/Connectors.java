package com.welvitix.chemicalsample;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.chemicalsample.datadictionary.TableID;

/**
 * The generic link table of a sample: each row connects two parts (from, to) with an integer
 * type. Atoms are linked to their bonds (in bond-end order), atoms and bonds to their groups,
 * groups to supergroups, views to windows, and so on. Links are symmetric for queries. The
 * columns from/to hold references as "table:id" text, so the table is written and read like
 * any other; lookups go through a hash rebuilt on demand.
 */
public class Connectors extends SamplePart {

	private static final long serialVersionUID = 1L;

	private StringProperty m_from;
	private StringProperty m_to;
	private IntProperty m_type;
	private final List<PartRef[]> m_links = new ArrayList<>();
	private final Map<PartRef, List<Integer>> m_byPart = new HashMap<>();
	private boolean m_dirty = true;
	private int m_hashedRows = -1;

	/**
	 * @param name table name ("connector")
	 * @param cs the sample
	 */
	public Connectors(String name, ChemicalSample cs) {
		super(name, cs);
		m_from = (StringProperty) getOrMakeProperty("from");
		m_to = (StringProperty) getOrMakeProperty("to");
		m_type = (IntProperty) getOrMakeProperty("connect_type");
	}

	/** Marks the lookup hash stale; it is rebuilt on the next query. */
	public void needsHashing() {
		m_dirty = true;
	}

	static PartRef parseRef(String text) {
		if (text == null) {
			return null;
		}
		int c = text.lastIndexOf(':');
		if (c <= 0) {
			return null;
		}
		try {
			TableID t = DataDictionary.getInstance().getOrMakeTableID(text.substring(0, c));
			return PartRef.getPartRef(t, Integer.parseInt(text.substring(c + 1).trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private synchronized void hash() {
		if (!m_dirty && m_hashedRows == size()) {
			return;
		}
		m_links.clear();
		m_byPart.clear();
		for (int r = 0; r < size(); r++) {
			PartRef a = parseRef(m_from.getAsString(r));
			PartRef b = parseRef(m_to.getAsString(r));
			m_links.add(new PartRef[] { a, b });
			if (a != null) {
				m_byPart.computeIfAbsent(a, k -> new ArrayList<>()).add(r);
			}
			if (b != null) {
				m_byPart.computeIfAbsent(b, k -> new ArrayList<>()).add(r);
			}
		}
		m_hashedRows = size();
		m_dirty = false;
	}

	/**
	 * Links two parts.
	 * @param from first part
	 * @param to second part
	 * @param type link type
	 * @return the connector row's reference
	 */
	public synchronized PartRef connect(PartRef from, PartRef to, int type) {
		if (from == null || to == null) {
			return null;
		}
		PartRef ref = addNewPart();
		int row = size() - 1;
		m_from.put(row, from.toString());
		m_to.put(row, to.toString());
		m_type.set(row, type);
		if (!m_dirty && m_hashedRows == row) {
			m_links.add(new PartRef[] { from, to });
			m_byPart.computeIfAbsent(from, k -> new ArrayList<>()).add(row);
			m_byPart.computeIfAbsent(to, k -> new ArrayList<>()).add(row);
			m_hashedRows = size();
		} else {
			m_dirty = true;
		}
		return ref;
	}

	/**
	 * Removes the links between two parts.
	 * @param a one part
	 * @param b the other
	 */
	public synchronized void disconnect(PartRef a, PartRef b) {
		hash();
		List<Integer> rows = m_byPart.get(a);
		if (rows == null) {
			return;
		}
		List<PartRef> dead = new ArrayList<>();
		for (int r : rows) {
			PartRef[] l = m_links.get(r);
			if ((l[0] == a && l[1] == b) || (l[0] == b && l[1] == a)) {
				dead.add(getPartRef(r));
			}
		}
		for (PartRef d : dead) {
			deleteUnSafe(d);
		}
		m_dirty = true;
	}

	/**
	 * Removes every link of a part.
	 * @param ref the part
	 */
	public synchronized void removeConnections(PartRef ref) {
		hash();
		List<Integer> rows = m_byPart.get(ref);
		if (rows == null || rows.isEmpty()) {
			return;
		}
		List<PartRef> dead = new ArrayList<>();
		for (int r : rows) {
			dead.add(getPartRef(r));
		}
		for (PartRef d : dead) {
			deleteUnSafe(d);
		}
		m_dirty = true;
	}

	/**
	 * Removes every link of several parts at once.
	 * @param refs the parts
	 */
	public synchronized void removeConnections(java.util.Collection<PartRef> refs) {
		hash();
		java.util.Set<PartRef> dead = new java.util.HashSet<>();
		for (PartRef ref : refs) {
			List<Integer> rows = m_byPart.get(ref);
			if (rows != null) {
				for (int r : rows) {
					dead.add(getPartRef(r));
				}
			}
		}
		if (!dead.isEmpty()) {
			deleteUnSafe(dead);
		}
	}

	@Override
	public void deleteUnSafe(java.util.Collection<PartRef> refs) {
		super.deleteUnSafe(refs);
		m_dirty = true;
	}

	/**
	 * Removes every link touching a table.
	 * @param table the table
	 */
	public synchronized void removeConnectionsOfTable(TableID table) {
		hash();
		List<PartRef> dead = new ArrayList<>();
		for (int r = 0; r < m_links.size(); r++) {
			PartRef[] l = m_links.get(r);
			if ((l[0] != null && l[0].isTable(table)) || (l[1] != null && l[1].isTable(table))) {
				dead.add(getPartRef(r));
			}
		}
		for (PartRef d : dead) {
			deleteUnSafe(d);
		}
		m_dirty = true;
	}

	/**
	 * Removes the links whose ends no longer exist in the sample.
	 * @return the number of links removed
	 */
	public synchronized int deleteInvalid() {
		hash();
		ChemicalSample cs = getChemicalSample();
		List<PartRef> dead = new ArrayList<>();
		for (int r = 0; r < m_links.size(); r++) {
			PartRef[] l = m_links.get(r);
			if (l[0] == null || l[1] == null || (cs != null && (!cs.partExists(l[0]) || !cs.partExists(l[1])))) {
				dead.add(getPartRef(r));
			}
		}
		for (PartRef d : dead) {
			deleteUnSafe(d);
		}
		m_dirty = true;
		return dead.size();
	}

	private synchronized List<PartRef> connected(PartRef ref, TableID table) {
		hash();
		List<PartRef> out = new ArrayList<>();
		List<Integer> rows = m_byPart.get(ref);
		if (rows == null) {
			return out;
		}
		LinkedHashSet<PartRef> seen = new LinkedHashSet<>();
		for (int r : rows) {
			PartRef[] l = m_links.get(r);
			PartRef other = l[0] == ref ? l[1] : l[0];
			if (other != null && other != ref && (table == null || other.isTable(table))) {
				seen.add(other);
			}
		}
		out.addAll(seen);
		return out;
	}

	/**
	 * @param ref a part
	 * @param table table of the wanted parts (null for every table)
	 * @return the parts linked to ref, in link order
	 */
	public PartRef[] getConnectedObjects(PartRef ref, TableID table) {
		return connected(ref, table).toArray(new PartRef[0]);
	}

	/**
	 * @param ref a part
	 * @param table table of the wanted parts
	 * @return the parts linked to ref in the order the links were made (bond ends: first, second)
	 */
	public PartRef[] getConnectedObjectsInConnectorOrder(PartRef ref, TableID table) {
		return getConnectedObjects(ref, table);
	}

	/**
	 * @param ref a part
	 * @param table a table
	 * @return the first part of that table linked to ref, or null
	 */
	public PartRef getOnlyConnectedObjectOfType(PartRef ref, TableID table) {
		List<PartRef> l = connected(ref, table);
		return l.isEmpty() ? null : l.get(0);
	}

	/** @param a a part @param b a part @return true when they are linked */
	public boolean areConnected(PartRef a, PartRef b) {
		return connected(a, b == null ? null : b.getTableID()).contains(b);
	}

	/**
	 * @param a1 an atom
	 * @param a2 another atom
	 * @return the bond linking both, or null
	 */
	public PartRef getBond(PartRef a1, PartRef a2) {
		if (a1 == null || a2 == null) {
			return null;
		}
		List<PartRef> b2 = connected(a2, DataDictionary.BONDID);
		for (PartRef b : connected(a1, DataDictionary.BONDID)) {
			if (b2.contains(b)) {
				return b;
			}
		}
		return null;
	}

	/**
	 * @param bond a bond (used as the end of a coordinate bond)
	 * @param atom an atom
	 * @return the bond linking the bond and the atom, or null
	 */
	public PartRef getBondBetweenAtomAndBond(PartRef bond, PartRef atom) {
		return getBond(bond, atom);
	}

	/** @param atom an atom @return the MOLECULE groups holding it */
	public PartRef[] getConnectedMolecules(PartRef atom) {
		List<PartRef> out = new ArrayList<>();
		Groups groups = getChemicalSample() == null ? null : getChemicalSample().getGroups();
		for (PartRef g : connected(atom, DataDictionary.MOLGROUPID)) {
			if (groups == null || groups.getGroupType(g) == GroupType.MOLECULE) {
				out.add(g);
			}
		}
		return out.toArray(new PartRef[0]);
	}

	/**
	 * Swaps the order of the two atom ends of a bond.
	 * @param bond the bond
	 */
	public synchronized void reverseBond(PartRef bond) {
		hash();
		List<Integer> rows = m_byPart.get(bond);
		if (rows == null) {
			return;
		}
		List<Integer> atomRows = new ArrayList<>();
		for (int r : rows) {
			PartRef[] l = m_links.get(r);
			PartRef other = l[0] == bond ? l[1] : l[0];
			if (other != null && (other.isTable(DataDictionary.ATOMID) || other.isTable(DataDictionary.BONDID))) {
				atomRows.add(r);
			}
		}
		if (atomRows.size() < 2) {
			return;
		}
		int r0 = atomRows.get(0);
		int r1 = atomRows.get(atomRows.size() - 1);
		String f0 = m_from.getAsString(r0), t0 = m_to.getAsString(r0);
		m_from.put(r0, m_from.getAsString(r1));
		m_to.put(r0, m_to.getAsString(r1));
		m_from.put(r1, f0);
		m_to.put(r1, t0);
		m_dirty = true;
	}

	/**
	 * @param bondMap bonds of the display
	 * @return the atoms' neighbour lists built from those bonds
	 */
	public AtomNeighborMap getAtomList(BondMap bondMap) {
		return new AtomNeighborMap(bondMap);
	}

	/**
	 * Neighbour row indexes of every atom.
	 * @param atoms the atom table
	 * @param neighbors neighbour lists
	 * @param initialCapacity expected neighbours per atom
	 * @return per atom row, its neighbours' rows (null for an atom without bonds)
	 */
	public int[][] buildBondedAtomsArray(Atoms atoms, AtomNeighborMap neighbors, int initialCapacity) {
		int[][] out = new int[atoms.size()][];
		for (int r = 0; r < atoms.size(); r++) {
			PartRef[] n = neighbors.getNeighbors(atoms.getPartRef(r));
			if (n.length == 0) {
				continue;
			}
			int[] idx = new int[n.length];
			int k = 0;
			for (PartRef a : n) {
				int i = atoms.IDtoIndex(a);
				if (i >= 0) {
					idx[k++] = i;
				}
			}
			out[r] = Arrays.copyOf(idx, k);
		}
		return out;
	}

	/**
	 * Flags every atom reachable from a start atom.
	 * @param branchAtoms receives the reached atom rows (must hold them all)
	 * @param bondedAtoms neighbour rows per atom row
	 * @param start start atom row
	 * @param flag flag set on reached atoms
	 * @param dflag the atoms' flag column
	 * @param clearFirst clear the flag on every atom first
	 * @return number of atoms reached
	 */
	public int flagBranch(int[] branchAtoms, int[][] bondedAtoms, int start, SelFlag flag, DFlagProperty dflag,
			boolean clearFirst) {
		if (clearFirst) {
			dflag.clearAllSelectionFlag(flag);
		}
		int count = 0;
		int head = 0;
		branchAtoms[count++] = start;
		dflag.setSelectionFlag(start, flag);
		while (head < count) {
			int a = branchAtoms[head++];
			if (bondedAtoms[a] == null) {
				continue;
			}
			for (int n : bondedAtoms[a]) {
				if (!dflag.flagIsSet(n, flag) && count < branchAtoms.length) {
					dflag.setSelectionFlag(n, flag);
					branchAtoms[count++] = n;
				}
			}
		}
		return count;
	}

	/** @return number of links (the lookup hash is brought up to date first) */
	@Override
	public int getRowCount() {
		hash();
		return super.getRowCount();
	}

	@Override
	public void deleteUnSafe(PartRef ref) {
		super.deleteUnSafe(ref);
		m_dirty = true;
	}

	@Override
	public void deleteAll() {
		super.deleteAll();
		m_dirty = true;
	}
}
