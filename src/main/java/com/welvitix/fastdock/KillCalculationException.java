package com.welvitix.fastdock;

/**
 * Thrown inside a FastDock calculation when the user has asked to stop it; the calculation
 * unwinds and its engine is discarded.
 */
public class KillCalculationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message what was stopped
	 */
	public KillCalculationException(String message) {
		super(message);
	}
}
