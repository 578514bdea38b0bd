package com.welvitix.chemicalsample.api;

import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Supergroups;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * Scripting access to the molecules of an MD sample: compound = supergroup index, molecule =
 * member index within it.
 */
public final class CreateSampleAPI {

	private CreateSampleAPI() {
	}

	private static PartRef[] moleculeAtoms(ChemicalSample cs, Integer compound, Integer molecule) {
		Supergroups sg = cs.getSupergroups();
		if (compound == null || compound < 0 || compound >= sg.size()) {
			return new PartRef[0];
		}
		PartRef[] members = sg.getMembersInConnectorOrder(sg.getPartRef(compound));
		int m = molecule == null ? 0 : molecule;
		if (m < 0 || m >= members.length) {
			return new PartRef[0];
		}
		return cs.getGroups().getGroupAtomsInOrder(members[m]);
	}

	/**
	 * @param cs the sample
	 * @param compound compound index
	 * @return number of atoms of one molecule of the compound (null when none)
	 */
	public static Integer get_atom_count(ChemicalSample cs, Integer compound) {
		PartRef[] atoms = moleculeAtoms(cs, compound, 0);
		return atoms.length == 0 ? null : atoms.length;
	}

	/**
	 * @param cs the sample
	 * @param compound compound index
	 * @param molecule molecule index
	 * @return element symbols of the molecule's atoms
	 */
	public static String[] get_elements(ChemicalSample cs, Integer compound, Integer molecule) {
		PartRef[] atoms = moleculeAtoms(cs, compound, molecule);
		Atoms a = cs.getAtomsTable();
		String[] out = new String[atoms.length];
		for (int i = 0; i < atoms.length; i++) {
			out[i] = a.getAtomSymbol(atoms[i]);
		}
		return out;
	}

	/**
	 * @param cs the sample
	 * @param compound compound index
	 * @param molecule molecule index
	 * @return velocities of the molecule's atoms (null rows for atoms without one)
	 */
	public static Double[][] get_velocity(ChemicalSample cs, Integer compound, Integer molecule) {
		PartRef[] atoms = moleculeAtoms(cs, compound, molecule);
		Atoms a = cs.getAtomsTable();
		Double[][] out = new Double[atoms.length][];
		for (int i = 0; i < atoms.length; i++) {
			double[] v = a.getVelocity(atoms[i]);
			if (v != null) {
				out[i] = new Double[] { v[0], v[1], v[2] };
			}
		}
		return out;
	}
}
