package com.welvitix.fastdock;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A FastDock log file. A logger without a usable path (null or empty) writes to the
 * application log only.
 */
public class FastDockLogger {

	private static final Logger logger = LogManager.getLogger(FastDockLogger.class);

	private Writer m_writer;

	/**
	 * Opens the log file.
	 * @param path the file (null: application log only)
	 * @param append true to add to an existing file
	 */
	public FastDockLogger(String path, boolean append) {
		if (path == null || path.trim().isEmpty()) {
			return;
		}
		try {
			File file = new File(path);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			m_writer = new BufferedWriter(new FileWriter(file, append));
		} catch (IOException e) {
			logger.warn("cannot open FastDock log " + path + ": " + e.getMessage());
		}
	}

	/**
	 * Writes text (callers end lines with "\n").
	 */
	public synchronized void write(String text) {
		logger.debug(text.trim());
		if (m_writer == null) {
			return;
		}
		try {
			m_writer.write(text);
			m_writer.flush();
		} catch (IOException e) {
			logger.warn("FastDock log write failed: " + e.getMessage());
		}
	}

	/** Closes the file; later writes go to the application log only. */
	public synchronized void close() {
		if (m_writer != null) {
			try {
				m_writer.close();
			} catch (IOException e) {
				logger.warn("FastDock log close failed: " + e.getMessage());
			}
			m_writer = null;
		}
	}
}
