package com.commonplatform.dataio;

/**
 * Raised when a structure cannot be converted between its 2D sketch and its 3D sample.
 */
public class Convert2D3DException extends Exception {

	private static final long serialVersionUID = 1L;

	/** @param message what failed */
	public Convert2D3DException(String message) {
		super(message);
	}

	/**
	 * @param message what failed
	 * @param cause the underlying error
	 */
	public Convert2D3DException(String message, Throwable cause) {
		super(message, cause);
	}
}
