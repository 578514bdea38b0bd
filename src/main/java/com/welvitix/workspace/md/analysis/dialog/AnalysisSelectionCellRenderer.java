package com.welvitix.workspace.md.analysis.dialog;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Renders the selection cells of an analysis result table: a centred check box for a data set
 * that can be shown, and an empty grey cell where the data set has no values (null).
 */
public class AnalysisSelectionCellRenderer implements TableCellRenderer {

	private final JCheckBox m_checkBox = new JCheckBox();
	private final JLabel m_empty = new JLabel();

	/**
	 * Creates the renderer.
	 */
	public AnalysisSelectionCellRenderer() {
		m_checkBox.setHorizontalAlignment(SwingConstants.CENTER);
		m_checkBox.setBorderPainted(true);
		m_empty.setOpaque(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		if (!(value instanceof Boolean)) {
			m_empty.setBackground(UIManager.getColor("Panel.background"));
			m_empty.setBorder(hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : null);
			return m_empty;
		}
		m_checkBox.setSelected((Boolean) value);
		m_checkBox.setEnabled(table.isCellEditable(row, column));
		m_checkBox.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		m_checkBox.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		m_checkBox.setBorder(hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : null);
		return m_checkBox;
	}
}
