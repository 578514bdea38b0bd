package com.welvitix;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * ImportLog collects the messages of an import (one line each) and saves them
 * as a text file.
 */
public class ImportLog {

	private final List<String> m_messages = new ArrayList<>();

	/**
	 * Adds a message.
	 * 
	 * @param message the message
	 */
	public synchronized void addMessage(String message) {
		if (message != null) {
			m_messages.add(message);
		}
	}

	/**
	 * Adds the messages of another log.
	 * 
	 * @param other the other log
	 */
	public void addMessages(ImportLog other) {
		if (other == null || other == this) {
			return;
		}
		List<String> messages = other.getMessages();
		synchronized (this) {
			m_messages.addAll(messages);
		}
	}

	/** @return true when there is no message */
	public synchronized boolean isEmpty() {
		return m_messages.isEmpty();
	}

	/** @return a copy of the messages */
	public synchronized List<String> getMessages() {
		return new ArrayList<>(m_messages);
	}

	/**
	 * Writes the messages, one a line, to a file.
	 * 
	 * @param file the file
	 * @throws IOException when it cannot be written
	 */
	public void save(File file) throws IOException {
		Files.write(file.toPath(), getMessages(), StandardCharsets.UTF_8);
	}
}
