/*
 * Stand-in for org.openscience.cdk.tools.HydrogenAdder of CDK 1.x (removed in CDK 2, which the
 * build uses: cdk-bundle 2.9). Works through CDK 2's atom typing and CDKHydrogenAdder.
 */
package org.openscience.cdk.tools;

import java.util.HashMap;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

/**
 * Adds the hydrogens that the atoms' valences call for, implicitly (counts) or explicitly (atoms).
 */
public class HydrogenAdder {

	/**
	 * Sets every atom's implicit hydrogen count to satisfy its valence; returns a map from atom to
	 * its new count.
	 */
	public HashMap<IAtom, Integer> addImplicitHydrogensToSatisfyValency(IAtomContainer molecule) throws CDKException {
		AtomContainerManipulator.percieveAtomTypesAndConfigureAtoms(molecule);
		CDKHydrogenAdder.getInstance(SilentChemObjectBuilder.getInstance()).addImplicitHydrogens(molecule);
		HashMap<IAtom, Integer> counts = new HashMap<IAtom, Integer>();
		for (IAtom a : molecule.atoms())
			counts.put(a, a.getImplicitHydrogenCount() == null ? 0 : a.getImplicitHydrogenCount());
		return counts;
	}

	/**
	 * Adds hydrogen atoms (bonded, without coordinates) to satisfy every atom's valence; returns a
	 * container holding the added hydrogens, their bonds and the atoms they are bonded to.
	 */
	public IAtomContainer addExplicitHydrogensToSatisfyValency(IAtomContainer molecule) throws CDKException {
		addImplicitHydrogensToSatisfyValency(molecule);
		int atomsBefore = molecule.getAtomCount();
		int bondsBefore = molecule.getBondCount();
		AtomContainerManipulator.convertImplicitToExplicitHydrogens(molecule);
		IAtomContainer added = molecule.getBuilder().newAtomContainer();
		// the new hydrogens and their bonds are appended after the existing atoms and bonds
		for (int i = atomsBefore; i < molecule.getAtomCount(); i++)
			added.addAtom(molecule.getAtom(i));
		for (int i = bondsBefore; i < molecule.getBondCount(); i++) {
			org.openscience.cdk.interfaces.IBond bond = molecule.getBond(i);
			for (IAtom end : bond.atoms())
				if (!added.contains(end))
					added.addAtom(end);
			added.addBond(bond);
		}
		return added;
	}
}
