package com.welvitix.chemicalsample;

import java.awt.Color;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Residue reference data of the sequence tools: the residue colour schemes ("CGF" schemes: a
 * set of residue types with a colour each), the sequence property (epitope) protocols with their
 * per-residue scales, window sizes and colour ramps, and the one-letter short cuts of residue
 * names.
 */
public final class PDBDictionary {

	private static PDBDictionary s_instance;

	private static final String AMINO = "ARNDCQEGHILKMFPSTWYV";

	/** One residue colour scheme. */
	private static final class Scheme {
		final String m_name;
		final String m_desc;
		final String[] m_typeNames;
		final int[][] m_rgb;
		/** one-letter code to type index; codes not listed take the last type */
		final Map<Character, Integer> m_typeOf = new HashMap<>();

		Scheme(String name, String desc, String[] typeNames, int[][] rgb, String... membersPerType) {
			m_name = name;
			m_desc = desc;
			m_typeNames = typeNames;
			m_rgb = rgb;
			for (int t = 0; t < membersPerType.length; t++) {
				for (char c : membersPerType[t].toCharArray()) {
					m_typeOf.put(c, t);
				}
			}
		}

		int typeOf(char code) {
			Integer t = m_typeOf.get(Character.toUpperCase(code));
			return t != null ? t : m_typeNames.length - 1;
		}
	}

	private static final int[] RED = { 230, 40, 40 }, BLUE = { 40, 80, 230 }, GREEN = { 40, 190, 60 },
			YELLOW = { 230, 220, 40 }, ORANGE = { 240, 150, 30 }, PURPLE = { 160, 60, 200 }, CYAN = { 40, 200, 210 },
			GREY = { 170, 170, 170 }, WHITE = { 250, 250, 250 }, PINK = { 240, 130, 180 }, BROWN = { 150, 100, 50 };

	private final Scheme[] m_schemes;

	/** Sequence property protocols: name, description, window, scale over AMINO order. */
	private static final String[] PROTOCOL_NAMES = { "Hopp-Woods Hydrophilicity", "Kyte-Doolittle Hydropathy", "Charge" };
	private static final String[] PROTOCOL_DESCS = {
			"Hydrophilicity averaged over a window of six residues; high values mark likely surface (antigenic) regions.",
			"Hydropathy averaged over a window of nine residues; high values mark hydrophobic, buried or membrane regions.",
			"Net side-chain charge at neutral pH averaged over a window of three residues." };
	private static final int[] PROTOCOL_WINDOWS = { 6, 9, 3 };
	private static final double[][] PROTOCOL_SCALES = {
			// A R N D C Q E G H I L K M F P S T W Y V
			{ -0.5, 3.0, 0.2, 3.0, -1.0, 0.2, 3.0, 0.0, -0.5, -1.8, -1.8, 3.0, -1.3, -2.5, 0.0, 0.3, -0.4, -3.4, -2.3, -1.5 },
			{ 1.8, -4.5, -3.5, -3.5, 2.5, -3.5, -3.5, -0.4, -3.2, 4.5, 3.8, -3.9, 1.9, 2.8, -1.6, -0.8, -0.7, -0.9, -1.3, 4.2 },
			{ 0, 1, 0, -1, 0, 0, -1, 0, 0.1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0 } };
	private static final int PROTOCOL_COLORS = 7;

	private static final String[][] SHORT_CUTS = { { "ALA", "A" }, { "ARG", "R" }, { "ASN", "N" }, { "ASP", "D" },
			{ "CYS", "C" }, { "GLN", "Q" }, { "GLU", "E" }, { "GLY", "G" }, { "HIS", "H" }, { "ILE", "I" }, { "LEU", "L" },
			{ "LYS", "K" }, { "MET", "M" }, { "PHE", "F" }, { "PRO", "P" }, { "SER", "S" }, { "THR", "T" }, { "TRP", "W" },
			{ "TYR", "Y" }, { "VAL", "V" }, { "HID", "H" }, { "HIE", "H" }, { "HIP", "H" }, { "HSD", "H" }, { "HSE", "H" },
			{ "CYX", "C" }, { "ASH", "D" }, { "GLH", "E" }, { "LYN", "K" }, { "MSE", "M" }, { "SEC", "U" }, { "PYL", "O" },
			{ "ASX", "B" }, { "GLX", "Z" }, { "DA", "A" }, { "DC", "C" }, { "DG", "G" }, { "DT", "T" }, { "DU", "U" },
			{ "A", "A" }, { "C", "C" }, { "G", "G" }, { "U", "U" }, { "T", "T" } };
	private final Map<String, String> m_shortCuts = new HashMap<>();

