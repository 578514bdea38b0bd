package com.commonplatform.dataio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reader of the message file (MD-ME.msg) of an MD-ME run: it keeps the messages and tells
 * whether the run reports its annealing (relaxation) as completed.
 */
public class MDMEMessageReader {

	private final List<String> m_messages = new ArrayList<String>();
	private boolean m_annealingCompleted;
	private boolean m_errorReported;

	/**
	 * Reads a message file.
	 *
	 * @throws IOException when it cannot be read
	 */
	public void parse(File messageFile) throws IOException {
		m_messages.clear();
		m_annealingCompleted = false;
		m_errorReported = false;
		try (BufferedReader reader = new BufferedReader(new FileReader(messageFile))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().isEmpty()) {
					continue;
				}
				m_messages.add(line.trim());
				String lower = line.toLowerCase(Locale.ROOT);
				if (lower.contains("anneal") && (lower.contains("complete") || lower.contains("finished") || lower.contains("converged"))
						&& !lower.contains("not ")) {
					m_annealingCompleted = true;
				}
				if (lower.contains("error") || lower.contains("abnormal")) {
					m_errorReported = true;
				}
			}
		}
	}

	/** True when the run reports its annealing as completed (and no error after it). */
	public boolean isAnnealingCompleted() {
		return m_annealingCompleted && !m_errorReported;
	}

	/** The messages, in file order. */
	public List<String> getMessages() {
		return m_messages;
	}
}
