/*
 * Stand-in for org.RDKit.RWMol of the RDKit Java wrapper (native, not served by any registry).
 * Part of the project's RDKit replacement: SMILES and mol blocks are read with CDK 2.
 */
package org.RDKit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.exception.InvalidSmilesException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmilesParser;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

/**
 * A molecule that can be read from SMILES or a mol block.
 * <p>
 * As with RDKit: a text that cannot be read gives null; a molecule that was read but fails the
 * sanitizing checks (valences, kekulization) throws {@link MolSanitizeException}.
 */
public class RWMol extends ROMol {
	private static final Logger logger = LogManager.getLogger(RWMol.class);

	/** Wraps a CDK molecule. */
	protected RWMol(IAtomContainer mol) {
		super(mol);
	}

	/** Creates an empty molecule. */
	public RWMol() {
		super(SilentChemObjectBuilder.getInstance().newAtomContainer());
	}

	/**
	 * Reads and sanitizes a SMILES. Returns null if it cannot be parsed; throws
	 * MolSanitizeException if an atom's valence is impossible.
	 */
	public static RWMol MolFromSmiles(String smiles) {
		return MolFromSmiles(smiles, 0, true);
	}

	/**
	 * Reads a SMILES, sanitizing it if asked. Returns null if it cannot be parsed.
	 */
	public static RWMol MolFromSmiles(String smiles, int debugParse, boolean sanitize) {
		if (smiles == null || smiles.trim().isEmpty())
			return null;
		IAtomContainer mol;
		try {
			mol = new SmilesParser(SilentChemObjectBuilder.getInstance()).parseSmiles(smiles.trim());
		} catch (InvalidSmilesException e) {
			logger.info("SMILES parse error for '" + smiles + "': " + e.getMessage());
			if (sanitize && e.getMessage() != null && e.getMessage().toLowerCase().contains("kekul"))
				throw new MolSanitizeException("Can't kekulize mol: " + e.getMessage(), e);
			return null;
		}
		if (sanitize)
			sanitize(mol);
		return new RWMol(mol);
	}

	/** Reads and sanitizes a mol block. Returns null if it cannot be read. */
	public static RWMol MolFromMolBlock(String molBlock) {
		return MolFromMolBlock(molBlock, true, true);
	}

	/**
	 * Reads a mol block, sanitizing it and folding explicit hydrogens into implicit counts if
	 * asked. Returns null if it cannot be read.
	 */
	public static RWMol MolFromMolBlock(String molBlock, boolean sanitize, boolean removeHs) {
		IAtomContainer mol = readMolBlock(molBlock);
		if (mol == null)
			return null;
		for (IAtom a : mol.atoms())
			if (a.getImplicitHydrogenCount() == null)
				a.setImplicitHydrogenCount(0);
		if (removeHs)
			mol = AtomContainerManipulator.suppressHydrogens(mol);
		if (sanitize)
			sanitize(mol);
		return new RWMol(mol);
	}

	/**
	 * Checks every atom's valence (bond orders plus hydrogens) against what its element and charge
	 * allow, then configures atom types. Throws MolSanitizeException on the first bad atom.
	 */
	static void sanitize(IAtomContainer mol) {
		int idx = 0;
		for (IAtom atom : mol.atoms()) {
			int valence = atom.getImplicitHydrogenCount() == null ? 0 : atom.getImplicitHydrogenCount();
			for (IBond b : mol.getConnectedBondsList(atom))
				valence += b.getOrder() == null || b.getOrder() == IBond.Order.UNSET ? 1 : b.getOrder().numeric();
			int charge = atom.getFormalCharge() == null ? 0 : atom.getFormalCharge();
			int max = maxValence(atom.getSymbol(), charge);
			if (max >= 0 && valence > max)
				throw new MolSanitizeException("Explicit valence for atom # " + idx + " " + atom.getSymbol() + ", "
						+ valence + ", is greater than permitted");
			idx++;
		}
		try {
			AtomContainerManipulator.percieveAtomTypesAndConfigureAtoms(mol);
		} catch (CDKException e) {
			throw new MolSanitizeException("Cannot type atoms: " + e.getMessage(), e);
		}
	}

	/** Largest valence allowed for an element with a charge; -1 when not checked. */
	private static int maxValence(String symbol, int charge) {
		if (symbol == null)
			return -1;
		switch (symbol) {
		case "H": return charge == 0 ? 1 : 0;
		case "B": return Math.max(0, 3 + charge);
		case "C": return 4 - Math.abs(charge);
		case "N": return Math.max(0, 3 + charge);
		case "O": return Math.max(0, 2 + charge);
		case "F": return Math.max(0, 1 + charge);
		case "Si": return 4;
		case "P": return 5 + Math.max(charge, 0) + (charge < 0 ? 1 : 0);
		case "S": return 6 + Math.max(charge, 0);
		case "Cl": case "Br": case "I": return 7;
		case "Se": return 6;
		default: return -1;
		}
	}
}
