package com.welvitix.chemicalsample;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * Groups the atoms of a sample for molecular dynamics: every connected set of atoms becomes a
 * MOLECULE group, molecules of the same composition and connectivity are gathered in one
 * supergroup (a compound), and the atoms of each molecule get MD atom ids 1..n in matching order.
 */
public class Groupper {

	private static final Logger logger = LogManager.getLogger(Groupper.class);

	/** The supergroup column holding the structure a compound was made of. */
	private static final String SIGNATURE = "signature";

	private final ChemicalSample m_cs;
	private final boolean m_onlyUngrouped;
	private final List<String> m_log = new ArrayList<>();
	private boolean m_modified;

	/** @param cs the sample to group */
	public Groupper(ChemicalSample cs) {
		this(cs, false);
	}

	/**
	 * @param cs the sample to group
	 * @param onlyUngrouped keep existing molecule groups and group only atoms outside them
	 */
	public Groupper(ChemicalSample cs, boolean onlyUngrouped) {
		m_cs = cs;
		m_onlyUngrouped = onlyUngrouped;
	}

	/** @return messages about what grouping changed or found */
	public List<String> getLog() {
		return m_log;
	}

	/** @return true when grouping changed the sample */
	public boolean isCSModified() {
		return m_modified;
	}

	private List<List<PartRef>> components(PartRef[] atoms) {
		Atoms a = m_cs.getAtomsTable();
		Set<PartRef> seen = new HashSet<>();
		List<List<PartRef>> out = new ArrayList<>();
		for (PartRef s : atoms) {
			if (!seen.add(s)) {
				continue;
			}
			List<PartRef> mol = new ArrayList<>();
			ArrayDeque<PartRef> q = new ArrayDeque<>();
			q.add(s);
			while (!q.isEmpty()) {
				PartRef x = q.poll();
				mol.add(x);
				for (PartRef n : a.getBondedAtoms(x)) {
					if (seen.add(n)) {
						q.add(n);
					}
				}
			}
			out.add(mol);
		}
		return out;
	}

	/** Canonical atom order of a molecule: breadth first from its heaviest, most connected atom. */
	private List<PartRef> canonicalOrder(List<PartRef> mol) {
		Atoms a = m_cs.getAtomsTable();
		PartRef start = mol.get(0);
		for (PartRef x : mol) {
			if (rank(a, x) > rank(a, start)) {
				start = x;
			}
		}
		List<PartRef> out = new ArrayList<>();
		Set<PartRef> seen = new HashSet<>();
		ArrayDeque<PartRef> q = new ArrayDeque<>();
		q.add(start);
		seen.add(start);
		while (!q.isEmpty()) {
			PartRef x = q.poll();
			out.add(x);
			List<PartRef> n = new ArrayList<>(java.util.Arrays.asList(a.getBondedAtoms(x)));
			n.sort((p, r) -> Long.compare(rank(a, r), rank(a, p)));
			for (PartRef y : n) {
				if (seen.add(y)) {
					q.add(y);
				}
			}
		}
		return out;
	}

	private static long rank(Atoms a, PartRef x) {
		return a.getAtomicNumber(x) * 100L + a.getBondedAtoms(x).length;
	}

	/**
	 * @param mol the atoms of a molecule
	 * @param ref the atoms of a molecule in MD atom id order
	 * @return the atoms of mol in the order that maps them, atom for atom and bond for bond, onto
	 *         ref, or null when they are not alike (or no such order is found in a bounded search)
	 */
	private List<PartRef> matchOrder(List<PartRef> mol, List<PartRef> ref) {
		Atoms a = m_cs.getAtomsTable();
		int n = ref.size();
		if (mol.size() != n || !formula(mol).equals(formula(ref))) {
			return null;
		}
		Map<PartRef, Integer> index = new java.util.HashMap<>();
		for (int i = 0; i < n; i++) {
			index.put(ref.get(i), i);
		}
		PartRef[] to = new PartRef[n];
		Set<PartRef> used = new HashSet<>();
		List<ArrayDeque<PartRef>> options = new ArrayList<>();
		// per step, the elements of the end atoms taken there: one of an atom's end atoms of an
		// element stands for the others, so when it failed they are not tried
		List<Set<Integer>> ends = new ArrayList<>();
		long steps = 0;
		int i = 0;
		while (i >= 0 && i < n && steps++ < 100L * n + 10000) {
			if (options.size() == i) {
				// the atoms bonded to the one an earlier bonded atom of ref took (any for the first)
				PartRef earlier = null;
				for (PartRef y : a.getBondedAtoms(ref.get(i))) {
					Integer k = index.get(y);
					if (k != null && k < i) {
						earlier = to[k];
					}
				}
				options.add(new ArrayDeque<>(earlier == null ? mol : java.util.Arrays.asList(a.getBondedAtoms(earlier))));
				ends.add(earlier == null ? null : new HashSet<>());
			}
			used.remove(to[i]);
			to[i] = null;
			while (to[i] == null && !options.get(i).isEmpty()) {
				PartRef y = options.get(i).poll();
				if (!used.contains(y) && fits(y, ref.get(i), to, index) && (ends.get(i) == null
						|| a.getBondedAtoms(y).length > 1 || ends.get(i).add(a.getAtomicNumber(y)))) {
					to[i] = y;
				}
			}
			if (to[i] == null) {
				ends.remove(i);
				options.remove(i--);
			} else {
				used.add(to[i++]);
			}
		}
		return i == n ? java.util.Arrays.asList(to) : null;
	}

