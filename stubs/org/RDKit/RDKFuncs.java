/*
 * Stand-in for org.RDKit.RDKFuncs of the RDKit Java wrapper (native, not served by any registry).
 * Part of the project's RDKit replacement over CDK 2: Morgan fingerprints are CDK circular (ECFP)
 * fingerprints of the same radius folded to the same length.
 */
package org.RDKit;

import java.util.BitSet;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.fingerprint.CircularFingerprinter;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

/**
 * Free functions of the RDKit wrapper.
 */
public final class RDKFuncs {

	private RDKFuncs() {
	}

	/**
	 * Returns the Morgan (circular) fingerprint of a molecule with the given radius (0 to 3),
	 * folded to nBits bits.
	 */
	public static ExplicitBitVect getMorganFingerprintAsBitVect(ROMol mol, long radius, long nBits) {
		int cls;
		if (radius <= 0)
			cls = CircularFingerprinter.CLASS_ECFP0;
		else if (radius == 1)
			cls = CircularFingerprinter.CLASS_ECFP2;
		else if (radius == 2)
			cls = CircularFingerprinter.CLASS_ECFP4;
		else
			cls = CircularFingerprinter.CLASS_ECFP6;
		ExplicitBitVect out = new ExplicitBitVect(nBits);
		try {
			IAtomContainer copy = mol.getAtomContainer().clone();
			AtomContainerManipulator.percieveAtomTypesAndConfigureAtoms(copy);
			ROMol.aromaticity().apply(copy);
			CircularFingerprinter fp = new CircularFingerprinter(cls, (int) nBits);
			BitSet bits = fp.getBitFingerprint(copy).asBitSet();
			for (int i = bits.nextSetBit(0); i >= 0 && i < nBits; i = bits.nextSetBit(i + 1))
				out.setBit(i);
		} catch (CDKException | CloneNotSupportedException e) {
			throw new MolSanitizeException("Cannot compute fingerprint: " + e.getMessage(), e);
		}
		return out;
	}

	/** Returns the canonical isomeric SMILES of a molecule. */
	public static String MolToSmiles(ROMol mol) {
		return mol.MolToSmiles();
	}

	/** Returns the mol block of a molecule. */
	public static String MolToMolBlock(ROMol mol) {
		return mol.MolToMolBlock();
	}

	/** Returns a copy of the molecule with explicit hydrogens. */
	public static ROMol addHs(ROMol mol) {
		return mol.addHs(false, false);
	}

	/** Returns a copy of the molecule without explicit hydrogens. */
	public static ROMol removeHs(ROMol mol) {
		return mol.removeHs();
	}
}
