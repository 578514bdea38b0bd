package com.commonplatform.dataio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openscience.cdk.config.Elements;

import com.welvitix.CACheException;
import com.welvitix.CACheFileType;
import com.welvitix.ImportLog;
import com.welvitix.chemicalsample.AtomHybrid;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * Reader of MDL mol files (V2000 connection tables) and SD files. A mol record gives atoms
 * (element, coordinates, formal charge) and bonds (single, double, triple, aromatic). SD data
 * fields ("&gt; &lt;name&gt;") are collected per record.
 */
public class MDLReader extends MoleculeReader {

	private static final Logger logger = LogManager.getLogger(MDLReader.class);

	/** The number of records scanned for data fields by getListOfDataFieldsFromSDF. */
	public static final int FIELD_SCAN_RECORDS = 100;

	/** Name of the pseudo field that names samples by the record's first line. */
	public static final String MOL_NAME_FIELD = "MOL name";

	/** Outcome of reading one record. */
	public enum Location {
		/** A record was read. */
		RECORD,
		/** The end of the data was reached before a record. */
		EOF,
		/** The data is not an MDL record. */
		INVALID
	}

	/** One record of an MDL/SD stream as read. */
	public static class Record {
		/** The first line of the record (the molecule name). */
		public String name = "";
		/** The data fields of the record, in file order. */
		public final Map<String, String> properties = new LinkedHashMap<String, String>();
		/** True when every z coordinate is zero. */
		public boolean is2D = true;
		/** The number of atoms read. */
		public int atomCount;
	}