	/** @return true when y is of r's element and bond count and bonded to what r's mapped neighbours took */
	private boolean fits(PartRef y, PartRef r, PartRef[] to, Map<PartRef, Integer> index) {
		Atoms a = m_cs.getAtomsTable();
		if (rank(a, y) != rank(a, r)) {
			return false;
		}
		List<PartRef> bonded = java.util.Arrays.asList(a.getBondedAtoms(y));
		for (PartRef x : a.getBondedAtoms(r)) {
			Integer k = index.get(x);
			if (k != null && to[k] != null && !bonded.contains(to[k])) {
				return false;
			}
		}
		return true;
	}

	/** A signature of a molecule in canonical order (elements and bonds). */
	private String signature(List<PartRef> ordered) {
		Atoms a = m_cs.getAtomsTable();
		StringBuilder sb = new StringBuilder();
		for (PartRef x : ordered) {
			sb.append(a.getAtomicNumber(x)).append('(');
			List<Integer> n = new ArrayList<>();
			for (PartRef y : a.getBondedAtoms(x)) {
				n.add(ordered.indexOf(y));
			}
			java.util.Collections.sort(n);
			sb.append(n).append(')');
		}
		return sb.toString();
	}

	/**
	 * Groups the atoms (see the class comment).
	 * @return true when every atom ended in a molecule of a compound
	 */
	public boolean groupAtoms() {
		Groups groups = m_cs.getGroups();
		Supergroups sgs = m_cs.getSupergroups();
		Connectors c = m_cs.getConnectorsTable();
		Atoms a = m_cs.getAtomsTable();
		// a regroup keeps each molecule group that still holds exactly one whole molecule (callers
		// look up such groups again afterwards) and puts it in a compound anew, unless its compound
		// is kept: the first of its kind whose molecules are all kept and, in MD atom id order, still
		// of the structure it was made of (its potentials are linked to it; those of a compound not
		// kept go with it)
		List<PartRef> kept = new ArrayList<>();
		if (!m_onlyUngrouped) {
			List<PartRef> old = new ArrayList<>();
			Set<PartRef> claimed = new HashSet<>();
			for (PartRef g : groups.getAllGroupsOfType(GroupType.MOLECULE)) {
				List<PartRef> atoms = java.util.Arrays.asList(groups.getGroupAtoms(g));
				if (!atoms.isEmpty() && java.util.Collections.disjoint(claimed, atoms)
						&& new HashSet<>(components(new PartRef[] { atoms.get(0) }).get(0)).equals(new HashSet<>(atoms))) {
					claimed.addAll(atoms);
					kept.add(g);
				} else {
					old.add(g);
				}
			}
			for (PartRef g : old) {
				m_cs.delete(g);
			}
			Set<String> keptKinds = new HashSet<>();
			for (PartRef sg : sgs.getAllPartRefs()) {
				if (c.getConnectedObjects(sg, DataDictionary.GUNMOLECULEINFOID).length == 0
						&& !(isUnchanged(sg, kept) && keptKinds.add(signature(mdOrder(sgs.getMembers(sg)[0]))))) {
					for (PartRef row : c.getConnectedObjects(sg, DataDictionary.ME_MD_POTENTIALMATCHID)) {
						m_cs.delete(row);
					}
					m_cs.delete(sg);
				}
			}
			m_modified |= !old.isEmpty() || !kept.isEmpty();
		}
		List<PartRef> free = new ArrayList<>();
		for (PartRef x : a.getAllPartRefs()) {
			boolean inMolecule = false;
			for (PartRef g : c.getConnectedObjects(x, DataDictionary.MOLGROUPID)) {
				if (groups.getGroupType(g) == GroupType.MOLECULE) {
					inMolecule = true;
					break;
				}
			}
			if (!inMolecule) {
				free.add(x);
			}
		}
		// new molecules make compounds of their own: the compounds already there (those of a
		// partial grouping, and the molecule gun's, which a regroup keeps) take no new members
		Map<String, PartRef> compounds = new LinkedHashMap<>();
		Set<PartRef> before = new HashSet<>(java.util.Arrays.asList(sgs.getAllPartRefs()));
		int made = 0;
		List<List<PartRef>> molecules = new ArrayList<>();
		for (PartRef g : kept) {
			molecules.add(java.util.Arrays.asList(groups.getGroupAtoms(g)));
		}
		molecules.addAll(components(free.toArray(new PartRef[0])));
		// a kept compound takes new molecules of its kind, wherever they stand, the molecule gun's none
		for (PartRef g : kept) {
			if (sgs.getSupergroup(g) != null
					&& c.getConnectedObjects(sgs.getSupergroup(g), DataDictionary.GUNMOLECULEINFOID).length == 0) {
				compounds.putIfAbsent(signature(mdOrder(g)), sgs.getSupergroup(g));
				made++;
			}
		}
		for (int k = 0; k < molecules.size(); k++) {
			if (k < kept.size() && sgs.getSupergroup(kept.get(k)) != null) {
				continue;
			}
			List<PartRef> ordered = canonicalOrder(molecules.get(k));
			String sig = signature(ordered);
			PartRef sg = compounds.get(sig);
			for (java.util.Iterator<PartRef> it = compounds.values().iterator(); sg == null && it.hasNext();) {
				// a molecule of a kind there in another atom order takes that kind's order
				PartRef other = it.next();
				List<PartRef> alike = matchOrder(ordered, mdOrder(sgs.getMembers(other)[0]));
				if (alike != null) {
					ordered = alike;
					sg = other;
				}
			}
			if (sg == null) {
				sg = sgs.addNewPart();
				sgs.setName(sg, formula(ordered));
				sgs.getOrMakeProperty(SIGNATURE).put(sg, sig);
				compounds.put(sig, sg);
			}
			// a molecule joining a kept compound takes its MD-ME atom types
			List<PartRef> like = before.contains(sg) ? mdOrder(sgs.getMembers(sg)[0]) : null;
			PartRef g = k < kept.size() ? kept.get(k)
					: groups.groupAtoms(formula(ordered), GroupType.MOLECULE, new PartRefList(ordered.toArray(new PartRef[0])));
			sgs.addMember(sg, g);
			for (int i = 0; i < ordered.size(); i++) {
				a.setMDAtomID(ordered.get(i), i + 1);
				if (like != null) {
					a.setMEMDAtomType(ordered.get(i), a.getMEMDAtomType(like.get(i)));
				}
			}
			made++;
		}
		if (made > 0) {
			m_modified = true;
			m_log.add(made + " molecule(s) grouped into " + sgs.size() + " compound(s).");
			logger.debug("{}: {} molecules grouped", m_cs.getName(), made);
		}
		numberAtomTypes(before);
		return checkGrouping().isEmpty();
	}

