package com.commonplatform.visualization.shader;

import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.jogamp.opengl.GLAutoDrawable;
import com.welvitix.chemicalsample.ViewSettings;

/**
 * Draws the texts of its sources every frame: each location is projected with the window's camera
 * and the text drawn in window coordinates, over the scene, with JOGL's AWT text renderer.
 */
public class TextRenderer {

	private static final Logger logger = LogManager.getLogger(TextRenderer.class);

	private final ViewSettings m_viewSettings;
	private final TextRequest.Source[] m_sources;
	private final Map<Integer, com.jogamp.opengl.util.awt.TextRenderer> m_renderers = new HashMap<>();
	private int m_width = 1;
	private int m_height = 1;

	/**
	 * @param viewSettings the window whose camera places the texts
	 * @param sources the sources of the texts
	 */
	public TextRenderer(ViewSettings viewSettings, TextRequest.Source[] sources) {
		m_viewSettings = viewSettings;
		m_sources = sources == null ? new TextRequest.Source[0] : sources.clone();
	}

	/** @param glAutoDrawable the drawable, context current: starts with fresh fonts */
	public void init(GLAutoDrawable glAutoDrawable) {
		dispose(glAutoDrawable);
		m_width = Math.max(1, glAutoDrawable.getSurfaceWidth());
		m_height = Math.max(1, glAutoDrawable.getSurfaceHeight());
	}

	/**
	 * @param glAutoDrawable the drawable
	 * @param x viewport x
	 * @param y viewport y
	 * @param width viewport width
	 * @param height viewport height
	 */
	public void reshape(GLAutoDrawable glAutoDrawable, int x, int y, int width, int height) {
		m_width = Math.max(1, width);
		m_height = Math.max(1, height);
	}

	/** @param glAutoDrawable the drawable, context current: draws the texts */
	public void display(GLAutoDrawable glAutoDrawable) {
		m_width = Math.max(1, glAutoDrawable.getSurfaceWidth());
		m_height = Math.max(1, glAutoDrawable.getSurfaceHeight());
		for (TextRequest.Source source : m_sources) {
			Iterable<TextRequest> requests = source.getTextRequests();
			if (requests == null) {
				continue;
			}
			for (TextRequest r : requests) {
				draw(r);
			}
		}
	}

	private void draw(TextRequest r) {
		if (r.getText() == null || r.getText().isEmpty()) {
			return;
		}
		double[] s = m_viewSettings.project(r.getLocation(), ViewSettings.ScreenYStyle.OPENGL);
		if (r.isClipToView() && (s[2] < 0 || s[2] > 1 || s[0] < 0 || s[1] < 0 || s[0] > m_width || s[1] > m_height)) {
			return;
		}
		com.jogamp.opengl.util.awt.TextRenderer tr = renderer(Math.round(r.getSize()));
		Rectangle2D b = tr.getBounds(r.getText());
		int x = (int) Math.round(s[0] - b.getWidth() * r.getAnchor().getX());
		int y = (int) Math.round(s[1] - b.getHeight() * r.getAnchor().getY());
		float[] c = r.getColor();
		tr.beginRendering(m_width, m_height);
		tr.setColor(c[0], c[1], c[2], c[3]);
		tr.draw(r.getText(), x, y);
		tr.endRendering();
	}

	private com.jogamp.opengl.util.awt.TextRenderer renderer(int size) {
		return m_renderers.computeIfAbsent(Integer.valueOf(Math.max(4, size)),
				k -> new com.jogamp.opengl.util.awt.TextRenderer(new Font(Font.SANS_SERIF, Font.PLAIN, k), true, true));
	}

	/** @param glAutoDrawable the drawable, context current: frees the fonts */
	public void dispose(GLAutoDrawable glAutoDrawable) {
		for (com.jogamp.opengl.util.awt.TextRenderer tr : m_renderers.values()) {
			try {
				tr.dispose();
			} catch (RuntimeException e) {
				logger.debug("Text renderer dispose failed", e);
			}
		}
		m_renderers.clear();
	}
}
