package com.welvitix.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * A vertical colour bar with the values of its two ends, the legend of a continuously coloured
 * surface. The first colour is the low end (bottom), the last the high end (top); the colours
 * between are interpolated.
 */
public class ColorScale extends JPanel {

	private static final long serialVersionUID = 1L;

	/** The colours as r, g, b in 0..1, from the low end to the high end. */
	private final float[][] m_colors;

	private final double m_min;

	private final double m_max;

	/**
	 * @param colors the colours as {r, g, b} in 0..1, from the low end to the high end
	 * @param min the value of the low end
	 * @param max the value of the high end
	 */
	public ColorScale(float[][] colors, double min, double max) {
		m_colors = colors == null ? new float[0][] : colors.clone();
		m_min = min;
		m_max = max;
		setPreferredSize(new Dimension(100, 300));
	}

	/**
	 * @param fraction 0 for the low end, 1 for the high end
	 * @return the interpolated colour
	 */
	Color colorAt(double fraction) {
		if (m_colors.length == 0) {
			return Color.gray;
		}
		if (m_colors.length == 1) {
			return toColor(m_colors[0], m_colors[0], 0);
		}
		double pos = Math.max(0, Math.min(1, fraction)) * (m_colors.length - 1);
		int i = Math.min((int) pos, m_colors.length - 2);
		return toColor(m_colors[i], m_colors[i + 1], pos - i);
	}

	private static Color toColor(float[] a, float[] b, double t) {
		float[] c = new float[3];
		for (int k = 0; k < 3; k++) {
			c[k] = (float) Math.max(0, Math.min(1, a[k] + (b[k] - a[k]) * t));
		}
		return new Color(c[0], c[1], c[2]);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		FontMetrics fm = g.getFontMetrics();
		int top = fm.getHeight();
		int bottom = getHeight() - fm.getHeight();
		int barWidth = Math.min(30, getWidth() / 3);
		int span = Math.max(1, bottom - top);
		for (int y = top; y < bottom; y++) {
			g.setColor(colorAt(1.0 - (double) (y - top) / span));
			g.drawLine(5, y, 5 + barWidth, y);
		}
		g.setColor(getForeground());
		g.drawRect(5, top, barWidth, span);
		int x = 10 + barWidth;
		g.drawString(format(m_max), x, top + fm.getAscent() / 2);
		g.drawString(format((m_min + m_max) / 2), x, (top + bottom) / 2 + fm.getAscent() / 2);
		g.drawString(format(m_min), x, bottom + fm.getAscent() / 2);
	}

	private static String format(double value) {
		return String.format("%.3g", value);
	}
}
