package jep;

/**
 * Stand-in for Jep's JepException (the Java-Python bridge "Jep", whose native library and CPython
 * module no registry serves): an error raised by a script run through the {@link Interpreter}
 * stand-in, or thrown by Java code that a script calls. Unchecked, as in Jep 4.
 */
public class JepException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public JepException(String message) {
		super(message);
	}

	public JepException(Throwable cause) {
		super(cause);
	}

	public JepException(String message, Throwable cause) {
		super(message, cause);
	}
}
