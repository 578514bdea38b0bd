package com.welvitix.workspace.chemicalspreadsheet.table;

import java.util.Enumeration;

import javax.swing.DefaultListModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

//  Wraps a DefaultListModel of cells indexed by row.
//  Methods of the list model are exposed here as needed.
public class CellListModel
{
	DefaultListModel<Cell> m_listModel = new DefaultListModel<Cell>();
	private static Logger m_log = LogManager.getLogger(CellListModel.class);

	

	CellListModel()
	{
	}
	
	void setSize(int size)
	{
		m_listModel.setSize(size);
	}

	int getSize() 
	{
		return m_listModel.getSize();}

	/**
	 * Inserts at the cell's own row index and shifts later rows down. The index must not exceed
	 * the current size.
	 */
	void add(Cell cell)
	{ 
		int rowIndex = cell.getRowIndex();		
		
		m_listModel.add(rowIndex, cell);
	}

	void addNull(int rowIndex)
	{
		m_listModel.add(rowIndex, null);
	}

	Enumeration<Cell> elements()
	{
		return m_listModel.elements();
	}


	int size()
	{
		return m_listModel.size();
	}

	/**
	 * Rows past the end return null instead of throwing.
	 */
	Cell getCellAt(int rowIndex)
	{
		if (rowIndex < m_listModel.size())
		{
			return m_listModel.getElementAt(rowIndex);
		}
		else
		{
			return null;
		}
		
	}

	/**
	 * Grows the list with null rows so the cell can land at its row index. A replaced cell has its
	 * footnote cleared. Failures are logged and not rethrown.
	 */
	void set(Cell cell)
	{
		try
		{
			// if cell is somewhere beyond the size of the list, then create a
			// new size for the list; enough to hold the cell
			int rowIndex = cell.getRowIndex();
			if (rowIndex >= m_listModel.size())
			{
				setSize(rowIndex + 1);
			}
			else
			{
				Cell old = m_listModel.getElementAt(rowIndex);
				if (old != null)
				{
					old.setFootnote(null);
					old = null;
				}
			}

			m_listModel.setElementAt(cell, rowIndex);
		}
		catch (Exception e)
		{
			m_log.error("caught exception trying to set cell "
					+ cell.toString() + " at row " + cell.getRowIndex());
		}
	}

	void setNullAt(int rowIndex)
	{
		if (rowIndex < m_listModel.size())
		{
			m_listModel.setElementAt(null, rowIndex);
		}
	}

	Cell remove(int rowIndex)
	{
		
		if (rowIndex < m_listModel.size())
		{
			return m_listModel.remove(rowIndex);
		}
		else
		{
			return null;
		}
		
	}

	
	/**
	 * Null rows are skipped. Each other cell is copied, pointed at newColumn, and added at its own
	 * row index.
	 */
	public CellListModel copy(Column newColumn )
	{
		CellListModel newCellListModel = new CellListModel();
		// initialize the list with the same number of elements
		newCellListModel.m_listModel.setSize(getSize());
		// copy the data
		Enumeration<?> elements = elements();
		while (elements.hasMoreElements())
		{
			Cell cell = (Cell) elements.nextElement();
			if (cell != null)
			{ // cell maybe null
				Cell newCell = cell.copy();
				newCell.setColumn(newColumn);
				newCellListModel.set(newCell);
			}
		}
		return newCellListModel;
	}
	
}
