package jep;

/**
 * Stand-in for Jep's Interpreter (the Java-Python bridge "Jep"): a Python interpreter a Java
 * thread uses, closed when done. Only the members the program calls.
 */
public interface Interpreter extends AutoCloseable {

	/**
	 * Sets a global variable of the interpreter to a Java value.
	 */
	void set(String name, Object value) throws JepException;

	/**
	 * Runs Python statements.
	 */
	void exec(String statements) throws JepException;

	/**
	 * Runs a Python script file in the interpreter's globals.
	 */
	void runScript(String path) throws JepException;

	@Override
	void close() throws JepException;
}
