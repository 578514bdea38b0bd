package com.commonplatform.dataio.gamess;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A GAMESS input: its sections in order. Sections are replaced in place, so the order of the
 * file is kept.
 */
public class GAMESSInput {

	private final List<GAMESSInputSection> m_sections = new ArrayList<GAMESSInputSection>();

	/** The sections in order. */
	public List<GAMESSInputSection> getSections() {
		return m_sections;
	}

	/** The section of a name, or null. */
	public GAMESSInputSection getSection(String name) {
		for (GAMESSInputSection section : m_sections) {
			if (section.getName().equalsIgnoreCase(name)) {
				return section;
			}
		}
		return null;
	}

	/** The known section, or null. */
	public GAMESSInputSection getSection(GAMESSInputSection.KnownSections known) {
		return getSection(known.name());
	}

	/** Replaces the section of the same name, or adds it at the end. */
	public void setSection(GAMESSInputSection section) {
		for (int i = 0; i < m_sections.size(); i++) {
			if (m_sections.get(i).getName().equals(section.getName())) {
				m_sections.set(i, section);
				return;
			}
		}
		m_sections.add(section);
	}

	/** The input text. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (GAMESSInputSection section : m_sections) {
			sb.append(section);
		}
		return sb.toString();
	}

	/**
	 * Writes the input.
	 *
	 * @throws IOException on a write error
	 */
	public void write(File file) throws IOException {
		Files.write(file.toPath(), toString().getBytes(StandardCharsets.US_ASCII));
	}
}
