package com.welvitix.workspace.api.gui;

import java.io.File;

import javax.swing.SwingUtilities;

import jep.Interpreter;
import jep.MainInterpreter;
import jep.PyConfig;
import jep.SharedInterpreter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.WELVITIXPreferences;

/**
 * Runs a Python script file through the embedded Python interpreter (Jep), on the thread that
 * runs it; the script reaches the workspace through the api classes (e.g. WorkspaceAPI). The
 * callback is told, on the event thread, that the script is done or why it failed (a missing
 * Python or Jep library shows as an UnsatisfiedLinkError).
 */
public class PythonScript implements Runnable {

	private static final Logger logger = LogManager.getLogger(PythonScript.class);

	/** true once the Python home preference has been handed to Jep (it starts Python only once) */
	private static boolean m_initialized;

	private final File m_script;
	private final PythonCallback m_callback;

	/**
	 * @param script the script file
	 * @param callback told of the end of the script (may be null)
	 */
	public PythonScript(File script, PythonCallback callback) {
		m_script = script;
		m_callback = callback;
	}

	@Override
	public void run() {
		logger.info("running Python script " + m_script);
		initPython();
		try (Interpreter interpreter = new SharedInterpreter()) {
			String path = m_script.getAbsolutePath();
			interpreter.set("__file__", path);
			String folder = m_script.getAbsoluteFile().getParent();
			if (folder != null) {
				// lets the script import modules that sit beside it
				interpreter.set("_welvitix_script_folder", folder);
				interpreter.exec("import sys\nif _welvitix_script_folder not in sys.path: sys.path.insert(0, _welvitix_script_folder)");
			}
			interpreter.runScript(path);
			logger.info("Python script " + m_script.getName() + " finished");
			notifyDone(null);
		} catch (Throwable t) {
			logger.error("Python script " + m_script.getName() + " failed", t);
			notifyError(t);
		}
	}

	/**
	 * Hands the Python home of the preferences (Preferences > Paths > Scripts) to Jep before the
	 * first interpreter starts Python; a change later takes effect after a restart.
	 */
	private static synchronized void initPython() {
		if (m_initialized) {
			return;
		}
		m_initialized = true;
		String home = WELVITIXPreferences.getPythonHome();
		if (home != null && !home.trim().isEmpty()) {
			try {
				MainInterpreter.setInitParams(new PyConfig().setPythonHome(home.trim()));
			} catch (IllegalStateException ise) {
				logger.warn("Python already started, home " + home + " not applied", ise);
			}
		}
	}

	private void notifyDone(final Object result) {
		if (m_callback != null) {
			SwingUtilities.invokeLater(() -> m_callback.done(result));
		}
	}

	private void notifyError(final Throwable t) {
		if (m_callback != null) {
			SwingUtilities.invokeLater(() -> m_callback.error(t));
		}
	}
}
