package com.welvitix.workspace.cheminfospreadsheet;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the cells of a cheminformatics sheet: numbers right-aligned with up to 4 decimals,
 * text left-aligned, and the rows put in the test set (of the sheet's test/train split) on a
 * tinted background, so that the split shows in both tables.
 */
public class DataModelCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	/** Background of the rows of the test set. */
	static final Color TEST_ROW_COLOR = new Color(255, 248, 220);

	private final DataModel m_dataModel;
	private final DecimalFormat m_format = new DecimalFormat("0.####");

	/**
	 * @param dataModel the sheet's data
	 */
	public DataModelCellRenderer(DataModel dataModel) {
		m_dataModel = dataModel;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		Object shown = value;
		if (value instanceof Double || value instanceof Float) {
			double d = ((Number) value).doubleValue();
			shown = Double.isNaN(d) ? "" : m_format.format(d);
		}
		JLabel label = (JLabel) super.getTableCellRendererComponent(table, shown, isSelected, hasFocus, row, column);
		label.setHorizontalAlignment(value instanceof Number ? SwingConstants.RIGHT : SwingConstants.LEFT);
		if (!isSelected) {
			label.setBackground(isTestRow(row) ? TEST_ROW_COLOR : table.getBackground());
		}
		return label;
	}

	private boolean isTestRow(int row) {
		TestTrainColumn split = m_dataModel.getTestTrainDataColumn();
		return split != null && row < split.getDataCount() && split.getTestCode(row) == 1;
	}
}
