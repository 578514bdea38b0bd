package com.commonplatform.visualization.shader;

import org.joml.Vector3d;

/**
 * A text to draw at a point of the scene: the point is projected with the window's camera and the
 * text placed against it by its anchor.
 */
public class TextRequest {

	/** Which point of the text's box sits on the projected location. */
	public enum TextAnchor {
		/** Left edge, top. */
		LEFT_TOP(0, 1),
		/** Centre, top (the text hangs below the point). */
		CENTER_TOP(0.5f, 1),
		/** Right edge, top. */
		RIGHT_TOP(1, 1),
		/** Left edge, middle (the text runs right of the point). */
		LEFT_CENTER(0, 0.5f),
		/** Centre of the text. */
		CENTER(0.5f, 0.5f),
		/** Right edge, middle (the text ends left of the point). */
		RIGHT_CENTER(1, 0.5f),
		/** Left edge, bottom. */
		LEFT_BOTTOM(0, 0),
		/** Centre, bottom. */
		CENTER_BOTTOM(0.5f, 0),
		/** Right edge, bottom. */
		RIGHT_BOTTOM(1, 0);

		private final float m_x;
		private final float m_y;

		TextAnchor(float x, float y) {
			m_x = x;
			m_y = y;
		}

		/** @return the anchor's share of the text width from the left */
		public float getX() {
			return m_x;
		}

		/** @return the anchor's share of the text height from the bottom */
		public float getY() {
			return m_y;
		}
	}

	/** Something that has texts to draw every frame. */
	public interface Source {
		/** @return the texts of this frame */
		Iterable<TextRequest> getTextRequests();
	}

	private final String m_text;
	private final float[] m_color;
	private final Vector3d m_location;
	private final TextAnchor m_anchor;
	private final float m_size;
	private final boolean m_clipToView;

	/**
	 * @param text the text
	 * @param color RGB or RGBA 0..1
	 * @param location the point in world coordinates
	 * @param anchor which point of the text sits on the location
	 * @param size font size in points
	 * @param clipToView true to drop the text when its point lies outside the view
	 */
	public TextRequest(String text, float[] color, Vector3d location, TextAnchor anchor, float size,
			boolean clipToView) {
		m_text = text;
		m_color = color == null ? new float[] { 0f, 0f, 0f, 1f }
				: new float[] { color[0], color[1], color[2], color.length > 3 ? color[3] : 1f };
		m_location = new Vector3d(location);
		m_anchor = anchor == null ? TextAnchor.LEFT_BOTTOM : anchor;
		m_size = size;
		m_clipToView = clipToView;
	}

	/** @return the text */
	public String getText() {
		return m_text;
	}

	/** @return the colour, RGBA */
	public float[] getColor() {
		return m_color.clone();
	}

	/** @return the point in world coordinates */
	public Vector3d getLocation() {
		return new Vector3d(m_location);
	}

	/** @return the anchor */
	public TextAnchor getAnchor() {
		return m_anchor;
	}

	/** @return the font size in points */
	public float getSize() {
		return m_size;
	}

	/** @return true when the text is dropped outside the view */
	public boolean isClipToView() {
		return m_clipToView;
	}
}
