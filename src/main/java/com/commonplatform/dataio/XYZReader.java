package com.commonplatform.dataio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import com.welvitix.CACheException;
import com.welvitix.CACheFileType;
import com.welvitix.ImportLog;
import com.welvitix.chemicalsample.AtomHybrid;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;

/**
 * Reader of XYZ files: an atom count, a comment line, then one "symbol x y z" line per atom (an
 * atomic number in place of the symbol is accepted). Only the first frame is read; bonds are not
 * part of the format (callers rebuild them with Beautifier.beautifyBonds).
 */
public class XYZReader extends MoleculeReader {

	/** Reads the first frame of XYZ data. */
	@Override
	public ChemicalSample read(InputStream in, String name, ImportLog log) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		try {
			String line = reader.readLine();
			while (line != null && line.trim().isEmpty()) {
				line = reader.readLine();
			}
			if (line == null) {
				throw new CACheException("No XYZ data in " + name);
			}
			int count;
			try {
				count = Integer.parseInt(line.trim().split("\\s+")[0]);
			} catch (NumberFormatException nfe) {
				throw new CACheException("Not an XYZ file: " + name);
			}
			reader.readLine(); // comment
			ChemicalSample cs = new ChemicalSample(name, CACheFileType.CSF);
			Atoms atoms = cs.getAtomsTable();
			for (int i = 0; i < count; i++) {
				line = reader.readLine();
				if (line == null) {
					throw new CACheException("XYZ data ends after " + i + " of " + count + " atoms: " + name);
				}
				String[] t = line.trim().split("\\s+");
				if (t.length < 4) {
					throw new CACheException("Invalid XYZ atom line in " + name + ": " + line);
				}
				int anum;
				try {
					anum = Integer.parseInt(t[0]);
				} catch (NumberFormatException nfe) {
					String symbol = t[0].replaceAll("[^A-Za-z]", "");
					symbol = symbol.length() > 1 ? symbol.substring(0, 1).toUpperCase() + symbol.substring(1).toLowerCase()
							: symbol.toUpperCase();
					anum = MDLReader.atomicNumber(symbol);
					if (anum == 0 && symbol.length() > 1) {
						anum = MDLReader.atomicNumber(symbol.substring(0, 1));
					}
				}
				double[] xyz = { Double.parseDouble(t[1]), Double.parseDouble(t[2]), Double.parseDouble(t[3]) };
				atoms.addAtom(anum, xyz, null, 0, AtomHybrid.Unknown_Hybrid);
			}
			return cs;
		} catch (IOException | NumberFormatException e) {
			throw new CACheException("Cannot read XYZ data " + name + ": " + e.getMessage(), e);
		}
	}
}
