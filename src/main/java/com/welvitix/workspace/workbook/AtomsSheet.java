/*
 * Keeps an atom's element symbol and atomic number in step. When a cell in a symbol or
 * atomic-number column changes, tableChanged looks up the other value in the periodic table and
 * writes it into the "sym" or "anum" property for that row.
 */
package com.welvitix.workspace.workbook;

import com.welvitix.chemicalsample.IntProperty;
import com.welvitix.chemicalsample.PeriodicTable;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.chemicalsample.StringProperty;
import com.welvitix.workspace.ChemicalSampleChildWindow;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AtomsSheet extends SamplePartSheet
{
	private static Logger m_log = LogManager.getLogger(AtomsSheet.class);

	public AtomsSheet(SamplePart tableModel, WorkbookWindow parent)
	{
		super(tableModel, parent);
	}// end constructor

	public AtomsSheet(SamplePart tm, TableColumnModel rowHeader, TableColumnModel mainTable)
	{
		super(tm, rowHeader, mainTable);
	}// end constructor

	public AtomsSheet(SamplePart tm, TableColumnModel mainTable, ChemicalSampleChildWindow parent)
	{
		super(tm, mainTable, parent);
	}// end constructor 

	@Override
	public void tableChanged(TableModelEvent e)
	{
		super.tableChanged(e);

		int modelColumn = e.getColumn();
		int start = e.getFirstRow();

		@SuppressWarnings("unused")
		int end = e.getLastRow();

		try
		{
			// Model columns 0 and 1 are skipped, as is TableModelEvent.ALL_COLUMNS (-1). Only the
			// event's first row is synced, so a multi-row change updates just row start.
			if (m_samplePropertiesTable != null && modelColumn > 1) // column 1 is part type
			{
				IntProperty anumProperty = (IntProperty) m_tableModel.getProperty("anum");
				StringProperty symbolProperty = (StringProperty) m_tableModel.getProperty("sym");

				// account for sort column 
				TableColumn changedColumn = this.getColumn(modelColumn - 1);
				String name = (String) changedColumn.getIdentifier();

				// Columns are matched by a case-insensitive identifier prefix, so "Symbol" or
				// "Atomic Number (Z)" both match. A lookup result of 0 or below leaves the atomic
				// number untouched.
				if (isSymbolColumn(changedColumn))
				{
					String symbol = (String) m_tableModel.getValueAt(start, modelColumn);
					int atomicNumber = PeriodicTable.getAtomicNumber(symbol);
					if (atomicNumber > 0)
					{
						anumProperty.put(start, atomicNumber);
					}
				}
				else if (isAtomicNumberColumn(changedColumn))
				{
					// A non-numeric entry makes parseInt throw, and a non-String value or
					// identifier throws ClassCastException. Either lands in the catch below, which
					// only prints the trace, so the symbol stays as it was.
					int atomicNumber = Integer.parseInt((String) m_tableModel.getValueAt(start, modelColumn));
					String symbol = PeriodicTable.getElementSymbol(atomicNumber);
					if (symbol != null)
					{
						symbolProperty.put(start, symbol);
					}
				}
			}
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
	}

	private boolean isSymbolColumn(TableColumn column)
	{
		String name = ((String) column.getIdentifier()).toLowerCase();
		return name.startsWith("symbol");
	}

	private boolean isAtomicNumberColumn(TableColumn column)
	{
		String name = ((String) column.getIdentifier()).toLowerCase();
		return name.startsWith("atomic number");
	}

}// end class
