/*
 * Stand-in for org.RDKit.MolSanitizeException of the RDKit Java wrapper (native, not served by
 * any registry). Part of the project's RDKit replacement over CDK 2.
 */
package org.RDKit;

/**
 * Thrown when a molecule was read but does not make chemical sense (an atom with more bonds than
 * its valence allows, an aromatic system that cannot be kekulized).
 */
public class MolSanitizeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/** Creates the exception with a message that names the problem. */
	public MolSanitizeException(String message) {
		super(message);
	}

	/** Creates the exception with a message and the CDK exception behind it. */
	public MolSanitizeException(String message, Throwable cause) {
		super(message, cause);
	}
}
