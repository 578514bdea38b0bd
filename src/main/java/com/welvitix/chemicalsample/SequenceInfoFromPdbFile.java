package com.welvitix.chemicalsample;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.chemicalsample.datadictionary.NameID;

/**
 * The sequence information of the PDB file a sample was read from: the SEQRES sequence of each
 * chain, the residues the file lists as missing (REMARK 465) and the deletions of SEQADV, used
 * when a protein is cleaned up.
 */
public class SequenceInfoFromPdbFile {

	private static final Logger logger = LogManager.getLogger(SequenceInfoFromPdbFile.class);

	private static final Set<String> NUCLEOTIDES = new HashSet<>(java.util.Arrays.asList("A", "C", "G", "U", "T", "I",
			"DA", "DC", "DG", "DT", "DU", "DI"));

	/** The SEQRES sequence of one chain. */
	public static class ChainInfo {
		private final String m_chainID;
		private final List<String> m_sequence = new ArrayList<>();
		private int m_firstInChainNumber = 1;
		/** True once the PDB number of the first SEQRES residue is known. */
		public boolean hasFirstInChainNumber;
		/** The first residue of the chain found in the sample, or null. */
		public Residue firstResidue;
		/** The last residue of the chain found in the sample, or null. */
		public Residue lastResidue;

		/** @param chainID the chain */
		public ChainInfo(String chainID) {
			m_chainID = chainID;
		}

		/** @return the chain */
		public String getChainID() {
			return m_chainID;
		}

		/** @return the number of residues */
		public int getSize() {
			return m_sequence.size();
		}

		/** @param i a position @return the three-letter name there */
		public String getSequenceTable(int i) {
			return m_sequence.get(i);
		}

		void add(String name) {
			m_sequence.add(name);
		}

		/** @return GroupType.NA for a nucleotide chain, else GroupType.AA */
		public NameID getType() {
			int na = 0;
			for (String s : m_sequence) {
				if (NUCLEOTIDES.contains(s)) {
					na++;
				}
			}
			return na * 2 > m_sequence.size() ? GroupType.NA : GroupType.AA;
		}

		/** @return the PDB number of the first residue */
		public int getFirstInChainNumber() {
			return m_firstInChainNumber;
		}

		/** @param n the PDB number of the first residue */
		public void setFirstInChainNumber(int n) {
			m_firstInChainNumber = n;
			hasFirstInChainNumber = true;
		}
	}

	private final List<ChainInfo> m_chains = new ArrayList<>();
	private ArrayList<String> m_missing;
	private final Set<String> m_deletions = new HashSet<>();
	private List<String> m_lines;

	/**
	 * @param residueName a residue name
	 * @return true for a nucleotide (A, C, G, U, T, I and their DNA forms)
	 */
	public static boolean isNucleotide(String residueName) {
		return residueName != null && NUCLEOTIDES.contains(residueName.trim());
	}

	/** @return the number of chains read */
	public int getSize() {
		return m_chains.size();
	}

	/** @return true when no sequence was read */
	public boolean isEmpty() {
		return m_chains.isEmpty();
	}

	/** @param i a chain index @return its information */
	public ChainInfo getChainInfo(int i) {
		return m_chains.get(i);
	}

	/** @return the missing residues as "NAME CHAIN NUMBER" lines, or null when the file lists none */
	public ArrayList<String> getMissingResiduesInfo() {
		return m_missing;
	}

	/**
	 * @param chain a chain
	 * @param seqNum a PDB number
	 */
	public void addToDeletionList(String chain, int seqNum) {
		m_deletions.add(chain + ":" + seqNum);
	}

	/**
	 * @param chain a chain
	 * @param seqNum a PDB number
	 * @return true when that residue is deleted in the structure
	 */
	public boolean isOnDeletionList(String chain, int seqNum) {
		return m_deletions.contains(chain + ":" + seqNum);
	}

	/**
	 * @param cs a sample
	 * @return the PDB file it came from, or null
	 */
	static File findPdbFile(ChemicalSample cs) {
		List<String> candidates = new ArrayList<>();
		if (cs.getInputFilePath() != null) {
			candidates.add(cs.getInputFilePath());
		}
		if (cs.getPath() != null) {
			candidates.add(cs.getPath());
			String p = cs.getPath();
			int dot = p.lastIndexOf('.');
			if (dot > 0) {
				candidates.add(p.substring(0, dot) + ".pdb");
				candidates.add(p.substring(0, dot) + ".ent");
			}
		}
		for (String c : candidates) {
			String l = c.toLowerCase(Locale.ROOT);
			File f = new File(c);
			if ((l.endsWith(".pdb") || l.endsWith(".ent")) && f.isFile()) {
				return f;
			}
		}
		return null;
	}

