package com.welvitix;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * CACheException is the workspace's own (unchecked) exception. Its message is
 * meant for the user and is shown by {@link #showErrorModal(Component)}.
 */
public class CACheException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LogManager.getLogger(CACheException.class);

	/**
	 * Creates an exception with a user message.
	 * 
	 * @param message the message
	 */
	public CACheException(String message) {
		super(message);
	}

	/**
	 * Creates an exception with a user message and a cause.
	 * 
	 * @param message the message
	 * @param cause the cause
	 */
	public CACheException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Creates an exception for a cause; the message is the cause's message.
	 * 
	 * @param cause the cause
	 */
	public CACheException(Throwable cause) {
		super(cause == null ? null : cause.getLocalizedMessage(), cause);
	}

	/**
	 * Shows the message in a modal error dialog over the given parent. Under a
	 * headless run, the message is only logged.
	 * 
	 * @param parent the parent component (may be null)
	 */
	public void showErrorModal(final Component parent) {
		final String message = (getLocalizedMessage() == null) ? getClass().getName() : getLocalizedMessage();
		logger.error(message, this);
		if (GraphicsEnvironment.isHeadless()) {
			return;
		}
		Runnable show = new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(parent, message,
						ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			show.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(show);
			} catch (Exception ex) {
				logger.warn("Could not show error dialog", ex);
			}
		}
	}
}
