package com.welvitix.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * A combo box of the colours of a palette. The selected index is the colour index in the
 * palette; an index outside the palette selects nothing.
 */
public class ColorCombo extends JComboBox<Integer> {

	private static final long serialVersionUID = 1L;

	/** The palette. */
	private final Color[] m_colors;

	/**
	 * @param colors the palette, in index order
	 */
	public ColorCombo(Color[] colors) {
		m_colors = colors == null ? new Color[0] : colors.clone();
		for (int i = 0; i < m_colors.length; i++) {
			addItem(Integer.valueOf(i));
		}
		setRenderer(new SwatchRenderer());
	}

	/**
	 * Selects a palette index; an index outside the palette clears the selection.
	 * @param index the colour index
	 */
	@Override
	public void setSelectedIndex(int index) {
		super.setSelectedIndex(index >= 0 && index < getItemCount() ? index : -1);
	}

	/** Draws each entry as a colour swatch. */
	private class SwatchRenderer extends DefaultListCellRenderer {

		private static final long serialVersionUID = 1L;

		@Override
		public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			JLabel label = (JLabel) super.getListCellRendererComponent(list, "", index, isSelected, cellHasFocus);
			final Color color = value instanceof Integer ? m_colors[(Integer) value] : null;
			label.setIcon(color == null ? null : new Icon() {
				public void paintIcon(Component c, Graphics g, int x, int y) {
					g.setColor(color);
					g.fillRect(x, y, getIconWidth(), getIconHeight());
					g.setColor(Color.darkGray);
					g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
				}

				public int getIconWidth() {
					return 60;
				}

				public int getIconHeight() {
					return 12;
				}
			});
			label.setPreferredSize(new Dimension(70, 18));
			return label;
		}
	}
}
