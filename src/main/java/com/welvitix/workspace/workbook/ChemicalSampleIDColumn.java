package com.welvitix.workspace.workbook;

import com.welvitix.CACheException;
import com.welvitix.chemicalsample.ChemicalSample;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

/**
 * Row header table for a chemical sample. Like the main sheet, it is removed from its model's
 * listeners.
 */
public class ChemicalSampleIDColumn extends JTable
{
	private ChemicalSample		m_tableModel;

	public ChemicalSampleIDColumn(ChemicalSample dm, TableColumnModel cm)
	{
		super(dm, cm);
		m_tableModel = dm;		
		m_tableModel.removeTableModelListener(this);

	}// end constructor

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
	 * Passes the edit to the model as an integer; an error raised by the model is shown in a modal dialog.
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
			// The edit is passed on as an integer. A non-numeric string throws
			// NumberFormatException, which is not caught here.
			getModel().setValueAt(Integer.parseInt((String) aValue), row, convertColumnIndexToModel(column));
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
