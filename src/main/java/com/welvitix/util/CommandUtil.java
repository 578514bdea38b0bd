package com.welvitix.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * CommandUtil runs an outside command and waits for it (optionally with a
 * time limit), collecting its standard output and error lines.
 */
public class CommandUtil {

	private static final Logger logger = LogManager.getLogger(CommandUtil.class);

	/**
	 * The state of the command.
	 */
	public enum State {
		/** Not started. */
		INIT,
		/** Running. */
		RUNNING,
		/** Ended by itself (see the exit value). */
		FINISHED,
		/** Stopped because it took too long. */
		TIMEOUT,
		/** Could not be started or waited for. */
		FAILED
	}

	private final File m_dir;
	private final String[] m_command;
	private final List<String> m_stdout = Collections.synchronizedList(new ArrayList<>());
	private final List<String> m_stderr = Collections.synchronizedList(new ArrayList<>());
	private volatile State m_state = State.INIT;
	private int m_exitValue = -1;

	/**
	 * @param dir the working folder (null for the current one)
	 * @param command the program and its arguments
	 */
	public CommandUtil(File dir, String[] command) {
		m_dir = dir;
		m_command = command.clone();
	}

	/**
	 * Runs the command and waits until it ends.
	 */
	public void execute() {
		execute(0);
	}

	/**
	 * Runs the command and waits until it ends or the time is up; a command
	 * that takes too long is stopped and the state is TIMEOUT.
	 * 
	 * @param timeoutMillis the time limit in milliseconds (0 for none)
	 */
	public void execute(long timeoutMillis) {
		m_stdout.clear();
		m_stderr.clear();
		m_exitValue = -1;
		Process process;
		try {
			ProcessBuilder pb = new ProcessBuilder(m_command);
			if (m_dir != null) {
				pb.directory(m_dir);
			}
			process = pb.start();
		} catch (IOException e) {
			logger.error("Cannot start " + String.join(" ", m_command) + ": " + e.getMessage());
			m_stderr.add(e.getMessage());
			m_state = State.FAILED;
			return;
		}
		m_state = State.RUNNING;
		try {
			process.getOutputStream().close();
		} catch (IOException e) {
			logger.debug("Cannot close the input of the command", e);
		}
		Thread out = collect(process.getInputStream(), m_stdout);
		Thread err = collect(process.getErrorStream(), m_stderr);
		try {
			boolean ended;
			if (timeoutMillis > 0) {
				ended = process.waitFor(timeoutMillis, TimeUnit.MILLISECONDS);
			} else {
				process.waitFor();
				ended = true;
			}
			if (!ended) {
				process.destroyForcibly();
				m_state = State.TIMEOUT;
				return;
			}
			out.join();
			err.join();
			m_exitValue = process.exitValue();
			m_state = State.FINISHED;
		} catch (InterruptedException e) {
			process.destroyForcibly();
			Thread.currentThread().interrupt();
			m_state = State.FAILED;
		}
	}

	private static Thread collect(final InputStream in, final List<String> lines) {
		Thread t = new Thread(() -> {
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, Charset.defaultCharset()))) {
				String line;
				while ((line = reader.readLine()) != null) {
					lines.add(line);
				}
			} catch (IOException e) {
				logger.debug("Output of the command ended: " + e.getMessage());
			}
		}, "CommandUtil output");
		t.setDaemon(true);
		t.start();
		return t;
	}

	/** @return the state */
	public State getState() {
		return m_state;
	}

	/** @return the exit value, or -1 when the command did not end by itself */
	public int getExitValue() {
		return m_exitValue;
	}

	/** @return the lines of the standard output */
	public List<String> getStdout() {
		synchronized (m_stdout) {
			return new ArrayList<>(m_stdout);
		}
	}

	/** @return the lines of the error output */
	public List<String> getStderr() {
		synchronized (m_stderr) {
			return new ArrayList<>(m_stderr);
		}
	}
}
