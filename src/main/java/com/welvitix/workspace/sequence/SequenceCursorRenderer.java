package com.welvitix.workspace.sequence;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

/**
 * The insert-residue cursor of the sequence table: a bar at the left edge of the residue cell
 * before which a residue is inserted, drawn over the optional side lines of
 * {@link SequenceLinesBorder}.
 */
public class SequenceCursorRenderer extends SequenceLinesBorder {

	private static final long serialVersionUID = 1L;

	/**
	 * @param color the cursor and line colour
	 * @param thickness the cursor width in pixels
	 * @param top draw the top side
	 * @param bottom draw the bottom side
	 * @param left draw the left side
	 * @param right draw the right side
	 */
	public SequenceCursorRenderer(Color color, int thickness, boolean top, boolean bottom, boolean left, boolean right) {
		super(color, thickness, top, bottom, left, right);
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		super.paintBorder(c, g, x, y, width, height);
		Color old = g.getColor();
		g.setColor(m_color);
		// the caret, with small serifs at the ends
		g.fillRect(x, y, m_thickness, height);
		int serif = Math.min(width, 3 * m_thickness);
		g.fillRect(x, y, serif, m_thickness);
		g.fillRect(x, y + height - m_thickness, serif, m_thickness);
		g.setColor(old);
	}
}
