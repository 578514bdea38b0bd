package com.welvitix.workspace.workbook;

import com.welvitix.chemicalsample.Connectors;
import com.welvitix.chemicalsample.DFlagProperty;
import com.welvitix.chemicalsample.IDSampleProperty;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.chemicalsample.datadictionary.PartRef;

import java.awt.Color;
import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;

/**
 * Table column that displays the IDs of the parts of a sample part sheet.
 * 
 */
public class IDColumn extends JTable
{
	private SamplePart		m_tableModel;
	private int colCount = 0;
	/**
	 * Row of the last non-extending click, used as the start of a range. It is -1 until the first
	 * such click.
	 */
	private int anchorRow=-1;

	/**
	 * Constructor.
	 * 
	 * @param dm
	 * @param cm
	 * @param lm
	 */
	public IDColumn(SamplePart dm, TableColumnModel cm, ListSelectionModel lm)
	{
		super(dm, cm, lm);
		m_tableModel = dm;
		m_tableModel.removeTableModelListener(this);
		setGridColor(Color.GRAY);

	}// end constructor

	/**
	 * 
	 * @param row
	 * @param column
	 * @return Object
	 */
	@Override
	public Object getValueAt(int row, int column)
	{
		// Rows at or past the part count read as null instead of reaching the model.
		if (m_tableModel.size() <= row)
		{
			return null;
		}

		// With two columns, column 0 shows a 1-based row number (row 0 shows 1) and column 1 the
		// label of the part at that visible row. Otherwise the part's ID is shown as text.
		if (getColumnCount() == 2)
		{
			if (column == 0)
			{
				return row + 1;
			}
			else if (column == 1)
			{
				return m_tableModel.getPartRefLabel(m_tableModel.getPartRefAtViewSelectionOnlyVisibleRowIndex(row));
			}
			else
			{
				return super.getValueAt(row, column);
			}
		}

		return String.valueOf(m_tableModel.getPartRef(row).getPartIDasInt());
	}

	public void setModel(SamplePart tm)
	{
		super.setModel(tm);
		m_tableModel = tm;
		m_tableModel.removeTableModelListener(this);

		DFlagProperty dflags = (DFlagProperty) m_tableModel.getProperty("dflag");

		// For parts other than Connectors, the dflag property is synced and becomes the selection
		// model, so the table shows the stored selection.
		if (dflags != null && !(m_tableModel instanceof Connectors))
		{
			dflags.syncSelectionModel();
			setSelectionModel(dflags);
		}
	}

	/**
	 * This function overrides JTable's so that we can use it to give more selection enabling/disabling functionality in the editing spreadsheet.
	 * 
	 * @param rowIndex
	 * @param columnIndex
	 * @param toggle
	 * @param extend
	 */

	@Override
	public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend)
	{
		// The view row is mapped to a workbook row first. Negative results and the last model row
		// are ignored.
		int row = m_tableModel.computeRowIndexInSamplePropertiesWorkbook(rowIndex);

		if (row>=m_tableModel.getRowCount()-1 || row<0)
		{
			return;
		}
		changeSelectionModel(selectionModel, row, toggle, extend, isCellSelected(m_tableModel.computeRowIndexInSamplePropertiesWorkbook(rowIndex), columnIndex));

		if (getAutoscrolls())
		{
			Rectangle cellRect = getCellRect(m_tableModel.computeRowIndexInSamplePropertiesWorkbook(rowIndex), columnIndex, false);
			if (cellRect != null)
			{
				scrollRectToVisible(cellRect);
			}
		}

		m_tableModel.getChemicalSample().fireSelectionChanged();
	}

	/**
	 * IDColumn's selection is special as it coordinates with the selection of the other columns; the selected rows are passed on to the
	 * chemical sample.
	 * 
	 * @param sm
	 * @param index
	 * @param toggle
	 * @param extend
	 * @param selected
	 */

	private void changeSelectionModel(ListSelectionModel sm, int index, boolean toggle, boolean extend, boolean selected)
	{
		// The whole anchor-to-index range takes the opposite of the clicked row's current state.
		// For example, anchor 2 and a shift-click on unselected row 5 select rows 2 to 5.
		sm.setLeadSelectionIndex(index);

		if (!toggle)
		{
			m_tableModel.getChemicalSample().emptySelection();
		}

		if (!extend)
		{
			anchorRow = index;
		}

		if (anchorRow < 0)
		{
			return;
		}

		boolean isRowSelected = isRowSelected(index);
		
		int minRow=Math.min(anchorRow, index);
		int maxRow=Math.max(anchorRow, index);
		
		if ( isRowSelected )
		{		
			sm.removeSelectionInterval(minRow, maxRow);
		}
		else
		{		
			sm.addSelectionInterval(minRow, maxRow);
		}
		for ( int i=minRow; i<=maxRow; i++)
		{
			m_tableModel.setRowSelectedFromSamplePropertyWorkbookAndFireTableRowsUpdated(i, !isRowSelected );
		}
		
		 // The sample's selection is rebuilt from this part's selected refs so it matches the
		 // table.
		 PartRef[] selectedPartRefs=m_tableModel.getSelectedPartRefs();
		 
		// reselect the part's selected parts in the chemical sample
		m_tableModel.getChemicalSample().emptySelection();
		
		m_tableModel.getChemicalSample().selectPartRefs(selectedPartRefs);		
	}

	/**
	 * @return int[]
	 */
	@Override
	public int[] getSelectedRows()
	{
		// Rows come from the part's selected refs through their IDs, not from the selection model,
		// and keep the order of getSelectedPartRefs.
		PartRef[] selectedPartRefs = m_tableModel.getSelectedPartRefs();
		IDSampleProperty idProperty = m_tableModel.getIDProperty();
		int[] selectedRows = new int[selectedPartRefs.length];
		for (int i = 0; i < selectedPartRefs.length; i++)
		{
			selectedRows[i] = idProperty.IDtoIndex(selectedPartRefs[i]);
		}// end for loop

		return selectedRows;
	}

}// end class