	private PDBDictionary() {
		for (String[] s : SHORT_CUTS) {
			m_shortCuts.put(s[0], s[1]);
		}
		String[] residueNames = new String[AMINO.length() + 1];
		int[][] residueRgb = new int[AMINO.length() + 1][];
		String[] members = new String[AMINO.length()];
		for (int i = 0; i < AMINO.length(); i++) {
			residueNames[i] = SHORT_CUTS[i][0];
			Color c = Color.getHSBColor(i / (float) AMINO.length(), 0.65f, 0.95f);
			residueRgb[i] = new int[] { c.getRed(), c.getGreen(), c.getBlue() };
			members[i] = String.valueOf(AMINO.charAt(i));
		}
		residueNames[AMINO.length()] = "Other";
		residueRgb[AMINO.length()] = GREY;
		m_schemes = new Scheme[] {
				new Scheme("Residue", "Each amino acid in its own colour.", residueNames, residueRgb, members),
				new Scheme("Amino Acid Class", "Aliphatic, aromatic, polar, acidic, basic and special residues.",
						new String[] { "Aliphatic", "Aromatic", "Polar", "Acidic", "Basic", "Special", "Other" },
						new int[][] { GREY, PURPLE, CYAN, RED, BLUE, YELLOW, WHITE }, "AVLIM", "FWY", "STNQC", "DE", "KRH", "GP"),
				new Scheme("Polarity", "Polar and nonpolar residues.", new String[] { "Nonpolar", "Polar", "Other" },
						new int[][] { ORANGE, CYAN, WHITE }, "AVLIMFWPGC", "STNQYDEKRH"),
				new Scheme("Acidic/Basic", "Acidic, basic and neutral residues.",
						new String[] { "Acidic", "Basic", "Neutral", "Other" }, new int[][] { RED, BLUE, GREY, WHITE }, "DE",
						"KRH", "AVLIMFWPGCSTNQY"),
				new Scheme("Charge", "Negative, positive and uncharged residues at neutral pH.",
						new String[] { "Negative", "Positive", "Uncharged", "Other" }, new int[][] { RED, BLUE, WHITE, GREY },
						"DE", "KR", "AVLIMFWPGCSTNQYH"),
				new Scheme("Hydrophobicity", "Hydrophobic, intermediate and hydrophilic residues (Kyte-Doolittle).",
						new String[] { "Hydrophobic", "Intermediate", "Hydrophilic", "Other" },
						new int[][] { ORANGE, GREEN, BLUE, WHITE }, "IVLFCMA", "GTSWYP", "HEQDNKR"),
				new Scheme("Hydrophilicity", "Hydrophilic, intermediate and hydrophobic residues (Hopp-Woods).",
						new String[] { "Hydrophilic", "Intermediate", "Hydrophobic", "Other" },
						new int[][] { BLUE, GREEN, ORANGE, WHITE }, "RDEK", "NQGPSTAH", "CILMFWYV"),
				new Scheme("Aromatic", "Aromatic and other residues.", new String[] { "Aromatic", "Other" },
						new int[][] { PURPLE, GREY }, "FWYH"),
				new Scheme("Aliphatic", "Aliphatic and other residues.", new String[] { "Aliphatic", "Other" },
						new int[][] { ORANGE, GREY }, "AVLI"),
				new Scheme("Size", "Tiny, small and large residues.", new String[] { "Tiny", "Small", "Large", "Other" },
						new int[][] { YELLOW, GREEN, BROWN, WHITE }, "AGS", "CDNPTV", "EFHIKLMQRWY"),
				new Scheme("Sulfur", "Sulfur-containing residues.", new String[] { "Sulfur", "Other" },
						new int[][] { YELLOW, GREY }, "CM"),
				new Scheme("Hydroxyl", "Residues with a hydroxyl group.", new String[] { "Hydroxyl", "Other" },
						new int[][] { CYAN, GREY }, "STY"),
				new Scheme("Amide", "Residues with an amide group.", new String[] { "Amide", "Other" },
						new int[][] { PINK, GREY }, "NQ"),
				new Scheme("Helix Propensity", "Residues that favour, allow or break helices.",
						new String[] { "Former", "Indifferent", "Breaker", "Other" }, new int[][] { RED, GREY, BLUE, WHITE },
						"AELMQKRH", "VITSFWYCDN", "PG"),
				new Scheme("Sheet Propensity", "Residues that favour, allow or break sheets.",
						new String[] { "Former", "Indifferent", "Breaker", "Other" }, new int[][] { YELLOW, GREY, BLUE, WHITE },
						"VIYFWTC", "LMQRSHA", "DENKPG"),
				new Scheme("Chain", "Colour by chain.", new String[] { "A", "B", "C", "D", "E", "F", "G", "H" },
						new int[][] { RED, BLUE, GREEN, YELLOW, PURPLE, CYAN, ORANGE, PINK }),
				new Scheme("Secondary Structure", "Colour by secondary structure.",
						new String[] { "Helix", "Sheet", "Turn", "Coil" }, new int[][] { RED, YELLOW, BLUE, WHITE }),
				new Scheme("Temperature Factor", "Colour by crystallographic temperature factor.",
						new String[] { "Low", "Medium", "High" }, new int[][] { BLUE, WHITE, RED }) };
	}