	private List<String> lines(ChemicalSample cs) {
		if (m_lines != null) {
			return m_lines;
		}
		File f = findPdbFile(cs);
		if (f == null) {
			return null;
		}
		try (BufferedReader r = Files.newBufferedReader(f.toPath(), StandardCharsets.ISO_8859_1)) {
			List<String> out = new ArrayList<>();
			String line;
			while ((line = r.readLine()) != null) {
				out.add(line);
			}
			return out;
		} catch (IOException e) {
			logger.error("Cannot read " + f, e);
			return null;
		}
	}

	/**
	 * Reads the SEQRES records of the sample's PDB file.
	 * @param cs the sample
	 * @return true when a sequence was found
	 */
	public boolean readSequence(ChemicalSample cs) {
		List<String> lines = lines(cs);
		if (lines == null) {
			m_chains.clear();
			return false;
		}
		return readSequence(lines);
	}

	/**
	 * Reads the SEQRES records of the text of a PDB file as it is read; the SEQADV and missing
	 * residue records are later read from the same text.
	 * @param lines the lines of the file
	 * @return true when a sequence was found
	 */
	public boolean readSequence(List<String> lines) {
		m_chains.clear();
		if (lines == null) {
			return false;
		}
		List<String> kept = new ArrayList<>();
		for (String line : lines) {
			if (line.startsWith("SEQRES") || line.startsWith("SEQADV") || line.startsWith("REMARK 465")) {
				kept.add(line);
			}
		}
		m_lines = kept;
		for (String line : lines) {
			if (!line.startsWith("SEQRES") || line.length() < 19) {
				continue;
			}
			String chain = line.substring(11, 12).trim();
			ChainInfo info = null;
			for (ChainInfo c : m_chains) {
				if (c.getChainID().equals(chain)) {
					info = c;
				}
			}
			if (info == null) {
				info = new ChainInfo(chain);
				m_chains.add(info);
			}
			for (String res : line.substring(19).trim().split("\\s+")) {
				if (!res.isEmpty()) {
					info.add(res);
				}
			}
		}
		return !m_chains.isEmpty();
	}

	/**
	 * Reads the SEQADV records: residues marked DELETION go on the deletion list.
	 * @param cs the sample
	 */
	public void readSeqadvInfo(ChemicalSample cs) {
		List<String> lines = lines(cs);
		if (lines == null) {
			return;
		}
		for (String line : lines) {
			if (!line.startsWith("SEQADV") || !line.contains("DELETION") || line.length() < 17) {
				continue;
			}
			String chain = line.substring(16, 17).trim();
			Integer num = parseInt(line, 18, 22);
			if (num == null) {
				num = parseInt(line, 43, 48);
			}
			if (num != null) {
				addToDeletionList(chain, num);
			}
		}
	}

	private static Integer parseInt(String line, int from, int to) {
		if (line.length() < to) {
			return null;
		}
		try {
			return Integer.parseInt(line.substring(from, to).trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Reads the missing residues (REMARK 465) as "NAME CHAIN NUMBER" lines.
	 * @param cs the sample
	 */
	public void readMissingResiduesInfo(ChemicalSample cs) {
		m_missing = null;
		List<String> lines = lines(cs);
		if (lines == null) {
			return;
		}
		ArrayList<String> list = new ArrayList<>();
		for (String line : lines) {
			if (!line.startsWith("REMARK 465")) {
				continue;
			}
			String[] f = line.substring(10).trim().split("\\s+");
			if (f.length < 3) {
				continue;
			}
			int n = f.length;
			// "MET A 1" or with a model number first: "1 MET A 1"
			String name = f[n - 3], chain = f[n - 2], num = f[n - 1].replaceAll("[A-Za-z]$", "");
			if (!num.matches("-?\\d+") || !name.matches("[A-Z0-9]{1,3}") || name.equals("RES")) {
				continue;
			}
			list.add(name + " " + chain + " " + num);
		}
		if (!list.isEmpty()) {
			m_missing = list;
		}
	}
}
