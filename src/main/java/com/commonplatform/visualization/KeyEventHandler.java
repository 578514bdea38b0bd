package com.commonplatform.visualization;

import java.awt.event.KeyEvent;

/**
 * Receives the key events of a {@link GLDisplay}.
 */
public interface KeyEventHandler {

	/**
	 * @param display the display the event came from
	 * @param e the event
	 */
	void onKeyTyped(GLDisplay display, KeyEvent e);

	/**
	 * @param display the display the event came from
	 * @param e the event
	 */
	void onKeyPressed(GLDisplay display, KeyEvent e);

	/**
	 * @param display the display the event came from
	 * @param e the event
	 */
	void onKeyReleased(GLDisplay display, KeyEvent e);
}
