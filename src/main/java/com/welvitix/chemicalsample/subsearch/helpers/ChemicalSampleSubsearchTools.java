package com.welvitix.chemicalsample.subsearch.helpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.commonplatform.chemistry.RingEngine;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.Bonds;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.PeriodicTable;
import com.welvitix.chemicalsample.RingInfo;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.atomtype.MDAtomType;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.chemicalsample.subsearch.Atom;
import com.welvitix.chemicalsample.subsearch.Bond;
import com.welvitix.chemicalsample.subsearch.Molecule;

/**
 * Builds search graphs from samples and types their atoms with the DREIDING scheme.
 */
public final class ChemicalSampleSubsearchTools {

	private ChemicalSampleSubsearchTools() {
	}

	/**
	 * @param cs a sample
	 * @param ref a supergroup, group or atom (an atom stands for its bonded molecule)
	 * @param errors receives the problems found
	 * @return the graph of the atoms and the bonds between them, or null
	 */
	public static Molecule buildMolecule(ChemicalSample cs, PartRef ref, List<String> errors) {
		if (ref == null) {
			errors.add("No object given for the search graph");
			return null;
		}
		Set<PartRef> atoms = new LinkedHashSet<>();
		if (ref.isTable(DataDictionary.SUPERGROUPID)) {
			// a compound stands for its first molecule, whose MD atom ids key the terms of every molecule
			PartRef[] members = cs.getSupergroups().getMembers(ref);
			if (members.length > 0) {
				addGroupAtoms(cs, members[0], atoms);
			}
		} else if (ref.isTable(DataDictionary.MOLGROUPID)) {
			addGroupAtoms(cs, ref, atoms);
		} else if (ref.isTable(DataDictionary.ATOMID)) {
			List<PartRef> todo = new ArrayList<>();
			todo.add(ref);
			atoms.add(ref);
			while (!todo.isEmpty()) {
				PartRef a = todo.remove(todo.size() - 1);
				for (PartRef n : cs.getAtomsTable().getBondedAtoms(a)) {
					if (atoms.add(n)) {
						todo.add(n);
					}
				}
			}
		} else {
			errors.add("Cannot build a search graph from " + ref);
			return null;
		}
		return buildMolecule(cs, atoms, bondsBetween(cs, atoms), errors);
	}

	/**
	 * @param cs a sample
	 * @param errors receives the problems found
	 * @param ref a supergroup, group or atom
	 * @return the graph, or null
	 */
	public static Molecule buildMolecule(ChemicalSample cs, ArrayList<String> errors, PartRef ref) {
		return buildMolecule(cs, ref, errors);
	}

	/**
	 * @param cs a sample
	 * @param atoms the atoms of the graph
	 * @param bonds the bonds of the graph (bonds with an end outside the atoms are left out)
	 * @param errors receives the problems found
	 * @return the graph, or null when it has no atom
	 */
	public static Molecule buildMolecule(ChemicalSample cs, Collection<PartRef> atoms, Collection<PartRef> bonds,
			List<String> errors) {
		if (atoms == null || atoms.isEmpty()) {
			errors.add("The search graph has no atoms");
			return null;
		}
		Atoms atomTable = cs.getAtomsTable();
		Bonds bondTable = cs.getBondsTable();
		Molecule m = new Molecule();
		Map<PartRef, Atom> map = new HashMap<>();
		for (PartRef a : atoms) {
			if (!atomTable.isValid(a)) {
				errors.add("Atom " + a + " is not in the sample");
				continue;
			}
			int anum = atomTable.getAtomicNumber(a);
			String sym = anum <= 0 ? Atom.ANY : PeriodicTable.getElementSymbol(anum);
			int charge = atomTable.getFormalCharge(a);
			Atom atom = new Atom(a, m, new Vector3D.D(atomTable.getAtomXYZ(a)), sym, sym,
					charge == Integer.MIN_VALUE ? 0 : charge, 0);
			m.addAtom(atom);
			map.put(a, atom);
		}
		if (bonds != null) {
			for (PartRef b : bonds) {
				PartRef[] ends = bondTable.getBondEnds(b);
				if (ends == null || ends.length < 2 || !map.containsKey(ends[0]) || !map.containsKey(ends[1])) {
					continue;
				}
				m.addBond(new Bond(b, map.get(ends[0]), map.get(ends[1]), bondType(bondTable.getBondType(b)),
						Bond.Stereo.NONE));
			}
		}
		return m.getAtoms().isEmpty() ? null : m;
	}

	private static void addGroupAtoms(ChemicalSample cs, PartRef group, Set<PartRef> out) {
		Groups groups = cs.getGroups();
		for (PartRef a : groups.getGroupAtoms(group)) {
			out.add(a);
		}
	}

	private static Set<PartRef> bondsBetween(ChemicalSample cs, Set<PartRef> atoms) {
		Bonds bonds = cs.getBondsTable();
		Set<PartRef> out = new HashSet<>();
		for (int r = 0; r < bonds.size(); r++) {
			PartRef b = bonds.getPartRef(r);
			PartRef[] e = bonds.getBondEnds(b);
			if (e != null && e.length == 2 && atoms.contains(e[0]) && atoms.contains(e[1])) {
				out.add(b);
			}
		}
		return out;
	}

