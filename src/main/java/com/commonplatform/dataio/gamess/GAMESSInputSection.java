package com.commonplatform.dataio.gamess;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One $SECTION ... $END group of a GAMESS input: its name and its content lines (the text after
 * "$NAME" on the first line and before "$END" on the last line included).
 */
public class GAMESSInputSection {

	/** The sections the program writes or reads back. */
	public enum KnownSections {
		CONTRL, SYSTEM, BASIS, GUESS, SCF, STATPT, DATA, NEB, IMAGESX, PRODUCT, NMR, FORCE, ZMAT;

		/** The known section of a name, or null. */
		public static KnownSections forName(String name) {
			try {
				return valueOf(name.toUpperCase(Locale.ROOT));
			} catch (IllegalArgumentException iae) {
				return null;
			}
		}
	}

	private final String m_name;
	private final List<String> m_lines = new ArrayList<String>();

	/**
	 * @param name the section name without "$"
	 * @param lines the content lines
	 */
	public GAMESSInputSection(String name, List<String> lines) {
		m_name = name.toUpperCase(Locale.ROOT);
		if (lines != null) {
			m_lines.addAll(lines);
		}
	}

	/** The section name without "$". */
	public String getName() {
		return m_name;
	}

	/** The known section, or null for others. */
	public KnownSections getKnownSection() {
		return KnownSections.forName(m_name);
	}

	/** The content lines. */
	public List<String> getLines() {
		return m_lines;
	}

	/**
	 * The value of a KEY=VALUE setting of the section, or null.
	 */
	public String getValue(String key) {
		for (String line : m_lines) {
			for (String token : line.trim().split("\\s+")) {
				int eq = token.indexOf('=');
				if (eq > 0 && token.substring(0, eq).equalsIgnoreCase(key)) {
					return token.substring(eq + 1);
				}
			}
		}
		return null;
	}

	/** The section as input text: " $NAME", the lines, " $END". */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(" $").append(m_name);
		if (m_lines.size() == 1 && m_name.length() > 0 && !KnownSections.DATA.name().equals(m_name)
				&& !KnownSections.IMAGESX.name().equals(m_name) && !KnownSections.PRODUCT.name().equals(m_name)) {
			return sb.append(' ').append(m_lines.get(0).trim()).append(" $END\n").toString();
		}
		sb.append('\n');
		for (String line : m_lines) {
			sb.append(line).append('\n');
		}
		return sb.append(" $END\n").toString();
	}
}
