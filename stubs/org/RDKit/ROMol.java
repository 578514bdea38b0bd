/*
 * Stand-in for org.RDKit.ROMol of the RDKit Java wrapper (native, not served by any registry).
 * Part of the project's RDKit replacement: the work is handed on to CDK 2 (cdk-bundle 2.9).
 */
package org.RDKit;

import java.io.StringReader;
import java.io.StringWriter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.aromaticity.ElectronDonation;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.io.MDLV2000Reader;
import org.openscience.cdk.io.MDLV2000Writer;
import org.openscience.cdk.layout.HydrogenPlacer;
import org.openscience.cdk.layout.StructureDiagramGenerator;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

/**
 * A molecule (read-only view), held as a CDK atom container with implicit hydrogen counts.
 */
public class ROMol {
	private static final Logger logger = LogManager.getLogger(ROMol.class);

	/** The CDK molecule behind this one. */
	protected IAtomContainer m_mol;

	/** Wraps a CDK molecule. */
	protected ROMol(IAtomContainer mol) {
		m_mol = mol;
	}

	/** Returns the CDK molecule behind this one (not a copy). */
	public IAtomContainer getAtomContainer() {
		return m_mol;
	}

	/** Returns the number of atoms, explicit hydrogens included. */
	public long getNumAtoms() {
		return m_mol.getAtomCount();
	}

	/**
	 * Returns the number of atoms; with onlyExplicit false the implicit hydrogens are counted too.
	 */
	public long getNumAtoms(boolean onlyExplicit) {
		long n = m_mol.getAtomCount();
		if (!onlyExplicit)
			for (IAtom a : m_mol.atoms())
				n += a.getImplicitHydrogenCount() == null ? 0 : a.getImplicitHydrogenCount();
		return n;
	}

	/** Returns the number of heavy (non-hydrogen) atoms. */
	public long getNumHeavyAtoms() {
		long n = 0;
		for (IAtom a : m_mol.atoms())
			if (a.getAtomicNumber() == null || a.getAtomicNumber() != 1)
				n++;
		return n;
	}

	/** Returns the number of bonds. */
	public long getNumBonds() {
		return m_mol.getBondCount();
	}

	/** Returns the number of coordinate sets: 1 if every atom has 2D or 3D coordinates, else 0. */
	public long getNumConformers() {
		if (m_mol.isEmpty())
			return 0;
		for (IAtom a : m_mol.atoms())
			if (a.getPoint2d() == null && a.getPoint3d() == null)
				return 0;
		return 1;
	}

	/** Returns the canonical isomeric SMILES with aromatic atoms in lower case. */
	public String MolToSmiles() {
		return MolToSmiles(true);
	}

	/** Returns the canonical SMILES, with or without stereo and isotope marks. */
	public String MolToSmiles(boolean isomericSmiles) {
		try {
			IAtomContainer copy = m_mol.clone();
			AtomContainerManipulator.percieveAtomTypesAndConfigureAtoms(copy);
			aromaticity().apply(copy);
			int flavour = (isomericSmiles ? SmiFlavor.Absolute : SmiFlavor.Canonical) | SmiFlavor.UseAromaticSymbols;
			return new SmilesGenerator(flavour).create(copy);
		} catch (CDKException | CloneNotSupportedException e) {
			throw new MolSanitizeException("Cannot write SMILES: " + e.getMessage(), e);
		}
	}

	/** Returns the molecule as an MDL V2000 mol block (zero coordinates where it has none). */
	public String MolToMolBlock() {
		StringWriter sw = new StringWriter();
		try (MDLV2000Writer w = new MDLV2000Writer(sw)) {
			w.write(m_mol);
		} catch (Exception e) {
			throw new MolSanitizeException("Cannot write mol block: " + e.getMessage(), e);
		}
		return sw.toString();
	}

	/**
	 * Returns a copy with the implicit hydrogens made explicit atoms; with addCoords they get 2D
	 * coordinates next to their neighbours when the molecule has 2D coordinates.
	 */
	public ROMol addHs(boolean explicitOnly, boolean addCoords) {
		IAtomContainer copy = copy();
		if (!explicitOnly)
			AtomContainerManipulator.convertImplicitToExplicitHydrogens(copy);
		if (addCoords && has2D(copy)) {
			double len = averageBondLength(copy);
			new HydrogenPlacer().placeHydrogens2D(copy, len > 0 ? len : 1.5);
		}
		return new ROMol(copy);
	}

	/** Returns a copy with the hydrogens made explicit. */
	public ROMol addHs() {
		return addHs(false, false);
	}

	/**
	 * Returns a copy with the explicit hydrogens folded into their neighbours' implicit counts
	 * (hydrogens that carry stereo, isotopes or charges stay).
	 */
	public ROMol removeHs(boolean implicitOnly, boolean updateExplicitCount, boolean sanitize) {
		IAtomContainer copy = AtomContainerManipulator.suppressHydrogens(copy());
		if (sanitize)
			RWMol.sanitize(copy);
		return new ROMol(copy);
	}

	/** Returns a copy without explicit hydrogens. */
	public ROMol removeHs() {
		return removeHs(false, false, true);
	}

	/** Computes 2D coordinates for every atom; returns the coordinate set id 0. */
	public long compute2DCoords() {
		try {
			StructureDiagramGenerator sdg = new StructureDiagramGenerator();
			sdg.generateCoordinates(m_mol);
		} catch (CDKException e) {
			throw new MolSanitizeException("Cannot compute 2D coordinates: " + e.getMessage(), e);
		}
		return 0;
	}

	/** Releases the molecule (kept for the callers of the native wrapper). */
	public void delete() {
		m_mol = SilentChemObjectBuilder.getInstance().newAtomContainer();
	}

	/** Returns a deep copy of the CDK molecule. */
	protected IAtomContainer copy() {
		try {
			return m_mol.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The aromaticity model used for SMILES output and fingerprints. */
	static Aromaticity aromaticity() {
		return new Aromaticity(ElectronDonation.daylight(), Cycles.or(Cycles.all(), Cycles.all(6)));
	}

	/** Reads a mol block into a CDK molecule; null if it cannot be read. */
	static IAtomContainer readMolBlock(String molBlock) {
		if (molBlock == null)
			return null;
		try (MDLV2000Reader r = new MDLV2000Reader(new StringReader(molBlock))) {
			return r.read(SilentChemObjectBuilder.getInstance().newAtomContainer());
		} catch (Exception e) {
			logger.warn("Cannot read mol block: " + e.getMessage());
			return null;
		}
	}

	private static boolean has2D(IAtomContainer mol) {
		for (IAtom a : mol.atoms())
			if (a.getAtomicNumber() != null && a.getAtomicNumber() != 1 && a.getPoint2d() == null)
				return false;
		return !mol.isEmpty();
	}

	private static double averageBondLength(IAtomContainer mol) {
		double sum = 0;
		int n = 0;
		for (IBond b : mol.bonds()) {
			if (b.getBegin().getPoint2d() != null && b.getEnd().getPoint2d() != null) {
				sum += b.getBegin().getPoint2d().distance(b.getEnd().getPoint2d());
				n++;
			}
		}
		return n == 0 ? 0 : sum / n;
	}
}