	/**
	 * @param type a bond type of the sample
	 * @return the search bond kind
	 */
	static Bond.Type bondType(NameID type) {
		if (type == BondType.Double) {
			return Bond.Type.DOUBLE;
		}
		if (type == BondType.Triple) {
			return Bond.Type.TRIPLE;
		}
		if (type == BondType.Aromatic || type == BondType.Partial) {
			return Bond.Type.AROMATIC;
		}
		return Bond.Type.SINGLE;
	}

	/**
	 * Gives every atom of a graph its DREIDING type (element and hybridization: C_3, C_2, C_1,
	 * C_R, N_3, O_2, H_, H_HB, Cl, ...; S_3 and P_3 for any S and P; _R for the atoms of aromatic
	 * rings, whatever their bonds) and gives it to the sample's atoms as their MD atom type,
	 * except where the user fixed one.
	 * @param molecule the graph
	 * @param cs the sample of its atoms
	 */
	public static void setMEAtomAndBondTypesUsingDREIDINGScheme(Molecule molecule, ChemicalSample cs) {
		if (molecule == null) {
			return;
		}
		Set<Atom> aromatic = cs == null ? new HashSet<>() : aromaticAtoms(molecule, cs);
		for (Atom a : molecule.getAtoms()) {
			String type = dreidingType(a, aromatic.contains(a));
			a.setType(type);
			if (cs != null && a.getPartRef() != null && cs.getAtomsTable().isValid(a.getPartRef())) {
				// the atoms of the same MD atom id in every molecule of the compound
				Atoms atoms = cs.getAtomsTable();
				PartRef sg = atoms.getParentSupergroup(a.getPartRef());
				for (PartRef x : sg == null ? new PartRef[] { a.getPartRef() }
						: atoms.getAtomsByMDAtomID(sg, atoms.getMDAtomID(a.getPartRef()))) {
					if (!atoms.getMEMDAtomType(x).isFixed()) {
						atoms.setMEMDAtomType(x, MDAtomType.forCode(type));
					}
				}
			}
		}
	}

	/**
	 * @param molecule a graph of a sample's atoms
	 * @param cs the sample
	 * @return the atoms of the graph in aromatic rings, found on a sample of the graph's atoms and
	 *         bonds alone
	 */
	private static Set<Atom> aromaticAtoms(Molecule molecule, ChemicalSample cs) {
		ChemicalSample copy = new ChemicalSample();
		Map<Atom, PartRef> refs = new HashMap<>();
		Map<PartRef, Atom> atoms = new HashMap<>();
		for (Atom a : molecule.getAtoms()) {
			PartRef r = copy.getAtomsTable().addAtom(cs.getAtomsTable().getAtomicNumber(a.getPartRef()),
					cs.getAtomsTable().getAtomXYZ(a.getPartRef()), null, a.getFormalCharge(), null);
			refs.put(a, r);
			atoms.put(r, a);
		}
		for (Bond b : molecule.getBonds()) {
			copy.connectAtoms(refs.get(b.getAtom1()), refs.get(b.getAtom2()),
					cs.getBondsTable().getBondType(b.getPartRef()));
		}
		Set<Atom> out = new HashSet<>();
		for (RingInfo r : new RingEngine().getRingsInSelection(copy, SelFlag.NULL)) {
			for (PartRef a : r.isAromatic() ? r.getAtoms() : new PartRef[0]) {
				out.add(atoms.get(a));
			}
		}
		return out;
	}

	/**
	 * @param a an atom of a graph (typed by element)
	 * @param inAromaticRing true when the atom lies in an aromatic ring
	 * @return its DREIDING type
	 */
	static String dreidingType(Atom a, boolean inAromaticRing) {
		String el = a.getElement();
		if (Atom.ANY.equals(el)) {
			return Atom.ANY;
		}
		if (el.equals("H")) {
			for (Bond b : a.getBonds()) {
				String o = b.getOther(a).getElement();
				if (o.equals("N") || o.equals("O") || o.equals("F")) {
					return "H_HB";
				}
			}
			return "H_";
		}
		if (el.length() == 2) {
			return el;
		}
		if (el.equals("F") || el.equals("I")) {
			return el + "_";
		}
		if (el.equals("S") || el.equals("P")) {
			return el + "_3";
		}
		int doubles = 0, triples = 0, aromatic = 0;
		for (Bond b : a.getBonds()) {
			switch (b.getType()) {
			case DOUBLE:
				doubles++;
				break;
			case TRIPLE:
				triples++;
				break;
			case AROMATIC:
				aromatic++;
				break;
			default:
				break;
			}
		}
		if (aromatic > 0 || inAromaticRing) {
			return el + "_R";
		}
		if (triples > 0 || doubles > 1) {
			return el + "_1";
		}
		if (doubles == 1) {
			return el + "_2";
		}
		return el + "_3";
	}
}
