package com.welvitix.workspace.workbook;

import java.awt.Component;
import java.awt.FontMetrics;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer for the sample sheets: shows the value as text cut (with "...") to the
 * column width given at creation, with the full text as tooltip when it is cut, and the given
 * horizontal alignment.
 */
public class TextCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	/** Width, in pixels, the text is fitted into. */
	private int m_length;

	/**
	 * Left-aligned renderer.
	 * @param length width in pixels the text is fitted into
	 */
	public TextCellRenderer(int length) {
		this(length, SwingConstants.LEFT);
	}

	/**
	 * @param length width in pixels the text is fitted into
	 * @param justification a SwingConstants horizontal alignment (LEFT, CENTER, RIGHT)
	 */
	public TextCellRenderer(int length, int justification) {
		m_length = length;
		setHorizontalAlignment(justification);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		String text = value == null ? "" : value.toString();
		int width = m_length;
		if (table != null && column >= 0 && column < table.getColumnCount()) {
			width = Math.max(width, table.getColumnModel().getColumn(column).getWidth());
		}
		FontMetrics fm = label.getFontMetrics(label.getFont());
		String shown = fit(text, fm, width - 6);
		label.setText(shown);
		label.setToolTipText(shown.equals(text) || text.isEmpty() ? null : text);
		return label;
	}

	/**
	 * Cuts a text to a width, ending it with "..." when cut.
	 */
	static String fit(String text, FontMetrics fm, int width) {
		if (fm == null || width <= 0 || fm.stringWidth(text) <= width) {
			return text;
		}
		String dots = "...";
		int end = text.length();
		while (end > 0 && fm.stringWidth(text.substring(0, end) + dots) > width) {
			end--;
		}
		return text.substring(0, end) + dots;
	}
}
