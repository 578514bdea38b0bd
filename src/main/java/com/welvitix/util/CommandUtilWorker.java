package com.welvitix.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * CommandUtilWorker runs an outside command in the background and hands each
 * line it prints to a listener; the listener may answer a line (the answer is
 * written to the command's input) and is told when the command ends.
 */
public class CommandUtilWorker {

	private static final Logger logger = LogManager.getLogger(CommandUtilWorker.class);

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
		/** Stopped by {@link CommandUtilWorker#cancel()}. */
		CANCELLED,
		/** Could not be run (see the exception). */
		FAILED
	}

	/**
	 * Receives the output of the command.
	 */
	public interface OutputListener {

		/**
		 * Receives a line of output.
		 * 
		 * @param line the line
		 * @param error true for the error output
		 */
		void output(String line, boolean error);

		/**
		 * Lets the listener answer a line of standard output.
		 * 
		 * @param line the line
		 * @return the text to write to the command's input, or null
		 */
		String collectAnswer(String line);

		/**
		 * Tells that the command has ended (called on the worker's thread).
		 * 
		 * @param state FINISHED, CANCELLED or FAILED
		 * @param exitValue the exit value, or null when the command did not end by
		 *            itself
		 */
		void done(State state, Integer exitValue);
	}

	private final File m_dir;
	private final OutputListener m_listener;
	private final String[] m_command;
	private volatile State m_state = State.INIT;
	private volatile Integer m_exitValue = null;
	private volatile Exception m_exception = null;
	private volatile Process m_process = null;
	private volatile boolean m_cancelled = false;
	private String m_inputString = null;

	/**
	 * @param dir the working folder (null for the current one)
	 * @param listener the listener
	 * @param command the program and its arguments
	 */
	public CommandUtilWorker(File dir, OutputListener listener, String... command) {
		m_dir = dir;
		m_listener = listener;
		m_command = command.clone();
	}

	/**
	 * Sets a text written to the command's input when it starts.
	 * 
	 * @param input the text
	 */
	public void setInputString(String input) {
		m_inputString = input;
	}

	/**
	 * Starts the command on a background thread.
	 */
	public synchronized void start() {
		if (m_state != State.INIT) {
			return;
		}
		m_state = State.RUNNING;
		Thread t = new Thread(this::run, "CommandUtilWorker " + (m_command.length > 0 ? new File(m_command[0]).getName() : ""));
		t.setDaemon(true);
		t.start();
	}

	private void run() {
		try {
			ProcessBuilder pb = new ProcessBuilder(m_command);
			if (m_dir != null) {
				pb.directory(m_dir);
			}
			m_process = pb.start();
			final Writer input = new OutputStreamWriter(m_process.getOutputStream(), Charset.defaultCharset());
			if (m_inputString != null) {
				// A given input is the whole input: it is closed after it, so that commands
				// reading to the end of their input go on.
				input.write(m_inputString);
				input.flush();
				closeQuietly(input);
			}
			Thread err = new Thread(() -> pump(m_process.getErrorStream(), true, null), "CommandUtilWorker stderr");
			err.setDaemon(true);
			err.start();
			pump(m_process.getInputStream(), false, m_inputString == null ? input : null);
			closeQuietly(input);
			int exit = m_process.waitFor();
			err.join();
			if (m_cancelled) {
				m_state = State.CANCELLED;
			} else {
				m_exitValue = Integer.valueOf(exit);
				m_state = State.FINISHED;
			}
		} catch (IOException | RuntimeException e) {
			m_exception = e;
			m_state = m_cancelled ? State.CANCELLED : State.FAILED;
			logger.error("Command failed: " + String.join(" ", m_command), e);
			if (m_listener != null && m_state == State.FAILED) {
				// the user sees why nothing ran (a program that cannot be started, ...)
				m_listener.output("Cannot run " + String.join(" ", m_command) + ": " + e.getMessage(), true);
			}
		} catch (InterruptedException e) {
			m_exception = e;
			m_state = State.CANCELLED;
			Thread.currentThread().interrupt();
		}
		if (m_listener != null) {
			m_listener.done(m_state, m_exitValue);
		}
	}

	private void pump(InputStream in, boolean error, Writer answers) {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, Charset.defaultCharset()))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (m_listener == null) {
					continue;
				}
				m_listener.output(line, error);
				if (answers != null) {
					String answer = m_listener.collectAnswer(line);
					if (answer != null) {
						answers.write(answer);
						answers.write(System.lineSeparator());
						answers.flush();
					}
				}
			}
		} catch (IOException e) {
			logger.debug("Output of the command ended: " + e.getMessage());
		}
	}

	private static void closeQuietly(Writer w) {
		try {
			w.close();
		} catch (IOException e) {
			// an input closed by the command itself
			logger.debug("Cannot close the input of the command", e);
		}
	}

	/**
	 * Stops the command; the listener is then told CANCELLED.
	 */
	public void cancel() {
		m_cancelled = true;
		Process p = m_process;
		if (p != null) {
			p.descendants().forEach(ProcessHandle::destroy);
			p.destroy();
		}
	}

	/** @return the state */
	public State getState() {
		return m_state;
	}

	/** @return the exit value, or null when the command did not end by itself */
	public Integer getExitValue() {
		return m_exitValue;
	}

	/** @return the exception that stopped the command, or null */
	public Exception getException() {
		return m_exception;
	}
}
