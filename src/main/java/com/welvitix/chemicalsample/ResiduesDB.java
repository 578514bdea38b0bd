package com.welvitix.chemicalsample;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The standard residues of the repository (Repository.zip): the 20 amino acids, the DNA and
 * RNA nucleotides, keyed by 3-letter code and by the residue type numbers of the sequence
 * editor (1-20 amino acids, 25-28 DNA, 32-35 RNA).
 */
public final class ResiduesDB {

	private static final Map<String, ResConfig> s_by3Code = new LinkedHashMap<>();
	private static final Map<Integer, ResConfig> s_byType = new LinkedHashMap<>();

	static {
		String[][] aa = { { "ALA", "A" }, { "ARG", "R" }, { "ASN", "N" }, { "ASP", "D" }, { "CYS", "C" },
				{ "GLN", "Q" }, { "GLU", "E" }, { "GLY", "G" }, { "HIS", "H" }, { "ILE", "I" }, { "LEU", "L" },
				{ "LYS", "K" }, { "MET", "M" }, { "PHE", "F" }, { "PRO", "P" }, { "SER", "S" }, { "THR", "T" },
				{ "TRP", "W" }, { "TYR", "Y" }, { "VAL", "V" } };
		for (int i = 0; i < aa.length; i++) {
			add(new ResConfig(i + 1, aa[i][0], aa[i][1].charAt(0), aa[i][0].toLowerCase(Locale.ROOT) + ".csf",
					Residue.ResidueType.AMINO_ACID));
		}
		String[] dna = { "DA", "DC", "DG", "DT" };
		for (int i = 0; i < dna.length; i++) {
			add(new ResConfig(25 + i, dna[i], dna[i].charAt(1), dna[i].toLowerCase(Locale.ROOT) + ".csf",
					Residue.ResidueType.NUCLEIC_ACID));
		}
		String[] rna = { "A", "C", "G", "U" };
		for (int i = 0; i < rna.length; i++) {
			add(new ResConfig(32 + i, rna[i], rna[i].charAt(0), "r" + rna[i].toLowerCase(Locale.ROOT) + ".csf",
					Residue.ResidueType.NUCLEIC_ACID));
		}
	}

	private ResiduesDB() {
	}

	private static void add(ResConfig c) {
		s_by3Code.put(c.getThreeLetterCode(), c);
		s_byType.put(c.getResType(), c);
	}

	/**
	 * @param code a 3-letter code (any case)
	 * @return the repository entry, or null for a code outside the repository
	 */
	public static ResConfig getResidueBy3Code(String code) {
		if (code == null) {
			return null;
		}
		return s_by3Code.get(code.trim().toUpperCase(Locale.ROOT));
	}

	/**
	 * @param resType a residue type number of the sequence editor
	 * @return its 3-letter code, or null when the number is unknown
	 */
	public static String getThreeLetterCodeByResType(int resType) {
		ResConfig c = s_byType.get(resType);
		return c != null ? c.getThreeLetterCode() : null;
	}

	/**
	 * @param oneLetter a 1-letter amino-acid code
	 * @return the 3-letter code, or null
	 */
	public static String getThreeLetterCodeByOneLetter(char oneLetter) {
		char up = Character.toUpperCase(oneLetter);
		for (ResConfig c : s_by3Code.values()) {
			if (c.getResidueType() == Residue.ResidueType.AMINO_ACID && c.getOneLetterCode() == up) {
				return c.getThreeLetterCode();
			}
		}
		return null;
	}
}
