package com.welvitix.chemicalsample;

import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * What must match for "select similar": element, charge, hybridization, bonded elements, bond
 * types. Built from an int array of COUNT flags (1 = on) as stored in the preferences.
 */
public class SelectSimilarOptions {

	/** Number of options. */
	public static final int COUNT = 7;

	/** Same element. */
	public boolean element;
	/** Same formal charge. */
	public boolean charge;
	/** Same hybridization. */
	public boolean hybridization;
	/** Same elements bonded. */
	public boolean bondedElement;
	/** Same number of bonded atoms. */
	public boolean bondedAtoms;
	/** Same bond type (bonds). */
	public boolean bondType;
	/** Same types of the bonds made (atoms). */
	public boolean bondTypes;

	/** @param options COUNT flags in field order (element, charge, hybridization, bondedElement, bondedAtoms, bondType, bondTypes) */
	public SelectSimilarOptions(int[] options) {
		boolean[] b = new boolean[COUNT];
		for (int i = 0; i < COUNT && options != null && i < options.length; i++) {
			b[i] = options[i] != 0;
		}
		element = b[0];
		charge = b[1];
		hybridization = b[2];
		bondedElement = b[3];
		bondedAtoms = b[4];
		bondType = b[5];
		bondTypes = b[6];
	}

	/** @return the options as COUNT flags */
	public int[] toArray() {
		boolean[] b = { element, charge, hybridization, bondedElement, bondedAtoms, bondType, bondTypes };
		int[] out = new int[COUNT];
		for (int i = 0; i < COUNT; i++) {
			out[i] = b[i] ? 1 : 0;
		}
		return out;
	}

	/**
	 * @param cs the sample
	 * @param model the model atom
	 * @param atom a candidate atom
	 * @return true when the candidate matches the model in every chosen respect
	 */
	public boolean matches(ChemicalSample cs, PartRef model, PartRef atom) {
		Atoms a = cs.getAtomsTable();
		if (element && a.getAtomicNumber(model) != a.getAtomicNumber(atom)) {
			return false;
		}
		if (charge && a.getFormalCharge(model) != a.getFormalCharge(atom)) {
			return false;
		}
		if (hybridization && a.getHybridization(model) != a.getHybridization(atom)) {
			return false;
		}
		PartRef[] nm = a.getBondedAtoms(model);
		PartRef[] na = a.getBondedAtoms(atom);
		if (bondedAtoms && nm.length != na.length) {
			return false;
		}
		if (bondedElement && !elementsOf(a, nm).equals(elementsOf(a, na))) {
			return false;
		}
		if (bondTypes && !bondTypesOf(cs, model).equals(bondTypesOf(cs, atom))) {
			return false;
		}
		return true;
	}

	private static java.util.List<Integer> elementsOf(Atoms a, PartRef[] atoms) {
		java.util.List<Integer> l = new java.util.ArrayList<>();
		for (PartRef x : atoms) {
			l.add(a.getAtomicNumber(x));
		}
		java.util.Collections.sort(l);
		return l;
	}

	private static java.util.List<String> bondTypesOf(ChemicalSample cs, PartRef atom) {
		java.util.List<String> l = new java.util.ArrayList<>();
		for (PartRef b : cs.getAtomsTable().getConnectedBonds(atom)) {
			l.add(cs.getBondsTable().getBondType(b).toString());
		}
		java.util.Collections.sort(l);
		return l;
	}
}