	/** Reads the first record of an MDL stream. */
	@Override
	public ChemicalSample read(InputStream in, String name, ImportLog log) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.US_ASCII));
		ChemicalSample cs = new ChemicalSample(name, CACheFileType.CSF);
		try {
			Record record = new Record();
			Location location = readRecord(cs, reader, record);
			if (location != Location.RECORD) {
				throw new CACheException("No MDL molecule found in " + name);
			}
		} catch (IOException ioe) {
			throw new CACheException("Cannot read " + name + ": " + ioe.getMessage(), ioe);
		}
		return cs;
	}

	/**
	 * Reads the next record of an MDL/SD stream into a sample. The stream is left after the
	 * record's "$$$$" line (or at its end).
	 *
	 * @param cs the sample that receives atoms and bonds
	 * @param reader the data
	 * @param record receives the name and data fields, may be null
	 * @return RECORD, EOF when no record is left, INVALID when the text is not a mol record
	 * @throws IOException on a read error
	 */
	public static Location readRecord(ChemicalSample cs, BufferedReader reader, Record record) throws IOException {
		if (record == null) {
			record = new Record();
		}
		String header1 = reader.readLine();
		while (header1 != null && header1.trim().equals("$$$$")) {
			header1 = reader.readLine();
		}
		if (header1 == null) {
			return Location.EOF;
		}
		String header2 = reader.readLine();
		String header3 = reader.readLine();
		String counts = reader.readLine();
		if (header2 == null || header3 == null || counts == null) {
			// nothing but blank lines left
			return header1.trim().isEmpty() ? Location.EOF : Location.INVALID;
		}
		record.name = header1.trim();
		int atomCount;
		int bondCount;
		try {
			if (counts.contains("V3000")) {
				skipRecord(reader);
				return Location.INVALID;
			}
			atomCount = Integer.parseInt(field(counts, 0, 3));
			bondCount = Integer.parseInt(field(counts, 3, 6));
		} catch (NumberFormatException nfe) {
			skipRecord(reader);
			return Location.INVALID;
		}
		int[] anum = new int[atomCount];
		int[] charge = new int[atomCount];
		double[][] xyz = new double[atomCount][];
		try {
			for (int i = 0; i < atomCount; i++) {
				String line = reader.readLine();
				if (line == null) {
					return Location.INVALID;
				}
				xyz[i] = new double[] { Double.parseDouble(field(line, 0, 10)), Double.parseDouble(field(line, 10, 20)),
						Double.parseDouble(field(line, 20, 30)) };
				if (xyz[i][2] != 0.0) {
					record.is2D = false;
				}
				anum[i] = atomicNumber(field(line, 31, 34));
				String code = field(line, 36, 39);
				int c = code.isEmpty() ? 0 : Integer.parseInt(code);
				charge[i] = (c > 0 && c < 8 && c != 4) ? 4 - c : 0;
			}
			List<int[]> bonds = new ArrayList<int[]>();
			for (int i = 0; i < bondCount; i++) {
				String line = reader.readLine();
				if (line == null) {
					return Location.INVALID;
				}
				bonds.add(new int[] { Integer.parseInt(field(line, 0, 3)), Integer.parseInt(field(line, 3, 6)),
						Integer.parseInt(field(line, 6, 9)) });
			}
			String line;
			boolean chargeLinesSeen = false;
			while ((line = reader.readLine()) != null && !line.startsWith("M  END") && !line.trim().equals("$$$$")) {
				if (line.startsWith("M  CHG")) {
					if (!chargeLinesSeen) {
						// M  CHG supersedes the charges of the atom block
						java.util.Arrays.fill(charge, 0);
						chargeLinesSeen = true;
					}
					String[] t = line.substring(6).trim().split("\\s+");
					for (int k = 1; k + 1 < t.length; k += 2) {
						charge[Integer.parseInt(t[k]) - 1] = Integer.parseInt(t[k + 1]);
					}
				}
			}
			Atoms atoms = cs.getAtomsTable();
			PartRef[] refs = new PartRef[atomCount];
			for (int i = 0; i < atomCount; i++) {
				refs[i] = atoms.addAtom(anum[i], xyz[i], null, charge[i], AtomHybrid.Unknown_Hybrid);
			}
			for (int[] b : bonds) {
				cs.bondAtoms(refs[b[0] - 1], refs[b[1] - 1], bondType(b[2]));
			}
			record.atomCount = atomCount;
			if (line != null && line.startsWith("M  END")) {
				readDataFields(reader, record.properties);
			}
		} catch (RuntimeException re) {
			logger.warn("Invalid MDL record {}: {}", record.name, re.getMessage());
			skipRecord(reader);
			return Location.INVALID;
		}
		return Location.RECORD;
	}

	/**
	 * Scans the first records of an SD file for data fields and adds each field not yet in the
	 * map, after the fields already there. "MOL name" is added as a field for the record names.
	 *
	 * @param sdf the SD file
	 * @param fields the fields, keyed by name (a LinkedHashMap keeps the order)
	 * @throws IOException when the file cannot be read
	 */
	public static void getListOfDataFieldsFromSDF(File sdf, HashMap<String, SDFField> fields) throws IOException {
		try (BufferedReader reader = new BufferedReader(new FileReader(sdf))) {
			int records = 0;
			String line;
			boolean atStart = true;
			while (records < FIELD_SCAN_RECORDS && (line = reader.readLine()) != null) {
				if (atStart) {
					if (!fields.containsKey(MOL_NAME_FIELD)) {
						fields.put(MOL_NAME_FIELD, new SDFField(MOL_NAME_FIELD, line.trim(), 1, fields.size()));
					} else {
						fields.get(MOL_NAME_FIELD).addValue(line.trim());
					}
					atStart = false;
				}
				if (line.startsWith("M  END")) {
					Map<String, String> properties = new LinkedHashMap<String, String>();
					readDataFields(reader, properties);
					for (Map.Entry<String, String> e : properties.entrySet()) {
						SDFField field = fields.get(e.getKey());
						if (field == null) {
							fields.put(e.getKey(), new SDFField(e.getKey(), e.getValue(), 1, fields.size()));
						} else {
							field.addValue(e.getValue());
						}
					}
					records++;
					atStart = true;
				}
			}
		}
	}

	/** Reads "> <name>" data blocks up to and including the "$$$$" line. */
	static void readDataFields(BufferedReader reader, Map<String, String> properties) throws IOException {
		String line;
		String current = null;
		StringBuilder value = null;
		while ((line = reader.readLine()) != null && !line.trim().equals("$$$$")) {
			if (line.startsWith(">")) {
				int open = line.indexOf('<');
				int close = line.indexOf('>', open + 1);
				current = (open >= 0 && close > open) ? line.substring(open + 1, close) : line.substring(1).trim();
				value = new StringBuilder();
			} else if (current != null) {
				if (line.trim().isEmpty()) {
					properties.put(current, value.toString());
					current = null;
				} else {
					if (value.length() > 0) {
						value.append('\n');
					}
					value.append(line.trim());
				}
			}
		}
		if (current != null) {
			properties.put(current, value.toString());
		}
	}

	private static void skipRecord(BufferedReader reader) throws IOException {
		String line;
		while ((line = reader.readLine()) != null && !line.trim().equals("$$$$")) {
			// skip
		}
	}

	private static String field(String line, int from, int to) {
		if (from >= line.length()) {
			return "";
		}
		return line.substring(from, Math.min(to, line.length())).trim();
	}

	/** The atomic number of an element symbol; 0 for unknown symbols (R groups, "*"). */
	static int atomicNumber(String symbol) {
		if (symbol.equals("D") || symbol.equals("T")) {
			return 1;
		}
		Elements element = Elements.ofString(symbol);
		return element == null || element == Elements.Unknown ? 0 : element.number();
	}

	/** The symbol of an atomic number; "X" for unknown atoms. */
	static String symbol(int anum) {
		Elements element = Elements.ofNumber(anum);
		return element == null || element == Elements.Unknown || anum <= 0 ? "X" : element.symbol();
	}

	/** The bond type of an MDL bond code. */
	static NameID bondType(int code) {
		switch (code) {
		case 2: return BondType.Double;
		case 3: return BondType.Triple;
		case 4: return BondType.Aromatic;
		default: return BondType.Single;
		}
	}
}