	/** @return the one dictionary */
	public static synchronized PDBDictionary getInstance() {
		if (s_instance == null) {
			s_instance = new PDBDictionary();
		}
		return s_instance;
	}

	private Scheme scheme(int index) {
		return m_schemes[Math.max(0, Math.min(m_schemes.length - 1, index))];
	}

	/** @return the names of the residue colour schemes */
	public String[] cpu_GetCGFColorSchemeNames() {
		String[] n = new String[m_schemes.length];
		for (int i = 0; i < n.length; i++) {
			n[i] = m_schemes[i].m_name;
		}
		return n;
	}

	/** @param scheme a scheme index @return its name */
	public String getCGFColorSchemeName(int scheme) {
		return scheme(scheme).m_name;
	}

	/** @param scheme a scheme index @return its description */
	public String cpu_GetCGFColorSchemeDesc(int scheme) {
		return scheme(scheme).m_desc;
	}

	/** @param scheme a scheme index @return the number of residue types it colours */
	public int cpu_GetCGFColorSchemeTypeCount(int scheme) {
		return scheme(scheme).m_typeNames.length;
	}

	/** @param scheme a scheme index @return the names of its residue types */
	public String[] cpu_GetCGFColorSchemeTypeNames(int scheme) {
		return scheme(scheme).m_typeNames.clone();
	}

	/** @param scheme a scheme index @return the colour of each residue type */
	public Color[] getCGFResidueColors(int scheme) {
		Scheme s = scheme(scheme);
		Color[] c = new Color[s.m_rgb.length];
		for (int i = 0; i < c.length; i++) {
			c[i] = new Color(s.m_rgb[i][0], s.m_rgb[i][1], s.m_rgb[i][2]);
		}
		return c;
	}

	/**
	 * @param code a one-letter residue code
	 * @param scheme a scheme index
	 * @return the RGB colour (0..255) of the residue's type
	 */
	public int[] getCGFResidueColor(char code, int scheme) {
		Scheme s = scheme(scheme);
		return s.m_rgb[s.typeOf(code)].clone();
	}

	/** @return the names of the sequence property (epitope) protocols */
	public String[] getEpitopeProtocolNames() {
		return PROTOCOL_NAMES.clone();
	}

	/** @param protocol a protocol index @return its description */
	public String getEpitopeProtocolDesc(int protocol) {
		return PROTOCOL_DESCS[clampProtocol(protocol)];
	}

	/** @param protocol a protocol index @return the number of residues averaged */
	public int getEpitopeProtocolWindowSize(int protocol) {
		return PROTOCOL_WINDOWS[clampProtocol(protocol)];
	}

	private static int clampProtocol(int p) {
		return Math.max(0, Math.min(PROTOCOL_NAMES.length - 1, p));
	}

	/**
	 * @param protocol a protocol index
	 * @param code a one-letter residue code
	 * @return the protocol's value for the residue (0 for residues outside its scale)
	 */
	public double getSeqProtocolValue(int protocol, char code) {
		int i = AMINO.indexOf(Character.toUpperCase(code));
		return i < 0 ? 0.0 : PROTOCOL_SCALES[clampProtocol(protocol)][i];
	}

	/** @param protocol a protocol index @return the number of colours of its ramp */
	public int getSeqProtocolColorsCount(int protocol) {
		return PROTOCOL_COLORS;
	}

	/**
	 * @param protocol a protocol index
	 * @param index a colour step (0 lowest value)
	 * @return its RGB colour (0..255), blue for low to red for high values
	 */
	public int[] getSeqProtocolColor(int protocol, int index) {
		Color c = getSeqProtocolColors(protocol)[Math.max(0, Math.min(PROTOCOL_COLORS - 1, index))];
		return new int[] { c.getRed(), c.getGreen(), c.getBlue() };
	}

	/** @param protocol a protocol index @return its colour ramp */
	public Color[] getSeqProtocolColors(int protocol) {
		Color[] c = new Color[PROTOCOL_COLORS];
		for (int i = 0; i < c.length; i++) {
			c[i] = Color.getHSBColor(0.66f * (1f - i / (float) (c.length - 1)), 0.8f, 0.95f);
		}
		return c;
	}

	/**
	 * @param threeLetter a residue name
	 * @return its one-letter code, "?" when it has none
	 */
	public String getDictGroupShortCut(String threeLetter) {
		if (threeLetter == null) {
			return "?";
		}
		String s = m_shortCuts.get(threeLetter.trim().toUpperCase(Locale.ROOT));
		return s != null ? s : "?";
	}
}
