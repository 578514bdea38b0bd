package com.commonplatform.dataio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.welvitix.WELVITIXPreferences;

/**
 * Reference shieldings for GAMESS NMR results, per basis set and element, read from
 * Plugins/GAMESS/NMRReferenceShift.txt of the install folder. Each line holds a basis set name, an
 * element symbol and the reference shielding (ppm); "#" starts a comment.
 */
public class GAMESSNMRReferenceShift {

	/** The file, relative to the install folder. */
	public static final String FILE = "Plugins" + File.separator + "GAMESS" + File.separator + "NMRReferenceShift.txt";

	private final Map<String, Map<String, Double>> m_shifts = new LinkedHashMap<String, Map<String, Double>>();

	private GAMESSNMRReferenceShift() {
	}

	/**
	 * Reads the reference shieldings.
	 *
	 * @throws IOException when the file cannot be read or holds an invalid line
	 */
	public static GAMESSNMRReferenceShift readReferenceShift() throws IOException {
		GAMESSNMRReferenceShift result = new GAMESSNMRReferenceShift();
		File file = new File(WELVITIXPreferences.getCAChePath(), FILE);
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.replaceAll("#.*", "").trim();
				if (line.isEmpty()) {
					continue;
				}
				String[] t = line.split("\\s+");
				if (t.length < 3) {
					throw new IOException("Invalid line in " + file + ": " + line);
				}
				try {
					result.m_shifts.computeIfAbsent(t[0], k -> new LinkedHashMap<String, Double>()).put(t[1], Double.valueOf(t[2]));
				} catch (NumberFormatException nfe) {
					throw new IOException("Invalid shielding in " + file + ": " + line, nfe);
				}
			}
		}
		return result;
	}

	/** The basis sets that have reference shieldings. */
	public Set<String> getSupportedBasisSetNames() {
		return m_shifts.keySet();
	}

	/** The reference shielding of an element for a basis set, or null. */
	public Double getReferenceShift(String basisSet, String element) {
		Map<String, Double> shifts = m_shifts.get(basisSet);
		return shifts == null ? null : shifts.get(element);
	}
}
