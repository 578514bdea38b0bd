package com.commonplatform.dataio.gamess;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.commonplatform.dataio.gamess.GAMESSInputSection.KnownSections;
import com.welvitix.KnownProcedures.GAMESSCalcType;
import com.welvitix.Util;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.procedure.IndexElement;

/**
 * Writes GAMESS inputs for the program's GAMESS procedures (NEB, surface, NMR) into the sample's
 * I/O folder, and NEB restarts from a former input and the last images of its trajectory.
 */
public final class CreateGAMESSInputUtil {

	private static final Logger logger = LogManager.getLogger(CreateGAMESSInputUtil.class);

	/** The default basis set: 6-31G(d). */
	private static final String DEFAULT_BASIS = "GBASIS=N31 NGAUSS=6 NDFUNC=1";

	/** The number of NEB images between reactant and product. */
	public static final int NEB_IMAGES = 8;

	private CreateGAMESSInputUtil() {
	}

	/**
	 * Writes the input of a calculation, unless it exists and no recreation is asked for.
	 *
	 * @param cs the sample (the reactant for NEB)
	 * @param product the product of an NEB, else null
	 * @param calcType the calculation
	 * @param procedure the procedure run (its ID is written in the title)
	 * @param force true to write the input even when it exists
	 * @return the input file
	 * @throws IOException when the input cannot be written
	 */
	public static File createInput(ChemicalSample cs, ChemicalSample product, GAMESSCalcType calcType, IndexElement procedure,
			boolean force) throws IOException {
		File sampleFile = new File(cs.getPath());
		File ioDir = Util.getIODir(sampleFile, true);
		File inputFile = new File(ioDir, calcType.getInputName(sampleFile.getName()));
		if (inputFile.exists() && !force) {
			return inputFile;
		}
		if (calcType == GAMESSCalcType.NEB && product == null) {
			throw new IOException("An NEB calculation needs a product structure");
		}
		int charge = cs.getNetCharge();
		int electrons = -charge;
		Atoms atoms = cs.getAtomsTable();
		for (int i = 0; i < atoms.size(); i++) {
			electrons += atoms.getAtomicNumber(i);
		}
		int multiplicity = (electrons % 2 == 0) ? 1 : 2;
		GAMESSInput input = new GAMESSInput();
		String runType = calcType == GAMESSCalcType.NEB ? "NEB" : calcType == GAMESSCalcType.NMR ? "NMR" : "SURFACE";
		input.setSection(section(KnownSections.CONTRL, String.format("SCFTYP=%s RUNTYP=%s ICHARG=%d MULT=%d COORD=UNIQUE",
				multiplicity == 1 ? "RHF" : "UHF", runType, charge, multiplicity)));
		input.setSection(section(KnownSections.SYSTEM, "MWORDS=100"));
		input.setSection(section(KnownSections.BASIS, DEFAULT_BASIS));
		input.setSection(section(KnownSections.SCF, "DIRSCF=.TRUE."));
		input.setSection(new GAMESSInputSection(KnownSections.DATA.name(), dataLines(cs, procedure)));
		if (calcType == GAMESSCalcType.NEB) {
			input.setSection(section(KnownSections.NEB, "NIMAGE=" + NEB_IMAGES));
			input.setSection(new GAMESSInputSection(KnownSections.PRODUCT.name(), atomLines(product)));
		}
		input.write(inputFile);
		logger.info("GAMESS input written: {}", inputFile);
		return inputFile;
	}

	/**
	 * Writes an NEB restart: the former input with the $NEB and $IMAGESX groups of the trajectory.
	 *
	 * @throws IOException when the input cannot be written
	 */
	public static void createNEBRestart(GAMESSInput mainInput, List<String> nebLines, List<String> imagesxLines, File inputFile)
			throws IOException {
		mainInput.setSection(new GAMESSInputSection(KnownSections.NEB.name(), nebLines));
		mainInput.setSection(new GAMESSInputSection(KnownSections.IMAGESX.name(), imagesxLines));
		mainInput.write(inputFile);
	}

	private static GAMESSInputSection section(KnownSections known, String line) {
		List<String> lines = new ArrayList<String>();
		lines.add(line);
		return new GAMESSInputSection(known.name(), lines);
	}

	private static List<String> dataLines(ChemicalSample cs, IndexElement procedure) {
		List<String> lines = new ArrayList<String>();
		lines.add(cs.getCSFName() + (procedure == null ? "" : " " + procedure.getId()));
		lines.add("C1");
		lines.addAll(atomLines(cs));
		return lines;
	}

	private static List<String> atomLines(ChemicalSample cs) {
		List<String> lines = new ArrayList<String>();
		Atoms atoms = cs.getAtomsTable();
		for (int i = 0; i < atoms.size(); i++) {
			double[] xyz = atoms.getAtomXYZ(i);
			int anum = atoms.getAtomicNumber(i);
			lines.add(String.format(Locale.US, "%-4s %5.1f %14.8f %14.8f %14.8f", atoms.getAtomSymbol(atoms.getPartRef(i)), (double) anum,
					xyz[0], xyz[1], xyz[2]));
		}
		return lines;
	}
}
