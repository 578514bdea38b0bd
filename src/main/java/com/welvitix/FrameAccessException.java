package com.welvitix;

/**
 * FrameAccessException tells that a frame of a map could not be read (unchecked:
 * most readers of frames let it pass).
 */
public class FrameAccessException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message the message
	 */
	public FrameAccessException(String message) {
		super(message);
	}

	/**
	 * @param message the message
	 * @param cause the cause
	 */
	public FrameAccessException(String message, Throwable cause) {
		super(message, cause);
	}
}
