package com.commonplatform.dataio;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import org.RDKit.DistanceGeom;
import org.RDKit.MolSanitizeException;
import org.RDKit.ROMol;
import org.RDKit.RWMol;

import com.welvitix.CACheException;
import com.welvitix.chemicalsample.AtomHybrid;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * Cheminformatics helpers over the RDKit Java API (org.RDKit): SMILES to MOL blocks with 2D or 3D
 * coordinates, conformer embedding of a sample, SMILES of a MOL block. MOL blocks are MDL V2000
 * text.
 */
public final class RDKitToolkit {

	private static final Logger logger = LogManager.getLogger(RDKitToolkit.class);

	/** Outcome of a conversion. */
	public enum Status {
		/** Converted. */
		OK("SMILES %s converted"),
		/** The SMILES could not be parsed. */
		FAILED_MOL_CREATION("Invalid SMILES: %s"),
		/** The molecule could not be sanitized (valences, atom types). */
		FAILED_SANITIZATION("SMILES %s could not be sanitized"),
		/** No 3D coordinates could be generated; the MOL has 2D coordinates. */
		FAILED_3D("No 3D structure could be generated for %s; a 2D structure is used");

		private final String m_format;

		Status(String format) {
			m_format = format;
		}

		/** The message of this status for the converted text. */
		public String getMessage(String text) {
			return String.format(m_format, text);
		}
	}

	/** How much geometry a conversion generates. */
	public enum ThreeD {
		/** Full 3D coordinates with explicit hydrogens. */
		FULL,
		/** 2D layout only, hydrogens implicit. */
		NO
	}

	/** A conversion result: the MOL block (or null), the status and a comment. */
	public static class Result {
		private final String m_mol;
		private final Status m_status;
		private final String m_comment;

		Result(String mol, Status status, String comment) {
			m_mol = mol;
			m_status = status;
			m_comment = comment;
		}

		/** The MDL MOL block, or null when none was produced. */
		public String getMOL() {
			return m_mol;
		}

		/** The status. */
		public Status getStatus() {
			return m_status;
		}

		/** Details of a failure, or null. */
		public String getComment() {
			return m_comment;
		}
	}

	private RDKitToolkit() {
	}

	/**
	 * Returns the text when it is a single line (a SMILES candidate), else empty.
	 */
	public static Optional<String> readSingleLine(String text) {
		if (text == null) {
			return Optional.empty();
		}
		String trimmed = text.trim();
		if (trimmed.isEmpty() || trimmed.contains("\n") || trimmed.contains("\r")) {
			return Optional.empty();
		}
		return Optional.of(trimmed);
	}

	/**
	 * Converts SMILES to a MOL block.
	 *
	 * @param smiles the SMILES
	 * @param threeD FULL for 3D coordinates with explicit hydrogens, NO for a 2D layout
	 * @return the result; with FAILED_3D the MOL holds the 2D structure
	 */
	public static Result smilesToMOL(String smiles, ThreeD threeD) {
		RWMol mol;
		try {
			mol = RWMol.MolFromSmiles(smiles.trim().split("\\s+")[0]);
		} catch (MolSanitizeException mse) {
			return new Result(null, Status.FAILED_SANITIZATION, mse.getMessage());
		} catch (RuntimeException re) {
			return new Result(null, Status.FAILED_MOL_CREATION, re.getMessage());
		}
		if (mol == null) {
			return new Result(null, Status.FAILED_MOL_CREATION, "The SMILES cannot be parsed");
		}
		try {
			if (threeD == ThreeD.FULL) {
				ROMol withH = mol.addHs();
				if (DistanceGeom.EmbedMolecule(withH) == 0) {
					String block = withH.MolToMolBlock();
					withH.delete();
					return new Result(block, Status.OK, null);
				}
				withH.delete();
				logger.info("3D embedding failed for {}", smiles);
				mol.compute2DCoords();
				return new Result(mol.MolToMolBlock(), Status.FAILED_3D, "No 3D coordinates could be generated");
			}
			mol.compute2DCoords();
			return new Result(mol.MolToMolBlock(), Status.OK, null);
		} catch (MolSanitizeException mse) {
			return new Result(null, threeD == ThreeD.FULL ? Status.FAILED_3D : Status.FAILED_MOL_CREATION, mse.getMessage());
		} finally {
			mol.delete();
		}
	}

