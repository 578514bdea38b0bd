/*
 * Turns the selected rows of a sample-part sheet into tab-separated text; the three constructors
 * only pass their arguments to SamplePartSheet.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.workbook.SamplePartSheet;
import com.welvitix.workspace.workbook.WorkbookWindow;

import javax.swing.table.TableColumnModel;

public class AtomsSamplePartSheet extends SamplePartSheet {

    public AtomsSamplePartSheet(final SamplePart tableModel, WorkbookWindow parent) {
        super(tableModel,parent);

    }
    
    public AtomsSamplePartSheet(final SamplePart tm, TableColumnModel rowHeader, TableColumnModel mainTable) {
        super(tm, rowHeader,mainTable);

    }

    public AtomsSamplePartSheet(final SamplePart tm, TableColumnModel mainTable,ChemicalSampleChildWindow parent)
    {
        super(tm, mainTable, parent);
    }

    /**
     * Each selected row gives its column values from m_samplePropertiesTable, each followed by a
     * tab, then a newline. For example, rows {2,5} in a three-column table give two lines like
     * "a\tb\tc\t\n", so every line keeps a trailing tab. An empty array returns an empty buffer.
     */
    public StringBuffer rowsToString(int[] selectedRows) 
    {
        StringBuffer clipString = new StringBuffer();

        for (int i=0; i<selectedRows.length;i++)
        {
            for(int column=0;column<m_samplePropertiesTable.getColumnCount();column++)
            {
                clipString.append(m_samplePropertiesTable.getValueAt(selectedRows[i],column));
                clipString.append("\t");
            }
            clipString.append("\n");
        }
        return clipString;
    }
  
}
