package com.welvitix.workspace.window3d.actions;

import com.welvitix.CACheFileType;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.dialog.CACheFileChooser;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceAction;
import com.welvitix.workspace.workbook.IDColumn;
import com.welvitix.workspace.workbook.SamplePartSheet;
import com.welvitix.workspace.workbook.WorkbookWindow;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.table.TableColumnModel;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Exports the active table in the workbook to the selected CSV file
 */
public class W3DFileExportAsCsvAction extends WorkspaceAction {
    /**
     * Constant required because the class is serializable through its superclass.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Field separator for the exported file; a value holding a comma, quote or line break is quoted
     * (RFC 4180).
     */
    private static final String SEPERATION_CHARACTER=",";

    public W3DFileExportAsCsvAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
        super(parentWindow, labelKey, tooltipKey);

    }

    @Override
    protected void performAction(ActionEvent e) throws Exception {
        // Assumes the active child window is a WorkbookWindow; any other window throws
        // ClassCastException out of performAction.
        WorkbookWindow childWindow = (WorkbookWindow)m_parentWindow.getActiveChildWindow();

        SamplePartSheet table = (SamplePartSheet)childWindow.getActiveTable();

        CACheFileChooser chooser = new CACheFileChooser(m_parentWindow);
        chooser.setCurrentDirectory(WELVITIXPreferences.getCACheOpenFromPath());

        // The suggested file name joins the CSF name and the table name with "_".
        String name = m_parentWindow.getActiveChemicalSampleDocument().getChemicalSample().getCSFName() + "_" + table.getName();
        // Drops everything after the last "." in the combined name before adding the CSV suffix.
        // If there is no ".", the whole name is kept.
        chooser.setFile(StringUtils.substringBeforeLast(name, ".") + CACheFileType.CSV.getDotSuffix());

        int result = chooser.showSaveDialog(CACheFileChooser.UseCase.EXPORT_CSV);

        if (result == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();

            // Starts at 0, which equals JOptionPane.YES_OPTION, so a file that does not exist yet
            // is written without asking.
            int answer = JOptionPane.YES_OPTION;
            if (file.exists()) {
                String message = file.getAbsolutePath() + " " + ResourceManager.getResource("FILE_OVERWRITE_CONFIRM");
                answer = JOptionPane.showConfirmDialog(m_parentWindow, message);
            }
            if (file != null && answer == JOptionPane.YES_OPTION) {
                try {
                    writeToFile(file, table);
                }catch(IOException ioe) {
                    JOptionPane.showMessageDialog(m_parentWindow, ResourceManager.getResource("FILE_EXPORT_AS_CSV_ERROR"));
                }
            }
        }
    }

    /**
     * Writes a header line, then one line per row. Each field is followed by a separator, so every
     * line ends with a trailing comma.
     */
    private void writeToFile(File target, SamplePartSheet table) throws IOException {
        TableColumnModel columsModel = table.getColumnModel();
        IDColumn idColumn = (IDColumn)table.getIDTable();
        TableColumnModel idColumnModel = idColumn.getColumnModel();

        int[] selectedRows = table.getSelectedRows();
        int[] selectedCols = table.getSelectedColumns();
        int[] selectedIDCols = idColumn.getSelectedColumns();

        boolean colAreSelected = true;

        // Row 0 keeps its default value 0 and rows 1..n-2 are filled in. With 5 rows this gives
        // {0,1,2,3}, so the last row, the empty row for a new entry, is not exported.
        if(selectedRows == null || selectedRows.length==0) {
            //no rows are selected, use the default row range
            selectedRows = new int[table.getRowCount()-1];
            for(int i=1; i<selectedRows.length; i++) {
                selectedRows[i] = i;
            }
        }

        // Leaving colAreSelected false here makes the ID column part of the export.
        if(selectedCols == null || selectedCols.length==0) {
            //no columns are selected, select all of them
            selectedCols = new int[table.getColumnCount()];
            colAreSelected = false;
            for(int i=0; i<selectedCols.length; i++) {
                selectedCols[i] = i;
            }
        }

        // Each row ends with "\t\n" and is matched to selectedRows by its index below, so this call
        // must return exactly one row per selected row, in the same order; a line break inside a
        // cell stays in its row.
        String selectedStringValues = table.rowsToString(selectedRows, selectedCols, 1.0).toString();
        String[] selectedStringValueRows = selectedStringValues.split("\t\n");


        //before parsing the rows and columns, write out the Column Names
        PrintWriter pw = new PrintWriter(target);
        try {

        // The ID column is written only when the export has no explicit column selection or when
        // an ID column is selected. Column 1 of the ID table is used.
        if(!colAreSelected || (selectedIDCols.length !=0) ) {
            pw.print(StringEscapeUtils.escapeCsv(String.valueOf(idColumnModel.getColumn(1).getHeaderValue())));
            pw.print(SEPERATION_CHARACTER);
        }
        //Print the header row for the columns
        for(int col: selectedCols) {
            pw.print(StringEscapeUtils.escapeCsv(String.valueOf(columsModel.getColumn(col).getHeaderValue())));
            pw.print(SEPERATION_CHARACTER);
        }

        for(int i=0; i<selectedRows.length; i++) {
            // The newline comes before each data row, so the file has no newline after the last
            // row.
            pw.println();
            if(!colAreSelected || (selectedIDCols.length !=0) ) {
                pw.print(StringEscapeUtils.escapeCsv(String.valueOf(idColumn.getValueAt(selectedRows[i],1))));
                pw.print(SEPERATION_CHARACTER);
            }
            String dataRow = selectedStringValueRows[i];
            // Each tab is one separator, empty cells included, and the values are then read by
            // position against selectedCols.
            String[] values = dataRow.split("\t", -1);

            for(int j=0; j<selectedCols.length; j++) {
                pw.print(StringEscapeUtils.escapeCsv(values[j]));
                pw.print(SEPERATION_CHARACTER);
            }
        }
        } finally {
        // Closing flushes the buffered output; nothing reaches the file before this.
        pw.close();
        }
    }
}
