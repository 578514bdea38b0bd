package jep;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.python.core.Py;
import org.python.core.PyException;
import org.python.core.PyStringMap;
import org.python.util.PythonInterpreter;

/**
 * Stand-in for Jep's SharedInterpreter (the Java-Python bridge "Jep", whose native library and
 * CPython module no registry serves): hands the statements and scripts to Jython
 * (org.python:jython-slim) in the program's JVM, so a script imports and calls the program's
 * own Java classes (e.g. {@code from com.welvitix.workspace.api.gui import WorkspaceAPI}).
 * Interpreters share the imported modules (sys.modules) and each has its own globals, as in Jep.
 * Jython speaks Python 2.7: scripts that print write {@code from __future__ import print_function}.
 * A Python error is thrown as a JepException whose message is the Python traceback and whose
 * cause is the Java exception, when Java code raised it.
 */
public class SharedInterpreter implements Interpreter {

	private PythonInterpreter m_python;

	public SharedInterpreter() throws JepException {
		try {
			MainInterpreter.start();
			m_python = new PythonInterpreter(new PyStringMap(), Py.getSystemState());
		} catch (PyException pe) {
			throw error(pe);
		}
		m_python.set("__name__", "__main__");
	}

	@Override
	public void set(String name, Object value) throws JepException {
		open();
		try {
			m_python.set(name, value);
		} catch (PyException pe) {
			throw error(pe);
		}
	}

	@Override
	public void exec(String statements) throws JepException {
		open();
		try {
			m_python.exec(statements);
		} catch (PyException pe) {
			throw error(pe);
		}
	}

	@Override
	public void runScript(String path) throws JepException {
		open();
		try (InputStream in = new FileInputStream(path)) {
			m_python.execfile(in, path);
		} catch (IOException ioe) {
			throw new JepException(ioe);
		} catch (PyException pe) {
			throw error(pe);
		}
	}

	@Override
	public void close() throws JepException {
		if (m_python != null) {
			m_python.cleanup();
			m_python = null;
		}
	}

	private void open() throws JepException {
		if (m_python == null) {
			throw new JepException("The interpreter has been closed");
		}
	}

	/** The Python error as Jep reports it: its traceback text, with the Java exception as cause. */
	private static JepException error(PyException pe) {
		Object java = pe.value == null ? null : pe.value.__tojava__(Throwable.class);
		Throwable cause = java instanceof Throwable ? (Throwable) java : null;
		return new JepException(pe.toString().trim(), cause);
	}
}
