package com.commonplatform.dataio;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IChemObjectBuilder;
import org.openscience.cdk.io.MDLV2000Reader;
import org.openscience.cdk.io.MDLV2000Writer;
import org.openscience.cdk.layout.StructureDiagramGenerator;
import org.openscience.cdk.modeling.builder3d.ModelBuilder3D;
import org.openscience.cdk.modeling.builder3d.TemplateHandler3D;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;
import org.openscience.cdk.smiles.SmilesParser;
import org.openscience.cdk.tools.CDKHydrogenAdder;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

import com.welvitix.CACheException;
import com.welvitix.chemicalsample.AtomHybrid;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * Cheminformatics helpers (SMILES to MOL, conformer embedding, SMILES of a MOL block). The
 * toolkit that the native RDKit wrapper provides elsewhere is done here with CDK 2: SMILES
 * parsing, sanitization (atom typing and implicit hydrogens), 2D layout and 3D model building.
 * MOL blocks are MDL V2000 text.
 */
public final class RDKitToolkit {

	private static final Logger logger = LogManager.getLogger(RDKitToolkit.class);

	private static final IChemObjectBuilder BUILDER = SilentChemObjectBuilder.getInstance();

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
		IAtomContainer mol;
		try {
			mol = new SmilesParser(BUILDER).parseSmiles(smiles.trim().split("\\s+")[0]);
		} catch (CDKException | RuntimeException e) {
			return new Result(null, Status.FAILED_MOL_CREATION, e.getMessage());
		}
		try {
			sanitize(mol);
		} catch (CDKException | RuntimeException e) {
			return new Result(null, Status.FAILED_SANITIZATION, e.getMessage());
		}
		if (threeD == ThreeD.FULL) {
			AtomContainerManipulator.convertImplicitToExplicitHydrogens(mol);
			try {
				IAtomContainer embedded = embed(mol);
				return new Result(toMOL(embedded), Status.OK, null);
			} catch (Exception e) {
				logger.info("3D embedding failed for {}: {}", smiles, e.getMessage());
				try {
					layout(mol);
					return new Result(toMOL(mol), Status.FAILED_3D, e.getMessage());
				} catch (CDKException e2) {
					return new Result(null, Status.FAILED_3D, e2.getMessage());
				}
			}
		}
		try {
			layout(mol);
			return new Result(toMOL(mol), Status.OK, null);
		} catch (CDKException e) {
			return new Result(null, Status.FAILED_MOL_CREATION, e.getMessage());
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
		try {
			IAtomContainer mol = fromMOL(MDLWriter.molBlock(cs, 1));
			sanitize(mol);
			AtomContainerManipulator.convertImplicitToExplicitHydrogens(mol);
			return new Result(toMOL(embed(mol)), Status.OK, null);
		} catch (Exception e) {
			logger.info("Conformer generation failed: {}", e.getMessage());
			return new Result(null, Status.FAILED_3D, e.getMessage());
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
		try {
			IAtomContainer container = fromMOL(mol);
			AtomContainerManipulator.suppressHydrogens(container);
			return new SmilesGenerator(SmiFlavor.Canonical).create(container);
		} catch (CDKException e) {
			throw new CACheException("No SMILES for the structure: " + e.getMessage(), e);
		}
	}

	private static void sanitize(IAtomContainer mol) throws CDKException {
		AtomContainerManipulator.percieveAtomTypesAndConfigureAtoms(mol);
		CDKHydrogenAdder.getInstance(BUILDER).addImplicitHydrogens(mol);
	}

	private static void layout(IAtomContainer mol) throws CDKException {
		StructureDiagramGenerator sdg = new StructureDiagramGenerator();
		sdg.generateCoordinates(mol);
	}

	private static IAtomContainer embed(IAtomContainer mol) throws Exception {
		ModelBuilder3D builder = ModelBuilder3D.getInstance(TemplateHandler3D.getInstance(), "mm2", BUILDER);
		return builder.generate3DCoordinates(mol, false);
	}

	private static IAtomContainer fromMOL(String mol) throws CDKException {
		try (MDLV2000Reader reader = new MDLV2000Reader(new StringReader(mol))) {
			return reader.read(BUILDER.newAtomContainer());
		} catch (java.io.IOException ioe) {
			throw new CDKException(ioe.getMessage(), ioe);
		}
	}

	private static String toMOL(IAtomContainer mol) throws CDKException {
		StringWriter sw = new StringWriter();
		try (MDLV2000Writer writer = new MDLV2000Writer(sw)) {
			writer.write(mol);
		} catch (java.io.IOException ioe) {
			throw new CDKException(ioe.getMessage(), ioe);
		}
		return sw.toString();
	}
}
