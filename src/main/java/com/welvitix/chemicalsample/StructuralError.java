package com.welvitix.chemicalsample;

import java.util.HashSet;

import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * Structural problems found in a sample (bad bond lengths, excess atoms, bad valences), kept as
 * groups of type {@link GroupType#STRUCT_ERR} whose names start with the problem's pretty name.
 */
public final class StructuralError {

	/** Kinds of problems. */
	public enum Type {
		/** A bond of unusual length. */
		BOND_LENGTH("Bond length"),
		/** An atom a residue should not have. */
		EXCESSIVE_ATOM("Excessive atom"),
		/** An atom with a wrong valence. */
		BAD_VALENCE("Bad valence");

		private final String m_prettyName;

		Type(String prettyName) {
			m_prettyName = prettyName;
		}

		/** @return the name shown to the user (and the start of error group names) */
		public String getPrettyName() {
			return m_prettyName;
		}
	}

	private StructuralError() {
	}

	/**
	 * Records a problem as an error group.
	 * @param cs the sample
	 * @param name the group name (starting with the type's pretty name)
	 * @param atoms the atoms concerned
	 * @return the error group
	 */
	public static PartRef createError(ChemicalSample cs, String name, PartRefList atoms) {
		return cs.getGroups().groupAtoms(name, GroupType.STRUCT_ERR, atoms);
	}

	/** @param cs a sample @return its error groups */
	public static HashSet<PartRef> getErrors(ChemicalSample cs) {
		HashSet<PartRef> out = new HashSet<>();
		for (PartRef g : cs.getGroups().getAllGroupsOfType(GroupType.STRUCT_ERR)) {
			out.add(g);
		}
		return out;
	}

	/**
	 * Deletes the error groups of some kinds (the atoms stay).
	 * @param cs the sample
	 * @param types the kinds
	 * @return true when any group was deleted
	 */
	public static boolean deleteErrors(ChemicalSample cs, Type[] types) {
		Groups g = cs.getGroups();
		boolean any = false;
		for (PartRef e : g.getAllGroupsOfType(GroupType.STRUCT_ERR)) {
			String name = g.getGroupName(e);
			for (Type t : types) {
				if (name.startsWith(t.getPrettyName())) {
					g.removeAtomsFromGroup(e);
					cs.delete(e);
					any = true;
					break;
				}
			}
		}
		return any;
	}
}
