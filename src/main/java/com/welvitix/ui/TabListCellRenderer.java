package com.welvitix.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * A list cell renderer that draws the tab-separated fields of an item's text at fixed pixel
 * positions (tab stops), so that the fields line up in columns.
 */
public class TabListCellRenderer extends JLabel implements ListCellRenderer<Object> {

	private static final long serialVersionUID = 1L;

	private static final Border NO_FOCUS = new EmptyBorder(1, 1, 1, 1);

	/** Pixel positions of the tab stops; after the last one, stops repeat at the default step. */
	private int[] m_tabs = new int[0];

	/** Step between tab stops after the given ones. */
	private static final int DEFAULT_TAB = 50;

	/**
	 * Creates a renderer without tab stops (every tab advances by 50 pixels).
	 */
	public TabListCellRenderer() {
		setOpaque(true);
		setBorder(NO_FOCUS);
	}

	/**
	 * @param tabs the pixel positions of the tab stops, increasing
	 */
	public void setTabs(int[] tabs) {
		m_tabs = tabs == null ? new int[0] : tabs.clone();
	}

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		setFont(list.getFont());
		setText(value == null ? "" : value.toString());
		setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
		Border focus = UIManager.getBorder("List.focusCellHighlightBorder");
		setBorder(cellHasFocus && focus != null ? focus : NO_FOCUS);
		return this;
	}

	/**
	 * @param x a position in pixels from the left of the text
	 * @return the first tab stop after it
	 */
	int nextTab(int x) {
		for (int tab : m_tabs) {
			if (tab > x) {
				return tab;
			}
		}
		int last = m_tabs.length == 0 ? 0 : m_tabs[m_tabs.length - 1];
		return last + ((x - last) / DEFAULT_TAB + 1) * DEFAULT_TAB;
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(getForeground());
		g.setFont(getFont());
		FontMetrics fm = g.getFontMetrics();
		Insets insets = getInsets();
		int y = insets.top + (getHeight() - insets.top - insets.bottom - fm.getHeight()) / 2 + fm.getAscent();
		String[] fields = getText().split("\t", -1);
		int x = 0;
		for (int i = 0; i < fields.length; i++) {
			if (i > 0) {
				x = nextTab(x);
			}
			g.drawString(fields[i], insets.left + x, y);
			x += fm.stringWidth(fields[i]);
		}
	}

	@Override
	public Dimension getPreferredSize() {
		FontMetrics fm = getFontMetrics(getFont());
		String[] fields = getText() == null ? new String[] { "" } : getText().split("\t", -1);
		int x = 0;
		for (int i = 0; i < fields.length; i++) {
			if (i > 0) {
				x = nextTab(x);
			}
			x += fm.stringWidth(fields[i]);
		}
		Insets insets = getInsets();
		return new Dimension(x + insets.left + insets.right, fm.getHeight() + insets.top + insets.bottom);
	}
}