	/** @return the atoms of a molecule group in MD atom id order */
	private List<PartRef> mdOrder(PartRef g) {
		Atoms a = m_cs.getAtomsTable();
		List<PartRef> atoms = new ArrayList<>(java.util.Arrays.asList(m_cs.getGroups().getGroupAtoms(g)));
		atoms.sort((x, y) -> Integer.compare(a.getMDAtomID(x), a.getMDAtomID(y)));
		return atoms;
	}

	/**
	 * @return true when every molecule of the compound is kept and, in MD atom id order, of the
	 *         structure the compound was made of (whatever its name)
	 */
	private boolean isUnchanged(PartRef sg, List<PartRef> kept) {
		String sig = m_cs.getSupergroups().getOrMakeProperty(SIGNATURE).getAsString(sg);
		PartRef[] members = m_cs.getSupergroups().getMembers(sg);
		if ((sig == null || sig.isEmpty()) && members.length > 0
				&& formula(mdOrder(members[0])).equals(m_cs.getSupergroups().getName(sg))) {
			// a compound of a file saved without its structure: the one its first molecule shows
			sig = signature(mdOrder(members[0]));
		}
		for (PartRef g : members) {
			if (!kept.contains(g) || !signature(mdOrder(g)).equals(sig)) {
				return false;
			}
		}
		return members.length > 0;
	}

