package com.welvitix.workspace.workbook;

import com.welvitix.CACheException;
import com.welvitix.chemicalsample.ChemicalSample;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

/**
 * Main grid of a chemical sample. It is removed from its model's listeners, so model changes do
 * not reach it through JTable's own listener.
 */
public class ChemicalPartsTableSheet extends JTable
{
	private ChemicalSample	m_tableModel;

	public ChemicalPartsTableSheet(ChemicalSample tableModel, TableColumnModel cm)
	{
		super(tableModel, cm);

		m_tableModel = tableModel;
		m_tableModel.removeTableModelListener(this);
	}

	/*
	 * This function overrides JTable's so that we can use it to give more selection enabling/disabling functionality in the editing spreadsheet.
	 */

	@Override
	public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend)
	{
		super.changeSelection(rowIndex, columnIndex, toggle, extend);

		// A plain click clears the sample's selection. A toggle or extend click keeps it.
		if (!extend && !toggle)
		{
			m_tableModel.emptySelection();
		}

	}// end changeSelection

	/**
	 * Passes the edit to the model; an error raised by the model is shown in a modal dialog.
	 * 
	 * @param aValue
	 * @param row
	 * @param column
	 */

	@Override
	public void setValueAt(Object aValue, int row, int column)
	{
		try
		{
			// The view column is converted to a model column because this table shows only some of
			// the model's columns.
			getModel().setValueAt(aValue, row, convertColumnIndexToModel(column));
		}
		catch (CACheException ce)
		{
			ce.showErrorModal(this);
		}
	}

	/**
	 * Updates the ChemicalSampleProperties sheet instance variable to point to the new ChemicalSample object, and stops the sheet from listening
	 * for TableModelEvents originating in the Table Model.
	 * 
	 * @param tm
	 */

	public void setModel(ChemicalSample tm)
	{
		super.setModel(tm);
		m_tableModel = tm;
		m_tableModel.removeTableModelListener(this);
	}

}// end class
