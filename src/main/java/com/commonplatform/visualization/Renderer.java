package com.commonplatform.visualization;

import com.jogamp.opengl.GLAutoDrawable;

/**
 * Something a {@link GLDisplay} draws every frame: the display calls {@link #initialize} when its
 * GL context is made, {@link #reshape} when its size changes, {@link #render} for each frame (once
 * per eye in stereo) and {@link #dispose} when the context goes away.
 */
public interface Renderer {

	/** The eye a frame is drawn for. */
	enum Eye {
		/** A plain (non-stereo) frame. */
		MONO,
		/** The left eye of a stereo pair. */
		LEFT,
		/** The right eye of a stereo pair. */
		RIGHT
	}

	/**
	 * Builds the GL resources of the renderer.
	 * @param glAutoDrawable the drawable whose context is current
	 */
	void initialize(GLAutoDrawable glAutoDrawable);

	/**
	 * Draws one frame.
	 * @param glAutoDrawable the drawable whose context is current
	 * @param eye the eye the frame is for
	 */
	void render(GLAutoDrawable glAutoDrawable, Eye eye);

	/**
	 * Called when the drawable changes size.
	 * @param glAutoDrawable the drawable
	 * @param x viewport x
	 * @param y viewport y
	 * @param width viewport width
	 * @param height viewport height
	 */
	void reshape(GLAutoDrawable glAutoDrawable, int x, int y, int width, int height);

	/**
	 * Frees the GL resources of the renderer.
	 * @param glAutoDrawable the drawable whose context is current
	 */
	void dispose(GLAutoDrawable glAutoDrawable);
}
