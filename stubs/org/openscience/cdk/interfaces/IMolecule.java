/*
 * Stand-in for org.openscience.cdk.interfaces.IMolecule of CDK 1.x (removed in CDK 2, which the
 * build uses: cdk-bundle 2.9). In CDK 2 a molecule is a plain IAtomContainer.
 */
package org.openscience.cdk.interfaces;

/**
 * A connected molecule: an atom container, as in CDK 2.
 */
public interface IMolecule extends IAtomContainer {
}
