package com.commonplatform.dataio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.CACheException;
import com.welvitix.CACheFileType;
import com.welvitix.ImportLog;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.chemicalsample.SampleProperty;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.chemicalsample.datadictionary.TableID;

/**
 * Reader (and writer) of the native chemical sample file (.csf). The file is plain UTF-8 text
 * that lists every part of the sample with its rows, row IDs and property columns:
 *
 * <pre>
 * CSF	1
 * part	atom	3
 * columns	anum	xyz_coordinates	...
 * row	1	6	0.0 0.0 0.0	...
 * end
 * </pre>
 *
 * Values are the properties' string forms; tab, newline, carriage return and backslash are
 * escaped and a missing value is written as \N. Rows keep their IDs, so connectors between parts
 * survive the round trip.
 */
public class CSFReader extends MoleculeReader {

	private static final Logger logger = LogManager.getLogger(CSFReader.class);

	/** First token of a CSF file. */
	public static final String MAGIC = "CSF";

	/** Version written in the header. */
	public static final int VERSION = 1;

	private static final String NULL = "\\N";

	/**
	 * Reads a CSF sample from a stream. The sample gets the stream's name as its path.
	 */
	@Override
	public ChemicalSample read(InputStream in, String name, ImportLog log) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			ChemicalSample cs = new ChemicalSample(name, CACheFileType.CSF);
			readInto(cs, reader, log);
			return cs;
		} catch (IOException ioe) {
			throw new CACheException("Cannot read " + name + ": " + ioe.getMessage(), ioe);
		}
	}

	/**
	 * Fills a sample with the parts stored in CSF text.
	 *
	 * @throws IOException on a read error or text that is not a CSF file
	 */
	static void readInto(ChemicalSample cs, BufferedReader reader, ImportLog log) throws IOException {
		String line = reader.readLine();
		if (line == null || !line.startsWith(MAGIC)) {
			throw new IOException("Not a chemical sample file");
		}
		DataDictionary dictionary = DataDictionary.getInstance();
		SamplePart part = null;
		List<SampleProperty> properties = new ArrayList<SampleProperty>();
		while ((line = reader.readLine()) != null) {
			if (line.isEmpty()) {
				continue;
			}
			String[] fields = line.split("\t", -1);
			String key = fields[0];
			if ("part".equals(key)) {
				TableID tableID = dictionary.getTableID(unescape(fields[1]));
				part = tableID == null ? null : cs.getOrMakeSamplePart(tableID);
				if (part == null) {
					log(log, "Unknown part " + fields[1] + " skipped");
					logger.warn("Unknown part {} skipped", fields[1]);
				}
				properties.clear();
			} else if ("columns".equals(key) && part != null) {
				properties.clear();
				for (int i = 1; i < fields.length; i++) {
					properties.add(part.getOrMakeProperty(unescape(fields[i])));
				}
			} else if ("row".equals(key) && part != null) {
				int id = Integer.parseInt(fields[1]);
				PartRef ref = null;
				for (int r = 0; r < part.size(); r++) {
					if (part.getPartRef(r).getPartIDasInt() == id) {
						ref = part.getPartRef(r);
						break;
					}
				}
				if (ref == null) {
					ref = part.addNewPart(id);
				}
				for (int i = 2; i < fields.length && i - 2 < properties.size(); i++) {
					String value = unescape(fields[i]);
					SampleProperty property = properties.get(i - 2);
					if (value != null && property != null) {
						property.put(ref, value);
					}
				}
			} else if ("end".equals(key)) {
				part = null;
			}
		}
	}

	/**
	 * Writes a sample as CSF text: every part, every row (with its ID) and every property.
	 *
	 * @throws IOException on a write error
	 */
	public static void write(ChemicalSample cs, Writer out) throws IOException {
		out.write(MAGIC + "\t" + VERSION + "\n");
		for (Object key : cs.getObjectClassKeys()) {
			SamplePart part = cs.getSamplePart((String) key);
			if (part == null) {
				continue;
			}
			out.write("part\t" + escape((String) key) + "\t" + part.size() + "\n");
			List<SampleProperty> properties = new ArrayList<SampleProperty>();
			StringBuilder columns = new StringBuilder("columns");
			for (int c = 0; c <= part.getColumnCount(); c++) {
				SampleProperty property = part.getProperty(c);
				if (property == null || property == part.getIDProperty() || properties.contains(property)) {
					continue;
				}
				properties.add(property);
				columns.append('\t').append(escape(String.valueOf(property.getName())));
			}
			out.write(columns.append('\n').toString());
			for (int r = 0; r < part.size(); r++) {
				StringBuilder row = new StringBuilder("row\t");
				row.append(part.getPartRef(r).getPartIDasInt());
				for (SampleProperty property : properties) {
					row.append('\t').append(escape(property.getAsString(r)));
				}
				out.write(row.append('\n').toString());
			}
			out.write("end\n");
		}
		out.flush();
	}

	/** Escapes tab, newline, carriage return and backslash; null becomes \N. */
	static String escape(String value) {
		if (value == null) {
			return NULL;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\t': sb.append("\\t"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Reverses {@link #escape(String)}. */
	static String unescape(String value) {
		if (NULL.equals(value)) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' && i + 1 < value.length()) {
				char n = value.charAt(++i);
				sb.append(n == 't' ? '\t' : n == 'n' ? '\n' : n == 'r' ? '\r' : n);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