	/**
	 * Reads a MOL block into a new sample.
	 *
	 * @throws CACheException when the text is not a MOL block
	 */
	public static ChemicalSample molToChemicalSample(String mol) {
		return new MDLReader().read(new ByteArrayInputStream(mol.getBytes(StandardCharsets.US_ASCII)), "in-memory", null);
	}

	/**
	 * Generates a 3D conformer of a sample (with explicit hydrogens).
	 *
	 * @return the result whose MOL has the conformer, atoms in the order of the sample followed
	 *         by added hydrogens
	 */
	public static Result beautify(ChemicalSample cs) {
		RWMol mol = null;
		try {
			mol = RWMol.MolFromMolBlock(MDLWriter.molBlock(cs, 1), true, false);
			if (mol == null) {
				return new Result(null, Status.FAILED_MOL_CREATION, "The sample cannot be read as a molecule");
			}
			ROMol withH = mol.addHs();
			try {
				if (DistanceGeom.EmbedMolecule(withH) != 0) {
					return new Result(null, Status.FAILED_3D, "No 3D coordinates could be generated");
				}
				return new Result(withH.MolToMolBlock(), Status.OK, null);
			} finally {
				withH.delete();
			}
		} catch (MolSanitizeException mse) {
			logger.info("Conformer generation failed: {}", mse.getMessage());
			return new Result(null, Status.FAILED_SANITIZATION, mse.getMessage());
		} finally {
			if (mol != null) {
				mol.delete();
			}
		}
	}

	/**
	 * Removes the invalid connectors of a sample before a conformer is embedded.
	 *
	 * @return true when something was cleaned
	 */
	public static boolean cleanup(ChemicalSample cs) {
		return cs.getConnectorsTable().deleteInvalid() > 0;
	}

	/**
	 * Applies a MOL block to a sample: the coordinates of its atoms (same order) are updated and
	 * the further atoms of the MOL (added hydrogens) are added with their bonds.
	 *
	 * @throws CACheException when the MOL cannot be read
	 */
	public static void updateChemicalSample(ChemicalSample cs, String mol) {
		ChemicalSample source = molToChemicalSample(mol);
		Atoms atoms = cs.getAtomsTable();
		Atoms sourceAtoms = source.getAtomsTable();
		int existing = atoms.size();
		PartRef[] map = new PartRef[sourceAtoms.size()];
		for (int i = 0; i < sourceAtoms.size(); i++) {
			double[] xyz = sourceAtoms.getAtomXYZ(i);
			if (i < existing) {
				atoms.setAtomXYZ(i, xyz);
				map[i] = atoms.getPartRef(i);
			} else {
				map[i] = atoms.addAtom(sourceAtoms.getAtomicNumber(i), xyz, null, 0, AtomHybrid.Unknown_Hybrid);
			}
		}
		for (int b = 0; b < source.getBondsTable().size(); b++) {
			PartRef bond = source.getBondsTable().getPartRef(b);
			PartRef[] ends = source.getBondsTable().getBondEnds(bond);
			int a1 = sourceAtoms.IDtoIndex(ends[0]);
			int a2 = sourceAtoms.IDtoIndex(ends[1]);
			if (a1 >= existing || a2 >= existing) {
				cs.bondAtoms(map[a1], map[a2], source.getBondsTable().getBondType(bond));
			}
		}
		source.destroy();
		cs.fireAllTablesDataChanged();
	}

	/**
	 * The canonical SMILES of a MOL block, hydrogens implicit.
	 *
	 * @throws CACheException when the MOL cannot be read or has no SMILES
	 */
	public static String molToSMILES(String mol) {
		RWMol molecule;
		try {
			molecule = RWMol.MolFromMolBlock(mol);
		} catch (MolSanitizeException mse) {
			throw new CACheException("The structure cannot be sanitized: " + mse.getMessage(), mse);
		}
		if (molecule == null) {
			throw new CACheException("The structure cannot be read");
		}
		try {
			ROMol noH = molecule.removeHs(false, false, true);
			String smiles = noH.MolToSmiles();
			noH.delete();
			return smiles;
		} catch (MolSanitizeException mse) {
			throw new CACheException("No SMILES for the structure: " + mse.getMessage(), mse);
		} finally {
			molecule.delete();
		}
	}
}
