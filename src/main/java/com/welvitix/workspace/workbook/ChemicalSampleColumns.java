/*
 * Assembles a two-part spreadsheet over one ChemicalSample. A row-header table shows only the
 * "Sample Part" column and a main table shows every other column. Both sit in a scroll pane, with
 * the header table as row header and its table header in the upper-left corner. The two tables
 * share the row header's selection model, so a row selected in either is selected in both.
 * getSelectedRows answers from the row header.
 */
package com.welvitix.workspace.workbook;

import com.welvitix.chemicalsample.ChemicalSample;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ChemicalSampleColumns extends JTable
{
	private JScrollPane					m_jsp;
	private ListSelectionModel			m_selectionModel;
	private ChemicalSampleIDColumn		m_IDcolumn;
	private ChemicalSample				m_tableModel;
	private ChemicalPartsTableSheet		m_samplePropertiesTable;

	/**
	 * Drops references without touching the child tables, so the getters return null afterwards.
	 */
	public void destroy()
	{
		m_jsp = null;
		m_selectionModel = null;
		m_IDcolumn = null;
		m_tableModel = null;
		m_samplePropertiesTable = null;
	}

	public ChemicalSampleColumns(ChemicalSample tableModel)
	{
		super();

		m_tableModel = tableModel;

		// main table: every column except "Sample Part"
		TableColumnModel cm = new DefaultTableColumnModel()
		{
			boolean	first	= true;

			@Override
			public void addColumn(TableColumn tc)
			{
				if (tc.getHeaderValue().toString().compareTo("Sample Part") == 0)
				{
					return;
				}

				super.addColumn(tc);
			}
		};

		// row header: only the "Sample Part" column
		TableColumnModel rowHeaderModel = new DefaultTableColumnModel()
		{
			@Override
			public void addColumn(TableColumn tc)
			{
				if (tc.getHeaderValue().toString().compareTo("Sample Part") == 0)
				{
					// Caps the row-header column at its preferred width, 140 from the loop below,
					// so it cannot be widened.
					tc.setMaxWidth(tc.getPreferredWidth());
					super.addColumn(tc);
				}
			}
		};

		m_samplePropertiesTable = new ChemicalPartsTableSheet(tableModel, cm);
		m_IDcolumn = new ChemicalSampleIDColumn(tableModel, rowHeaderModel);

		m_selectionModel = m_IDcolumn.getSelectionModel();

		m_samplePropertiesTable.setSelectionModel(m_selectionModel);

		m_IDcolumn.setBackground(Color.lightGray);
		m_IDcolumn.setCellSelectionEnabled(true);

		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		setAutoscrolls(true);

		setRowSelectionAllowed(true);
		setCellSelectionEnabled(true);

		setRowHeight(0, 30);

		setAutoCreateColumnsFromModel(false); // local setting
		setGridColor(Color.GRAY);

		int numCols = tableModel.getColumnCount();

		for (int j = 0; j < numCols; j++)
		{
			DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
			renderer.setHorizontalAlignment(JLabel.RIGHT);
			TableColumn column = new TableColumn(j, 140, renderer, null); // 140 is the width
			// Each TableColumn is offered to both tables, and the filtering column models keep it
			// in exactly one. JTable.addColumn first copies the model's column name into the
			// still-empty header, which is what the "Sample Part" test compares.
			m_samplePropertiesTable.addColumn(column);
			m_IDcolumn.addColumn(column);
		}

		setName(tableModel.getPath());
		
		JViewport jv = new JViewport();
		jv.setView(m_IDcolumn);
		jv.setPreferredSize(m_IDcolumn.getMaximumSize());
		m_samplePropertiesTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		m_jsp = new JScrollPane(m_samplePropertiesTable);
		m_jsp.setRowHeader(jv);
		m_jsp.setCorner(JScrollPane.UPPER_LEFT_CORNER, m_IDcolumn.getTableHeader());

	}// end constructor

	public ChemicalSampleIDColumn get_IDcolumn()
	{
		return m_IDcolumn;
	}

	public ChemicalPartsTableSheet get_samplePropertiesTable()
	{
		return m_samplePropertiesTable;
	}

	JScrollPane getScrollPane()
	{
		return m_jsp;
	}

	/**
	 * Return string representation of selected rows.
	 * 
	 * @param selectedRows
	 * @return StringBuffer
	 */

	public StringBuffer rowsToString(int[] selectedRows)
	{
		// Emits one line per row: the row header's column 0, then each main-table column, every
		// value followed by a tab. With 2 rows and 3 columns, each line is "id\tv1\tv2\tv3\t\n".
		// An empty array gives an empty buffer.
		StringBuffer clipString = new StringBuffer();

		for (int i = 0; i < selectedRows.length; i++)
		{
			// Put the ID in the first column.
			clipString.append(m_IDcolumn.getValueAt(selectedRows[i], 0));
			clipString.append("\t");

			// Put the rest of the element's row in the clipboard.
			for (int column = 0; column < m_samplePropertiesTable.getColumnCount(); column++)
			{
				clipString.append(m_samplePropertiesTable.getValueAt(selectedRows[i], column));
				clipString.append("\t");
			}// end for loop

			clipString.append("\n");
		}// end for

		return clipString;
	}// end function rowsToString

	@Override
	public int[] getSelectedRows()
	{
		return m_IDcolumn.getSelectedRows();
	}// end getSelectedRows

}// end class
