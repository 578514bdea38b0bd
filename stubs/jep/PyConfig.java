package jep;

/**
 * Stand-in for Jep's PyConfig (the Java-Python bridge "Jep"): the start parameters of the
 * embedded Python. Only the Python home is kept.
 */
public class PyConfig {

	private String m_pythonHome;

	/**
	 * @param pythonHome the home folder of the Python installation
	 * @return this configuration
	 */
	public PyConfig setPythonHome(String pythonHome) {
		m_pythonHome = pythonHome;
		return this;
	}

	String getPythonHome() {
		return m_pythonHome;
	}
}
