/*
 * Stand-in for org.openscience.cdk.interfaces.IMoleculeSet of CDK 1.x (removed in CDK 2, which the
 * build uses: cdk-bundle 2.9). In CDK 2 a set of molecules is an IAtomContainerSet; this
 * interface adds the CDK 1.x names on top of it.
 */
package org.openscience.cdk.interfaces;

import java.util.Iterator;

/**
 * A set of molecules with the CDK 1.x accessors, mapped onto IAtomContainerSet.
 */
public interface IMoleculeSet extends IAtomContainerSet {

	/** Returns the number of molecules. */
	default int getMoleculeCount() {
		return getAtomContainerCount();
	}

	/** Returns molecule i (an IAtomContainer wrapped as IMolecule if it is not one). */
	IMolecule getMolecule(int i);

	/** Adds a molecule. */
	default void addMolecule(IAtomContainer molecule) {
		addAtomContainer(molecule);
	}

	/** Iterates over the molecules. */
	default Iterator<IAtomContainer> molecules() {
		return atomContainers().iterator();
	}
}
