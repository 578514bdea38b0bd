package com.welvitix.graphics;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An icon showing a filled rectangle of one colour, for colour buttons and legends.
 */
public class ColorSquareIcon implements Icon {

	private Color m_color;
	private final int m_width;
	private final int m_height;
	private final boolean m_outlined;

	/**
	 * @param color the colour
	 * @param width icon width in pixels
	 * @param height icon height in pixels
	 * @param outlined true to draw a black outline around the rectangle
	 */
	public ColorSquareIcon(Color color, int width, int height, boolean outlined) {
		m_color = color;
		m_width = width;
		m_height = height;
		m_outlined = outlined;
	}

	/** @return the colour */
	public Color getColor() {
		return m_color;
	}

	/** @param color the new colour (the owner repaints) */
	public void setColor(Color color) {
		m_color = color;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		Color old = g.getColor();
		if (m_color != null) {
			g.setColor(m_color);
			g.fillRect(x, y, m_width, m_height);
		}
		if (m_outlined) {
			g.setColor(Color.BLACK);
			g.drawRect(x, y, m_width - 1, m_height - 1);
		}
		g.setColor(old);
	}

	@Override
	public int getIconWidth() {
		return m_width;
	}

	@Override
	public int getIconHeight() {
		return m_height;
	}
}
