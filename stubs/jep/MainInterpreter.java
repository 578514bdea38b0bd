package jep;

import java.util.Properties;

import org.python.core.Py;
import org.python.util.PythonInterpreter;

/**
 * Stand-in for Jep's MainInterpreter (the Java-Python bridge "Jep"): starts the one embedded
 * Python of the JVM, here Jython (org.python:jython-slim), which runs in the program's own JVM
 * and imports its Java classes. As in Jep, start parameters are taken only before the start.
 * Jython runs the standard library of its own jar: a Python home given for CPython is kept in
 * the python.home property only when it is a Jython home (it holds jython.jar).
 */
public final class MainInterpreter {

	private static PyConfig s_config;
	private static boolean s_started;

	private MainInterpreter() {
	}

	/**
	 * @param config the start parameters
	 * @throws IllegalStateException when Python has already started
	 */
	public static synchronized void setInitParams(PyConfig config) {
		if (s_started) {
			throw new IllegalStateException("Jep initialization parameters must be set before the first interpreter is created");
		}
		s_config = config;
	}

	/** Starts Jython once, on the class loader that holds the program's classes. */
	static synchronized void start() {
		if (s_started) {
			return;
		}
		Properties props = new Properties();
		props.setProperty("python.import.site", "false");
		props.setProperty("python.cachedir.skip", "true");
		props.setProperty("python.console.encoding", "UTF-8");
		String home = s_config == null ? null : s_config.getPythonHome();
		if (home != null && new java.io.File(home, "jython.jar").isFile()) {
			props.setProperty("python.home", home);
		}
		PythonInterpreter.initialize(System.getProperties(), props, new String[] { "" });
		Py.getSystemState().setClassLoader(MainInterpreter.class.getClassLoader());
		s_started = true;
	}
}
