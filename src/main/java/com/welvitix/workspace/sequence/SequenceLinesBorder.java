package com.welvitix.workspace.sequence;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * The border of a selected residue cell in the sequence table: lines along the chosen sides, so
 * that a run of selected residues is framed as one block (top and bottom on every cell, the
 * left side only on the first cell of the run, the right side only on the last).
 */
public class SequenceLinesBorder extends AbstractBorder {

	private static final long serialVersionUID = 1L;

	/** Line colour. */
	protected final Color m_color;
	/** Line thickness in pixels. */
	protected final int m_thickness;
	private final boolean m_top;
	private final boolean m_bottom;
	private final boolean m_left;
	private final boolean m_right;

	/**
	 * @param color the line colour
	 * @param thickness the line thickness in pixels
	 * @param top draw the top side
	 * @param bottom draw the bottom side
	 * @param left draw the left side
	 * @param right draw the right side
	 */
	public SequenceLinesBorder(Color color, int thickness, boolean top, boolean bottom, boolean left, boolean right) {
		m_color = color;
		m_thickness = Math.max(1, thickness);
		m_top = top;
		m_bottom = bottom;
		m_left = left;
		m_right = right;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Color old = g.getColor();
		g.setColor(m_color);
		int t = m_thickness;
		if (m_top) {
			g.fillRect(x, y, width, t);
		}
		if (m_bottom) {
			g.fillRect(x, y + height - t, width, t);
		}
		if (m_left) {
			g.fillRect(x, y, t, height);
		}
		if (m_right) {
			g.fillRect(x + width - t, y, t, height);
		}
		g.setColor(old);
	}

	@Override
	public Insets getBorderInsets(Component c, Insets insets) {
		insets.top = m_top ? m_thickness : 0;
		insets.bottom = m_bottom ? m_thickness : 0;
		insets.left = m_left ? m_thickness : 0;
		insets.right = m_right ? m_thickness : 0;
		return insets;
	}

	@Override
	public Insets getBorderInsets(Component c) {
		return getBorderInsets(c, new Insets(0, 0, 0, 0));
	}
}
