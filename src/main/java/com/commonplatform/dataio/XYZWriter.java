package com.commonplatform.dataio;

import java.util.Locale;

import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;

/**
 * Writer of XYZ text: the atom count, the sample name and one "symbol x y z" line per atom.
 */
public class XYZWriter {

	/**
	 * Returns the XYZ text of a sample.
	 *
	 * @param cs the sample
	 * @return the text, ending with a newline
	 */
	public String write(ChemicalSample cs) {
		Atoms atoms = cs.getAtomsTable();
		StringBuilder sb = new StringBuilder();
		sb.append(atoms.size()).append('\n');
		String name = cs.getCSFName();
		sb.append(name == null ? "" : name).append('\n');
		for (int i = 0; i < atoms.size(); i++) {
			double[] xyz = atoms.getAtomXYZ(i);
			sb.append(String.format(Locale.US, "%-3s %15.8f %15.8f %15.8f%n", MDLReader.symbol(atoms.getAtomicNumber(i)),
					xyz[0], xyz[1], xyz[2]));
		}
		return sb.toString();
	}
}
