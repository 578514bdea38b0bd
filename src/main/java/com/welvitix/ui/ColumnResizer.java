package com.welvitix.ui;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Sizes the columns of a table to the widest of their header and cells.
 */
public class ColumnResizer {

	/** Extra pixels added to every column. */
	private static final int MARGIN = 6;

	private ColumnResizer() {
	}

	/**
	 * Sets the preferred width of every column of a column model to the widest of its header and
	 * of its cells in the table.
	 * @param table the table whose cells are measured
	 * @param columnModel the columns to size
	 */
	public static void adjustColumnPreferredWidths(JTable table, TableColumnModel columnModel) {
		for (int col = 0; col < columnModel.getColumnCount(); col++) {
			TableColumn column = columnModel.getColumn(col);
			int modelIndex = column.getModelIndex();
			int width = headerWidth(table, column, col);
			if (modelIndex < table.getModel().getColumnCount()) {
				for (int row = 0; row < table.getRowCount(); row++) {
					TableCellRenderer renderer = column.getCellRenderer();
					if (renderer == null) {
						renderer = table.getDefaultRenderer(table.getModel().getColumnClass(modelIndex));
					}
					Object value = table.getModel().getValueAt(table.convertRowIndexToModel(row), modelIndex);
					Component c = renderer.getTableCellRendererComponent(table, value, false, false, row, col);
					width = Math.max(width, c.getPreferredSize().width);
				}
			}
			column.setPreferredWidth(width + MARGIN);
		}
	}

	private static int headerWidth(JTable table, TableColumn column, int col) {
		TableCellRenderer renderer = column.getHeaderRenderer();
		if (renderer == null && table.getTableHeader() != null) {
			renderer = table.getTableHeader().getDefaultRenderer();
		}
		if (renderer == null) {
			return 0;
		}
		Component c = renderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, col);
		return c.getPreferredSize().width;
	}
}
