/*
 * Stand-in for org.openscience.cdk.io.MDLWriter of CDK 1.x (removed in CDK 2, which the build uses:
 * cdk-bundle 2.9). Writes through CDK 2: a molecule as a mol file (MDLV2000Writer), a set of
 * several molecules as an SD file (SDFWriter).
 */
package org.openscience.cdk.io;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IAtomContainerSet;
import org.openscience.cdk.interfaces.IChemObject;

/**
 * MDL mol/SD writer with the CDK 1.x name.
 */
public class MDLWriter {
	private final Writer m_out;

	/** Writes to a character stream. */
	public MDLWriter(Writer out) {
		m_out = out instanceof BufferedWriter ? out : new BufferedWriter(out);
	}

	/** Writes to a byte stream. */
	public MDLWriter(OutputStream out) {
		this(new OutputStreamWriter(out, StandardCharsets.UTF_8));
	}

	/**
	 * Writes a molecule, or a set of molecules: one molecule as a mol file, several as an SD file.
	 */
	public void write(IChemObject object) throws CDKException {
		try {
			if (object instanceof IAtomContainerSet && ((IAtomContainerSet) object).getAtomContainerCount() != 1) {
				SDFWriter sdf = new SDFWriter(m_out);
				sdf.write(object);
			} else if (object instanceof IAtomContainerSet) {
				new MDLV2000Writer(m_out).write(((IAtomContainerSet) object).getAtomContainer(0));
			} else if (object instanceof IAtomContainer) {
				new MDLV2000Writer(m_out).write(object);
			} else {
				throw new CDKException("MDLWriter cannot write " + (object == null ? "null" : object.getClass().getName()));
			}
			m_out.flush();
		} catch (IOException e) {
			throw new CDKException("Cannot write MDL: " + e.getMessage(), e);
		}
	}

	/** Closes the output. */
	public void close() throws IOException {
		m_out.close();
	}
}
