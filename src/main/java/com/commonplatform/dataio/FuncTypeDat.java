package com.commonplatform.dataio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The function types of an MD potential library folder, read from its FuncType.dat. Each entry
 * is a header line (ID, atom count, bond count, parameter count and two flags, as in the library
 * files), a name line, a formula line, a line of parameter names and one line per bond (two
 * 1-based atom positions); entries are separated by blank lines.
 */
public class FuncTypeDat {

	private static final Logger logger = LogManager.getLogger(FuncTypeDat.class);

	/** Name of the file in the library folder. */
	public static final String FILE_NAME = "FuncType.dat";

	private static final Map<File, FuncTypeDat> s_instances = new HashMap<File, FuncTypeDat>();

	private final Map<Integer, PotentialFunctionInfo> m_infos = new LinkedHashMap<Integer, PotentialFunctionInfo>();

	private FuncTypeDat(File file) throws IOException {
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			List<String> entry = new ArrayList<String>();
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().isEmpty() || line.startsWith("#")) {
					add(entry, file);
					entry.clear();
				} else {
					entry.add(line);
				}
			}
			add(entry, file);
		}
	}

	private void add(List<String> entry, File file) throws IOException {
		if (entry.isEmpty()) {
			return;
		}
		if (entry.size() < 4) {
			throw new IOException("Incomplete function type '" + entry.get(0) + "' in " + file);
		}
		try {
			String[] h = entry.get(0).trim().split("\\s+");
			int id = Integer.parseInt(h[0]);
			int atoms = Integer.parseInt(h[1]);
			int bondCount = Integer.parseInt(h[2]);
			int parameterCount = Integer.parseInt(h[3]);
			String[] names = entry.get(3).trim().isEmpty() ? new String[0] : entry.get(3).trim().split("\\s+");
			if (names.length != parameterCount || entry.size() < 4 + bondCount) {
				throw new IOException("Inconsistent function type " + id + " in " + file);
			}
			int[][] bonds = new int[bondCount][2];
			for (int i = 0; i < bondCount; i++) {
				String[] b = entry.get(4 + i).trim().split("\\s+");
				bonds[i][0] = Integer.parseInt(b[0]);
				bonds[i][1] = Integer.parseInt(b[1]);
			}
			m_infos.put(id, new PotentialFunctionInfo(id, entry.get(1).trim(), entry.get(2).trim(), atoms, bonds, names));
		} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
			throw new IOException("Invalid function type '" + entry.get(0) + "' in " + file, e);
		}
	}

	/**
	 * The function types of a library folder (read once per folder).
	 *
	 * @throws IOException when FuncType.dat cannot be read
	 */
	public static synchronized FuncTypeDat getInstance(File potlibDirectory) throws IOException {
		File key = potlibDirectory.getAbsoluteFile();
		FuncTypeDat instance = s_instances.get(key);
		if (instance == null) {
			instance = new FuncTypeDat(new File(key, FILE_NAME));
			s_instances.put(key, instance);
			logger.debug("{} function types in {}", instance.m_infos.size(), key);
		}
		return instance;
	}

	/** The function type of an ID, or null. */
	public PotentialFunctionInfo getInfo(Integer id) {
		return m_infos.get(id);
	}

	/** Every function type, in file order. */
	public Collection<PotentialFunctionInfo> getAllInfo() {
		return m_infos.values();
	}
}
