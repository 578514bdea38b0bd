package com.commonplatform.dataio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.io.MDLV2000Reader;
import org.openscience.cdk.io.MDLV2000Writer;
import org.openscience.cdk.layout.StructureDiagramGenerator;
import org.openscience.cdk.silent.SilentChemObjectBuilder;

import com.commonplatform.chemistry.Beautifier;
import com.welvitix.CACheFileType;
import com.welvitix.chemicalsample.ChemicalSample;

/**
 * Conversion between a sample and the 2D MDL file that a structure sketcher edits: the sample is
 * laid out in 2D for the sketcher, and a sketch is read back and extended to 3D.
 */
public final class Convert2Dto3D {

	private static final Logger logger = LogManager.getLogger(Convert2Dto3D.class);

	/** The largest number of atoms a sketcher is given. */
	public static final int MAX_ATOMS = 999;

	/** The largest number of bonds a sketcher is given (the V2000 counts limit). */
	public static final int MAX_BONDS = 999;

	private Convert2Dto3D() {
	}

	/**
	 * Writes a 2D layout of a sample as an MDL mol file.
	 *
	 * @param cs the sample
	 * @param file2D the file to write
	 * @return the file written
	 * @throws Convert2D3DException when the sample is too large or cannot be laid out
	 */
	public static File get2DFileFromChemicalSample(ChemicalSample cs, File file2D) throws Convert2D3DException {
		if (cs.getAtomCount() > MAX_ATOMS || cs.getBondCount() > MAX_BONDS) {
			throw new Convert2D3DException("The sample is too large for a 2D sketch");
		}
		try (MDLV2000Reader reader = new MDLV2000Reader(new StringReader(MDLWriter.molBlock(cs, 1)))) {
			IAtomContainer mol = reader.read(SilentChemObjectBuilder.getInstance().newAtomContainer());
			new StructureDiagramGenerator().generateCoordinates(mol);
			try (Writer out = new FileWriter(file2D); MDLV2000Writer writer = new MDLV2000Writer(out)) {
				writer.write(mol);
			}
			return file2D;
		} catch (CDKException | IOException | RuntimeException e) {
			logger.warn("2D layout failed", e);
			throw new Convert2D3DException("Cannot lay out the sample in 2D: " + e.getMessage(), e);
		}
	}

	/**
	 * Reads a 2D MDL file and extends it to a 3D sample (valences completed with hydrogens).
	 *
	 * @param file2D the sketch
	 * @return the 3D sample
	 * @throws Convert2D3DException when the file has no readable structure
	 */
	public static ChemicalSample getChemicalSampleFrom2DFile(File file2D) throws Convert2D3DException {
		ChemicalSample cs = new ChemicalSample(file2D.getAbsolutePath(), CACheFileType.CSF);
		try (BufferedReader reader = new BufferedReader(new FileReader(file2D))) {
			// a sketch of several molecules is an SD file with a record for each: all are read
			while (MDLReader.readRecord(cs, reader, null) != MDLReader.Location.EOF) {
				// next record
			}
		} catch (IOException | RuntimeException e) {
			throw new Convert2D3DException("Cannot read the sketch: " + e.getMessage(), e);
		}
		if (cs.getAtomCount() == 0) {
			throw new Convert2D3DException("The sketch holds no atoms");
		}
		try {
			cs.selectAll();
			Beautifier.extendGeometry(cs);
		} catch (RuntimeException re) {
			throw new Convert2D3DException("Cannot extend the sketch to 3D: " + re.getMessage(), re);
		}
		return cs;
	}
}