	/**
	 * Gives the atoms their MD atom type ids: one type per MD atom id of a compound, numbered on
	 * from 1 compound after compound in table order (the molecules of a compound share them). The
	 * potentials between compounds, which name the types of their first molecules, follow the
	 * types of the compounds kept.
	 * @param kept the compounds kept
	 */
	private void numberAtomTypes(Set<PartRef> kept) {
		Supergroups sgs = m_cs.getSupergroups();
		Groups groups = m_cs.getGroups();
		Atoms a = m_cs.getAtomsTable();
		Map<Integer, Integer> renumbered = new java.util.HashMap<>();
		int offset = 0;
		for (PartRef sg : sgs.getAllPartRefs()) {
			int types = 0;
			PartRef[] members = sgs.getMembers(sg);
			for (PartRef g : members) {
				for (PartRef x : groups.getGroupAtoms(g)) {
					int id = a.getMDAtomID(x);
					if (a.getMDAtomTypeID(x) != offset + id) {
						if (g.equals(members[0]) && kept.contains(sg)) {
							renumbered.put(a.getMDAtomTypeID(x), offset + id);
						}
						a.setMDAtomTypeID(x, offset + id);
					}
					types = Math.max(types, id);
				}
			}
			offset += types;
		}
		if (!renumbered.isEmpty()) {
			m_cs.getMEMDPotentialMatchData().renumberAtomTypes(renumbered);
		}
	}

	private String formula(List<PartRef> atoms) {
		Map<String, Integer> count = new java.util.TreeMap<>();
		Atoms a = m_cs.getAtomsTable();
		for (PartRef x : atoms) {
			count.merge(a.getAtomSymbol(x), 1, Integer::sum);
		}
		StringBuilder sb = new StringBuilder();
		for (String s : new String[] { "C", "H" }) {
			Integer n = count.remove(s);
			if (n != null) {
				sb.append(s).append(n > 1 ? n.toString() : "");
			}
		}
		for (Map.Entry<String, Integer> e : count.entrySet()) {
			sb.append(e.getKey()).append(e.getValue() > 1 ? e.getValue().toString() : "");
		}
		return sb.toString();
	}

	/**
	 * Checks the grouping without changing it.
	 * @return one message per problem (empty when the grouping is sound)
	 */
	public List<String> checkGrouping() {
		List<String> problems = new ArrayList<>();
		Groups groups = m_cs.getGroups();
		Supergroups sgs = m_cs.getSupergroups();
		Connectors c = m_cs.getConnectorsTable();
		Atoms a = m_cs.getAtomsTable();
		int loose = 0;
		for (PartRef x : a.getAllPartRefs()) {
			boolean inMolecule = false;
			for (PartRef g : c.getConnectedObjects(x, DataDictionary.MOLGROUPID)) {
				if (groups.getGroupType(g) == GroupType.MOLECULE) {
					inMolecule = true;
				}
			}
			if (!inMolecule) {
				loose++;
			}
		}
		if (loose > 0) {
			problems.add(loose + " atom(s) belong to no molecule.");
		}
		for (PartRef g : groups.getAllGroupsOfType(GroupType.MOLECULE)) {
			if (sgs.getSupergroup(g) == null) {
				problems.add("Molecule " + groups.getGroupName(g) + " belongs to no compound.");
			}
			PartRef[] atoms = groups.getGroupAtoms(g);
			if (atoms.length > 0 && components(atoms).size() != 1) {
				problems.add("Molecule " + groups.getGroupName(g) + " is not connected.");
			} else if (atoms.length > 0 && components(new PartRef[] { atoms[0] }).get(0).size() != atoms.length) {
				problems.add("Molecule " + groups.getGroupName(g) + " is bonded to atoms outside it.");
			}
		}
		for (PartRef sg : sgs.getAllPartRefs()) {
			String sig = null;
			for (PartRef g : sgs.getMembers(sg)) {
				String s = signature(mdOrder(g));
				if (sig == null) {
					sig = s;
				} else if (!sig.equals(s)) {
					problems.add("Compound " + sgs.getName(sg) + " holds molecules of different structure.");
					break;
				}
			}
		}
		return problems;
	}

	/**
	 * @param cs a grouped sample
	 * @return per compound (supergroup), per molecule (group), its atoms in MD atom id order
	 */
	public static Map<PartRef, Map<PartRef, PartRef[]>> getGroupedAtoms(ChemicalSample cs) {
		Map<PartRef, Map<PartRef, PartRef[]>> out = new LinkedHashMap<>();
		Supergroups sgs = cs.getSupergroups();
		Groups groups = cs.getGroups();
		Atoms a = cs.getAtomsTable();
		for (PartRef sg : sgs.getAllPartRefs()) {
			Map<PartRef, PartRef[]> members = new LinkedHashMap<>();
			for (PartRef g : sgs.getMembersInConnectorOrder(sg)) {
				PartRef[] atoms = groups.getGroupAtoms(g);
				java.util.Arrays.sort(atoms, (x, y) -> Integer.compare(a.getMDAtomID(x), a.getMDAtomID(y)));
				members.put(g, atoms);
			}
			out.put(sg, members);
		}
		return out;
	}
}
