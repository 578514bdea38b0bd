package com.commonplatform.dataio;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.inchi.InChIGenerator;
import org.openscience.cdk.inchi.InChIGeneratorFactory;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.io.MDLV2000Reader;
import org.openscience.cdk.silent.SilentChemObjectBuilder;

import com.welvitix.chemicalsample.ChemicalSample;

import io.github.dan2097.jnainchi.InchiStatus;

/**
 * Computes the standard InChI of a sample: the sample is written as an MDL input file in a work
 * folder, and the InChI is generated from that file.
 */
public class InChiWorker {

	private static final Logger logger = LogManager.getLogger(InChiWorker.class);

	/** Name of the input file in the work folder. */
	public static final String INPUT_FILE = "inchi_input.mol";

	/** The InChI or the error of a run. */
	public static class Result {
		private final String m_inChi;
		private final String m_errorMessage;

		Result(String inChi, String errorMessage) {
			m_inChi = inChi;
			m_errorMessage = errorMessage;
		}

		/** The InChI, or null on failure. */
		public String getInChi() {
			return m_inChi;
		}

		/** The error, or null. */
		public String getErrorMessage() {
			return m_errorMessage;
		}
	}

	/**
	 * Writes the input file of a sample.
	 *
	 * @throws IOException when the file cannot be written
	 */
	public void makeINCHIinput(ChemicalSample cs, File workdir) throws IOException {
		workdir.mkdirs();
		try (Writer out = new FileWriter(new File(workdir, INPUT_FILE))) {
			out.write(MDLWriter.molBlock(cs, 1));
		}
	}

	/**
	 * Computes the InChI of the input file in the work folder.
	 *
	 * @throws IOException when the input file cannot be read
	 */
	public Result runINCHI(File workdir) throws IOException {
		try (MDLV2000Reader reader = new MDLV2000Reader(new FileReader(new File(workdir, INPUT_FILE)))) {
			IAtomContainer mol = reader.read(SilentChemObjectBuilder.getInstance().newAtomContainer());
			InChIGenerator generator = InChIGeneratorFactory.getInstance().getInChIGenerator(mol);
			if (generator.getStatus() == InchiStatus.ERROR) {
				return new Result(null, generator.getMessage());
			}
			return new Result(generator.getInchi(), generator.getStatus() == InchiStatus.WARNING ? generator.getMessage() : null);
		} catch (CDKException e) {
			logger.warn("InChI failed", e);
			return new Result(null, e.getMessage());
		}
	}
}
