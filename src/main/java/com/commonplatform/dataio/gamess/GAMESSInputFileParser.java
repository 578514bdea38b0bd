package com.commonplatform.dataio.gamess;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parser of GAMESS $SECTION text: inputs, and the trajectory files of NEB runs from which a
 * restart takes the last $NEB and $IMAGESX groups.
 */
public final class GAMESSInputFileParser {

	/** " $NAME" at a line start (a group starts in column 2 or later). */
	private static final Pattern START = Pattern.compile("^\\s+\\$(\\w+)(.*)$");

	/** "$END" anywhere on a line. */
	private static final Pattern END = Pattern.compile("(?i)\\$END\\b");

	private GAMESSInputFileParser() {
	}

	/**
	 * Reads an input file.
	 *
	 * @throws IOException when the file cannot be read or a group is not closed
	 */
	public static GAMESSInput parse(File file) throws IOException {
		GAMESSInput input = new GAMESSInput();
		for (GAMESSInputSection section : sections(Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1), file)) {
			input.setSection(section);
		}
		return input;
	}

	/**
	 * The last $NEB and $IMAGESX groups of an NEB trajectory file, as content lines.
	 *
	 * @throws IOException when the file cannot be read
	 */
	public static Map<GAMESSInputSection.KnownSections, List<String>> extractNEBRestart(File trajectory) throws IOException {
		Map<GAMESSInputSection.KnownSections, List<String>> result = new EnumMap<GAMESSInputSection.KnownSections, List<String>>(
				GAMESSInputSection.KnownSections.class);
		for (GAMESSInputSection section : sections(Files.readAllLines(trajectory.toPath(), StandardCharsets.ISO_8859_1), trajectory)) {
			GAMESSInputSection.KnownSections known = section.getKnownSection();
			if (known == GAMESSInputSection.KnownSections.NEB || known == GAMESSInputSection.KnownSections.IMAGESX) {
				result.put(known, section.getLines());
			}
		}
		return result;
	}

	private static List<GAMESSInputSection> sections(List<String> lines, File file) throws IOException {
		List<GAMESSInputSection> sections = new ArrayList<GAMESSInputSection>();
		String name = null;
		List<String> content = null;
		for (String line : lines) {
			if (name == null) {
				Matcher m = START.matcher(line);
				if (!m.matches() || m.group(1).equalsIgnoreCase("END")) {
					continue;
				}
				name = m.group(1);
				content = new ArrayList<String>();
				line = m.group(2);
				if (line.trim().isEmpty()) {
					continue;
				}
			}
			Matcher end = END.matcher(line);
			if (end.find()) {
				String before = line.substring(0, end.start());
				if (!before.trim().isEmpty()) {
					content.add(before.trim().isEmpty() ? before : before.replaceAll("\\s+$", ""));
				}
				sections.add(new GAMESSInputSection(name, content));
				name = null;
			} else {
				content.add(line);
			}
		}
		if (name != null) {
			throw new IOException("The group $" + name + " of " + file + " has no $END");
		}
		return sections;
	}
}
