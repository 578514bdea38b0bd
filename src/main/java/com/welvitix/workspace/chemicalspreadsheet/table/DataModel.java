package com.welvitix.workspace.chemicalspreadsheet.table;

import com.welvitix.procedure.ProcedureLibrary;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderDocument;
import com.welvitix.workspace.chemicalspreadsheet.workbook.Footnote;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * This class is responsible for defining both the table model and the column model.
 *
 */

public class DataModel {

    /**
     * Used to distinguish between the two view models: the sample columns
     * and the remaining columns.
     */
    public enum ColumnView {
        JUST_SAMPLES, REMAINING
    }

    private PLWorksheet plWorksheet = null;

    private int m_rowCount;
    private int m_columnCount;
    private ArrayList<TableModelListener> tableModelListeners;
    private ArrayList<ColumnListener> columnListeners = new ArrayList<>();
    private CustomColumnModel m_sampleColumnModel;
    private CustomColumnModel m_mainColumnModel;
    private TableModel m_tableModel;
    private static Logger m_log = LogManager.getLogger(DataModel.class);
    // QSAR workers add footnotes while the event thread lists them for the sheet
    private List<Footnote> m_footnotes = new CopyOnWriteArrayList<>();
    private int footnoteIndex; // for labeling new footnotes

    private int m_qsarModelNumber = 0;

    private Map<Integer, ProcedureLibrary> procedureLibraries;

    /**
     * Number of spreadsheet view positions taken by the row-number column ahead of the main
     * columns.
     */
    public static final int COLUMN_SHIFT = 1;

    /**
     * Negative values keep these event types apart from TableModelEvent.INSERT (1), UPDATE (0) and
     * DELETE (-1).
     */
    public static final int CELL_CHANGED_EVENT_TYPE = -1313;

    public static final int SAMPLE_INSERTED_EVENT_TYPE = -1314;

    public static final int CELL_CHANGED_SS_NOT_MODIFIED_EVENT_TYPE = -1315;

    /**
     * Pre-increment, so a fresh model hands out 1 first. The loading constructor raises the
     * counter to the highest model number among loaded QSAR columns, so new numbers follow the
     * loaded ones.
     */
    public int getNextQSARModelNumber() {
        return ++m_qsarModelNumber;
    }

    public DataModel() {
        // Default sheet size before any column is added: 46 rows and 52 columns.
        m_rowCount = 46;
        m_columnCount = 52;
        tableModelListeners = new ArrayList<TableModelListener>();
        m_mainColumnModel = new CustomColumnModel();
        m_sampleColumnModel = new CustomColumnModel();
        m_tableModel = new AbstractTableModel() {

            @Override
            public int getRowCount() {
                return m_rowCount;
            }

            @Override
            public int getColumnCount() {
                return m_columnCount;
            }

            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                // These bounds come from the counters, not from the columns held. An index inside
                // the counters but past the end of the main column model reaches getColumn, and
                // its exception is printed and turned into null.
                if ((rowIndex >= m_rowCount) || (columnIndex >= m_columnCount)) {
                    m_log.warn("ignoring a request for invalid location: " + rowIndex + ", " + columnIndex);
                    return null;
                } else if (rowIndex < 0 || columnIndex < 0) {
                    // Row -1 addresses the header row, and the column's header renderer is
                    // returned as its value.
                    if (rowIndex == -1 && columnIndex >= 0) {
                        Column pc = null;
                        try {
                            // Here columnIndex is a position in the main column model, whereas
                            // isCellEditable and setValueAt look columns up by model index.
                            pc = (Column) m_mainColumnModel.getColumn(columnIndex);
                            return pc.getHeaderRenderer();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    m_log.warn("ignoring a request for invalid location: " + rowIndex + ", " + columnIndex);
                    return null;
                } else {
                    Column pc = null;
                    try {
                        pc = (Column) m_mainColumnModel.getColumn(columnIndex);
                        return pc.getCellAt(rowIndex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnModelIndex) {
                // An empty cell is editable only in a non-sample column with a non-empty header,
                // and only on a row where some sample column already holds a SampleCell. A model
                // index with no main column is never editable.
                Column c = m_mainColumnModel.getColumnByModelIndex(columnModelIndex);
                if (c != null) {
                    Cell cell = c.getCellAt(rowIndex);
                    if (cell != null) {
                        return cell.isEditable();
                    } else {
                        if (c instanceof SampleColumn) {
                            return false;
                        }
                        if (c.isHeaderEmpty()) {
                            return false;
                        }
                        List sampleColumns = getSampleColumns();
                        for (int sc = 0; sc < sampleColumns.size(); sc++) {
                            Column column = (Column) sampleColumns.get(sc);
                            if (column.getCellAt(rowIndex) instanceof SampleCell) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            }

            @Override
            public void setValueAt(Object aValue, int rowIndex, int columnModelIndex) {
                // columnModelIndex must name a column in the main model. aValue must be non-null
                // when the cell already exists, since the new text is aValue.toString().
                Column c = m_mainColumnModel.getColumnByModelIndex(columnModelIndex);
                // A DefaultColumn always gets a fresh DefaultCell that replaces whatever was at
                // the row; other columns edit an existing cell in place.
                if (!(c instanceof DefaultColumn)) {
                    Cell cell = c.getCellAt(rowIndex);
                    if (cell != null) {
                        cell.setText(aValue.toString());
                    } else {
                        // A Cell passed as the value is stored as it is. Anything else becomes a
                        // new cell made by the column, seeded from the parent column's cell on the
                        // same row when there is a parent.
                        if (aValue instanceof Cell) {
                            cell = (Cell) aValue;
                        } else {
                            Column parent = c.getParentColumn();
                            if (parent != null) {
                                Cell parentCell = parent.getCellAt(rowIndex);
                                cell = c.createNewCell(parentCell, aValue);
                            } else {
                                cell = c.createNewCell(null, aValue);
                            }
                        }
                        c.setCellAt(cell, rowIndex);
                    }
                } else {
                    DefaultCell cell = new DefaultCell(aValue);
                    c.setCellAt(cell, rowIndex);
                }

            }
        };
    }

    /**
     * Removes all necessary references so that this model can be garbage-collected.
     */
    public void destroy() {
    	// After this call the model must not be used: the listener list and the main column model
    	// are null, so fire methods and column lookups throw.
    	tableModelListeners = null;
    	m_mainColumnModel = null;
    	m_tableModel= null;
    	m_footnotes= null;
    	plWorksheet = null;
    }

    /**
     * Constructor that loads the data for the model based on the data contained in the specified
     * {@link org.dom4j.Element} instance.
     * @param columns the columns--as a list of nodes--that will populate this model
     * @param plWorksheet the worksheet that owns this model.
     */
    public DataModel(Element columns, PLWorksheet plWorksheet) {
        this();

        this.plWorksheet = plWorksheet;
        int longestColumn = m_rowCount;
        Iterator columnIterator = columns.elementIterator("column");
        // In QSAR worksheets every column except the first one read gets a selection checkbox;
        // that first column becomes the sample column in addColumn.
        boolean addColumnSelectionCheckbox = plWorksheet.getSubType() == ProjectLeaderDocument.SubType.QSAR;
        while (columnIterator.hasNext()) {
            Element currentElem = (Element) columnIterator.next();
            String projectPath = plWorksheet.getProjectWindow().getProjectPath(); // null while untitled
            File projectFolder = projectPath != null ? new File(projectPath).getParentFile() : null;
            String previousPath = plWorksheet.getProjectWindow().getPreviousProjectPath();
            File prevProjectFolder = (previousPath != null) ? new File(previousPath).getParentFile() : null;
            boolean addCheckbox = addColumnSelectionCheckbox && m_mainColumnModel.getColumnCount() > 0;
            Column newCol = ColumnFactory.createColumn(currentElem, prevProjectFolder, projectFolder,
                    addCheckbox);
            // A null from the factory is skipped, and its model index then resolves to no column
            // in the parent pass below.
            if (newCol != null) {

                if (newCol.getSize() > longestColumn) {
                    longestColumn = newCol.getSize();
                }
                addColumn(newCol);
                if (newCol instanceof QSARColumn) {
                    QSARColumn qsarColumn = (QSARColumn) newCol;
                    int qsarModel = qsarColumn.getModelNumber();
                    if (qsarModel > m_qsarModelNumber) {
                        m_qsarModelNumber = qsarModel;
                    }
                }
            }
        }

        // addColumn has already raised m_rowCount to the longest column, so this condition holds
        // and one empty row is left after the data. A longest column of 60 cells gives 61 rows;
        // data no longer than 46 gives 47.
        if (longestColumn >= m_rowCount) {
            setRowCount(longestColumn + 1);
        }

        // now let us set all of the parents:

        columnIterator = columns.elementIterator("column");
        while (columnIterator.hasNext()) {
            Element currentElem = (Element) columnIterator.next();
            int modelIndex = Integer.parseInt(currentElem.attributeValue("modelIndex"));
            boolean isRoot = Boolean.valueOf(currentElem.attributeValue("isRoot"));
            Column child = getColumnByModelIndex(modelIndex);
            if (child != null) {
                child.setDataModel(this);
                if (!isRoot) {
                    // getColumnName is AbstractTableModel's spreadsheet naming, so model index 0
                    // gives "A" and 27 gives "AB".
                    child.setHeaderValue(m_tableModel.getColumnName(modelIndex));
                    int parentIndex = Integer.parseInt(currentElem.attributeValue("parentIndex"));
                    // A parentIndex that names no main column hands null to the child as its
                    // parent.
                    Column parent = m_mainColumnModel.getColumnByModelIndex(parentIndex);
                    child.setParentColumnId(parent);
                }
            }
        }

        //Now, make sure that there is the default number of columns present
        int colCount = m_mainColumnModel.getColumnCount();
        for (int i = colCount; i < 52; i++) {
            addColumn(new DefaultColumn(this, getNextModelIndex(), addColumnSelectionCheckbox));
        }

    }

    /**
     * Adds a {@link TableModelListener} to this model.
     * @param listener the listener that will be added to this model.
     */
    public void addTableModelListener(TableModelListener listener) {
        if (!tableModelListeners.contains(listener)) {
            tableModelListeners.add(listener);
        }
    }

    /**
     * Removes a {@link TableModelListener} from this model.
     * @param listener the listener to remove from this model.
     */
    public void removeTableModelListener(TableModelListener listener) {
        tableModelListeners.remove(listener);
    }

    /**
     * Registers the {@link ColumnListener} to this model. The
     * {@link ColumnListener} will be notified of modifications to the columns
     * within this model structure.
     * @param listener the listener that will be added to this model.
     */
    public void addColumnListener(ColumnListener listener) {
        // Also attaches the listener to every existing column; addColumn attaches it to columns
        // added later, and removeColumn detaches it. Duplicate registrations are ignored.
        if (!columnListeners.contains(listener)) {
            columnListeners.add(listener);
            Enumeration<TableColumn> columnEnum = getAllColumns();
            while (columnEnum.hasMoreElements()) {
                ((Column) columnEnum.nextElement()).addColumnListener(listener);
            }
        }
    }

    /**
     * Removes {@link ColumnListener} It will no longer receive notifications
     * of modifications.
     * @param listener the listener to remove from this model.
     */
    public void removeColumnListener(ColumnListener listener) {
        columnListeners.remove(listener);
        Enumeration<TableColumn> columnEnum = getAllColumns();
        while (columnEnum.hasMoreElements()) {
            ((Column) columnEnum.nextElement()).removeColumnListener(listener);
        }
    }

    /**
     * Adds a row to this model.
     */
    public void addRow() {
        // Every column is resized to m_rowCount so all columns keep the same length. The insert
        // event covers only the new last row.
        m_rowCount++;
        Enumeration<TableColumn> cols = getAllColumns();
        while(cols.hasMoreElements()){
            Column c = (Column)cols.nextElement();
            c.setSize(m_rowCount);
        }
        fireTableChanged(new TableModelEvent(getTableModel(), m_rowCount - 1, m_rowCount - 1, TableModelEvent.ALL_COLUMNS,
                TableModelEvent.INSERT));
    }

    /**
     * Adds the specified number of rows to the table model.
     * @param count the number of rows to add to this model.
     */
    public void addRows(int count){
        m_rowCount+=count;
        Enumeration<TableColumn> cols = getAllColumns();
        while(cols.hasMoreElements()){
            Column c = (Column)cols.nextElement();
            c.setSize(m_rowCount);
        }
        // The event spans the new rows: from 46 rows, addRows(3) reports rows 46 to 48.
        fireTableChanged(new TableModelEvent(getTableModel(), m_rowCount - count, m_rowCount - 1, TableModelEvent.ALL_COLUMNS,
                TableModelEvent.INSERT));
    }

    /**
     * Reorders the rows according to the specified sorted TreeMap instance that
     * associates each cell with its original row index; the iteration order of
     * the map gives the new order of the rows.
     * @param treeMap the sorted map that specifies the new order of the rows.
     */
    public void reorderRows(TreeMap<Cell, Integer> treeMap){
        // The map values in key order give the new row order. A TreeMap keeps one entry per
        // distinct key under its ordering, so cells that compare equal collapse and the list comes
        // out shorter than the row count.
        ArrayList<Integer> sortOrder = new ArrayList<Integer>();

        Iterator it = treeMap.values().iterator();
        while(it.hasNext()){
            Integer oldRowIndex = (Integer) it.next();
            sortOrder.add(oldRowIndex);
        }

        Enumeration<TableColumn> cols = m_mainColumnModel.getColumns();
        while(cols.hasMoreElements()){
            Column c = (Column)cols.nextElement();
            c.reorderRows(sortOrder);
        }

        // Sample columns get the same order so their rows stay aligned with the main columns. No
        // table event is fired here.
        cols = m_sampleColumnModel.getColumns();
        while(cols.hasMoreElements()){
            Column c = (Column)cols.nextElement();
            c.reorderRows(sortOrder);
        }

    }

    /**
     * Sets the number of rows.
     * @param rowCount the new row count
     */
    public void setRowCount(int rowCount) {
        // Shrinking also resizes every column but fires no event; only growth is announced, so
        // going from 46 to 50 reports rows 46 to 49.
        int addedCount = rowCount - m_rowCount;
        m_rowCount = rowCount;
        Enumeration<TableColumn> cols = getAllColumns();
        while(cols.hasMoreElements()){
            Column c = (Column)cols.nextElement();
            c.setSize(m_rowCount);
        }
        if (addedCount > 0) {
            int firstRow = m_rowCount - addedCount;
            int lastRow = m_rowCount - 1;
            fireTableChanged(new TableModelEvent(getTableModel(), firstRow, lastRow, TableModelEvent.ALL_COLUMNS,
                    TableModelEvent.INSERT));
        }
    }

    /**
     * Fires {@link TableModelEvent} to all listeners.
     * @param e the event to send.
     */
    public void fireTableChanged(TableModelEvent e) {

        // Listeners must not add or remove table model listeners from inside tableChanged. The
        // list is iterated directly, so doing that throws ConcurrentModificationException.
        Iterator<TableModelListener> listenerIterator = tableModelListeners.iterator();
        while (listenerIterator.hasNext()) {
            TableModelListener tableModelListener = listenerIterator.next();
            tableModelListener.tableChanged(e);
        }
    }

    /**
     * Updates the row heights of all listening worksheets immediately.
     * @param rowHeight the height of each row
     */
    public void fireSetRowHeights(int rowHeight) {
        Iterator listenerIterator = tableModelListeners.iterator();
        while (listenerIterator.hasNext()) {
            TableModelListener tableModelListener = (TableModelListener) listenerIterator.next();
            // Only worksheet listeners receive the new height; other listeners are skipped.
            if (tableModelListener instanceof PLWorksheet) {
                ((PLWorksheet) tableModelListener).setRowHeights(rowHeight);
            }
        }
    }

    /**
     * Fires a generic update event to all listeners.
     */
    public void fireTableChanged() {
        Iterator<TableModelListener> listenerIterator = tableModelListeners.iterator();
        while (listenerIterator.hasNext()) {
            TableModelListener tml = listenerIterator.next();
            // A source-only TableModelEvent tells listeners that any row data may have changed.
            tml.tableChanged(new TableModelEvent(m_tableModel));
        }
    }

    /** Fires a cell changed event.
     * If the values of the "experimental value" or "lit value" for any children
     * change as a result of this cell's update, we need to add the
     * Source Data Changed footnote to the children's values (this even happens
     * when the cell defines the value for "Results Source" = "User Input"
     * ADDITIONALLY, if the parent cell is associated with the SOURCE_CHANGED
     * footnote, we must remove the footnote from this cell
     * and the child cells
     * @param row the row number in which the update occurred
     * @param columnModelIndex the index of the column in which the update happened (note that
     * this index is the model index--NOT the view index--of the column)
     * @param processChildCells if true, causes the child cells to receive update and so forth
     * @param spreadsheetModified if true, will fire a cell changed event
     * */
    public void fireCellChanged(int row, int columnModelIndex, boolean processChildCells, boolean spreadsheetModified) {
        Column thisColumn = getColumnByModelIndex(columnModelIndex);
        if (thisColumn == null) {
            return;
        }
        // The footnote is only looked up here; getOrMakeFootnote below creates it only when a
        // child cell actually needs it.
        Footnote sourceChangedWarning = getFootnote(Footnote.CommonFootnotes.SOURCE_CHANGED);
        Cell changedCell = thisColumn.getCellAt(row);
        // The edited cell loses its own source-changed footnote whether or not children are
        // processed.
        if (changedCell != null && changedCell.getFootnote() != null && sourceChangedWarning != null
                && changedCell.getFootnote().equals(sourceChangedWarning)) {
            sourceChangedWarning.removeCell(changedCell);
            changedCell.setFootnote(null);

        }
        boolean footnoteChanged = false;
        // Only direct children are visited, matched by identity of getParentColumn() and only in
        // the main column model. Grandchildren change only if the caller also fires for the child
        // cells.
        if (processChildCells) {
            for (int i = 0; i < m_mainColumnModel.getColumnCount(); i++) {
                Column otherColumn = ((Column) m_mainColumnModel.getColumn(i));
                if (otherColumn.getParentColumn() == thisColumn) {
                    Cell childCell = otherColumn.getCellAt(row);
                    if (childCell != null) {
                        boolean visibleContent = childCell.getText() != null && childCell.getText().trim().length() > 0;
                        // evaluation status 3 or 0: the cell holds a result value
                        boolean resultStatus = childCell.getEvaluationStatus() == Cell.FINISHED
                                || childCell.getEvaluationStatus() == Cell.NOT_EVALUATING;
                        boolean sourceChangedFootnote = childCell.getFootnote() != null && childCell.getFootnote().equals(sourceChangedWarning);
                        // A child with visible text and a result status of 3 or 0 gains the
                        // warning, and one that lacks either loses it; a child already in the
                        // right state is left alone. Setting the warning replaces any other
                        // footnote on the child cell.
                        if (visibleContent && resultStatus && !sourceChangedFootnote) {
                            if (sourceChangedWarning == null) {
                                sourceChangedWarning = getOrMakeFootnote(Footnote.CommonFootnotes.SOURCE_CHANGED);
                            }
                            sourceChangedWarning.addCell(childCell);
                            childCell.setFootnote(sourceChangedWarning);
                        } else if ((!visibleContent || !resultStatus) && sourceChangedFootnote) {
                            sourceChangedWarning.removeCell(childCell);
                            childCell.setFootnote(null);
                        }
                        // This is set for every existing child cell, even unchanged ones, so any
                        // child cell raises the event to CELL_CHANGED_EVENT_TYPE.
                        footnoteChanged = true;
                    }
                }
            }
        }
        Iterator<TableModelListener> listenerIterator = tableModelListeners.iterator();
        // CELL_CHANGED_SS_NOT_MODIFIED_EVENT_TYPE goes out only when the caller reports the sheet
        // unmodified and no child cell was seen.
        int eventType = (spreadsheetModified || footnoteChanged) ? CELL_CHANGED_EVENT_TYPE
                : CELL_CHANGED_SS_NOT_MODIFIED_EVENT_TYPE;
        while (listenerIterator.hasNext()) {
            TableModelListener tml = listenerIterator.next();

            // The event carries the table view column, not the model index.
            tml.tableChanged(new TableModelEvent(m_tableModel, row, row, convertModelIndexToTableViewIndex(columnModelIndex), eventType));
        }
    }

    /**
     * rows is treated as an ascending range: only its first and last entries become the event
     * bounds, so {2, 9, 5} reports rows 2 to 5. A null or empty array reports row 0. column is a
     * model index.
     */
    public void fireCellsChanged(int[] rows, int column) {
        Iterator<TableModelListener> listenerIterator = tableModelListeners.iterator();
        while (listenerIterator.hasNext()) {
            TableModelListener tml = listenerIterator.next();
            if (rows != null && rows.length > 0)
                tml.tableChanged(new TableModelEvent(m_tableModel, rows[0], rows[rows.length - 1],
                        convertModelIndexToTableViewIndex(column), CELL_CHANGED_EVENT_TYPE));
            else
                tml.tableChanged(new TableModelEvent(m_tableModel, 0, 0, convertModelIndexToTableViewIndex(column),
                        CELL_CHANGED_EVENT_TYPE));
        }
    }

    /**
     * Fires a chemical sample insert event.
     */
    public void fireChemicalSampleInserted(int row, int column) {
        for (TableModelListener tml : tableModelListeners) {
            tml.tableChanged(new TableModelEvent(m_tableModel, row, row, convertModelIndexToTableViewIndex(column),
                    SAMPLE_INSERTED_EVENT_TYPE));
        }
    }

    /**
     * @return tableColumnModel for the JTable view.
     */
    public TableColumnModel getColumnModel() {
        return m_mainColumnModel;
    }

    /**
     * @return tableColumnModel for the chemical sample JTable.
     */
    public TableColumnModel getSampleColumnModel() {
        return m_sampleColumnModel;
    }

    /**
     * @return TableModel tableModel for this datamodel.
     */
    public TableModel getTableModel() {
        return m_tableModel;
    }

    /**
     * Replaces an old column with a new column.
     * @param old the old column
     * @param newCol the new column
     */
    public void replaceColumn(Column old, Column newCol) {
        // newCol must already belong to a data model; if that model has more rows, this one grows
        // to match.
        int newRowCount = newCol.getDataModel().getRowCount();
        if (newRowCount > m_rowCount) {
            setRowCount(newRowCount);
        }
        newCol.setSize(m_rowCount);
        // Read before the removal, while old still resolves to a view position.
        int location = convertModelIndexToTableViewIndex(old.getModelIndex());
        removeColumn(old);
        addColumn(newCol);
        // addColumn appends at the end, so the new column takes over old's model index and is then
        // moved back to old's position. m_columnCount ends unchanged.
        newCol.setModelIndex(old.getModelIndex());
        int oldLoc = convertModelIndexToTableViewIndex(newCol.getModelIndex());
        m_mainColumnModel.moveColumn(oldLoc, location);
    }

    /**
     * Inserts a {@link Column} at the specified view index.
     * @param col the column to insert.
     * @param viewIndex the view index
     */
    public void insertColumn(Column col, int viewIndex) {
        col.setSize(m_rowCount);
        addColumn(col);
        int oldViewLoc = convertModelIndexToTableViewIndex(col.getModelIndex());
        // viewIndex is one higher than the target position in the main column model: 3 places the
        // column at main position 2.
        m_mainColumnModel.moveColumn(oldViewLoc, viewIndex-1);
    }

    /**
     * Inserts an empty {@link DefaultColumn} just before the specified {@link Column} instance.
     * @param col the column for which the new {@link DefaultColumn} will be inserted.
     * @return the newly inserted {@link DefaultColumn} instance.
     */
    public Column insertEmptyColumnBefore(Column col) {
        // plWorksheet must be set. The new column takes col's position, pushing col one place to
        // the right.
        int viewLocation = convertModelIndexToTableViewIndex(col.getModelIndex());
        int modelIndex = getNextModelIndex();
        boolean addColumnSelectionCheckbox = plWorksheet.getSubType() == ProjectLeaderDocument.SubType.QSAR;
        Column newCol = new DefaultColumn(this, modelIndex, addColumnSelectionCheckbox);
        newCol.setSize(m_rowCount);
        addColumn(newCol);
        int oldLoc = convertModelIndexToTableViewIndex(newCol.getModelIndex());
        m_mainColumnModel.moveColumn(oldLoc, viewLocation);
        return newCol;
    }

    /**
     * Retrieves a list of all columns that depend on the column.
     * @param col the column whose dependents will be retrieved.
     * @return the list of columns
     */
    public List getDependentColumns(Column col){
        Enumeration cols = m_mainColumnModel.getColumns();
        List dependents = new ArrayList();
        while(cols.hasMoreElements()){
            Column column = (Column)cols.nextElement();
            if(column!=col){
                if(column.dependsOn(col)){
                    dependents.add(column);
                }
            }
        }
        return dependents;
    }

    /**
     * Removes the specified column.
     * @param col the column to remove.
     */
    public void removeColumn(Column col) {
        // Only one of the two models holds col; DefaultTableColumnModel ignores removal of a
        // column it does not hold.
        m_mainColumnModel.removeColumn(col);
        m_sampleColumnModel.removeColumn(col);
        // Footnotes lose the column's header cell and every cell of the column, but stay in the
        // list even when left empty; footnotesToElement skips empty ones.
        for (int j = 0; j < m_footnotes.size(); j++) {
            Footnote footnote = m_footnotes.get(j);
            footnote.removeCell((Cell) col.getHeaderRenderer());
            List cells = footnote.getCells();
            // Walks backward so that removing an entry does not skip the one after it.
            for (int i = cells.size() - 1; i > -1; i--) {
                Cell cell = (Cell) cells.get(i);
                if (cell.getColumn().equals(col)) {
                    footnote.removeCell(cell);
                }
            }
        }
        // Listeners are told first and detached afterward, so they still receive the removal.
        for (ColumnListener listener : columnListeners) {
            listener.columnRemoved(col);
        }
        for (ColumnListener listener : columnListeners) {
            col.removeColumnListener(listener);
        }
        col = null;
        m_columnCount--;
    }
     /**
     * Adds a column to this model.
     * @param col the column to add to this model.
     */
    public void addColumn(Column col) {
           // While the sample column model is empty, the next column added becomes the sample
           // column and every later one goes to the main model. So the first column read from a
           // document lands in the sample model, and so does a column added right after the sample
           // column was removed.
           if(m_sampleColumnModel.getColumnCount()==0){
               m_sampleColumnModel.addColumn(col);
           }else{
           m_mainColumnModel.addColumn(col);
           }
        // m_columnCount starts at 52 in the constructor and changes only here and in removeColumn,
        // so it can differ from getColumnCount(), which counts the columns actually held. The
        // table model reports m_columnCount.
        m_columnCount++;
        int numRows = col.getSize();
        // Growing the row count here fires no event and does not resize the other columns;
        // setRowCount does both.
        if (numRows> m_rowCount) {
            m_rowCount = numRows;
        }
        for (ColumnListener listener : columnListeners) {
            col.addColumnListener(listener);
        }
    }

    /**
     * Retrieves the list of {@link PartColumn} instances associated with the specified
     * part name.
     * @param partID the name of the part associated with the {@link PartColumn} instances
     * @return the list of {@link PartColumn} instances associated with this part name
     */
    public ArrayList<PartColumn> getPartColumns(String partID) {
        ArrayList<PartColumn> partCols = new ArrayList<PartColumn>();
        Enumeration<TableColumn> cols = m_mainColumnModel.getColumns();
        while (cols.hasMoreElements()) {
            Column c = (Column) cols.nextElement();
            if (c instanceof PartColumn) {
                String part = ((PartColumn) c).getPartId();
                // partID must be non-null. Matching ignores case and covers only the main column
                // model.
                if (partID.equalsIgnoreCase(part)) {
                    partCols.add((PartColumn) c);
                }
            }
        }
        return partCols;
    }

    public ArrayList getPropertyColumnsWithName(String propertyName) {
        ArrayList propertyCols = new ArrayList();
        // A null name gives an empty list.
        if (propertyName != null) {
            Enumeration cols = m_mainColumnModel.getColumns();
            while (cols.hasMoreElements()) {
                Column c = (Column) cols.nextElement();
                if (c instanceof PropertyColumn) {
                    String property = ((PropertyColumn) c).getPropertyName();
                    if (propertyName.equalsIgnoreCase(property)) {
                        propertyCols.add(c);
                    }
                }
            }
        }
        return propertyCols;
    }

    /**
     * Retrieves the list of root sample columns in this datamodel.
     * @return the list of "root" sample columns.
     */
    public ArrayList<Column> getRootSampleColumns() {
        ArrayList<Column> list = new ArrayList<Column>();
        Enumeration<TableColumn> cols = m_sampleColumnModel.getColumns();
        while (cols.hasMoreElements()) {
            Column c = (Column) cols.nextElement();
            if (c.isRootSampleColumn()) {
                list.add(c);
            }
        }
        // Sample model columns come first in the result.
        Enumeration<TableColumn> cols1 = m_mainColumnModel.getColumns();
        while (cols1.hasMoreElements()) {
            Column c = (Column) cols1.nextElement();
            if (c.isRootSampleColumn()) {
                list.add(c);
            }
        }

        return list;
    }

    /**
     * Retrieves the list of ALL {@link PartColumn} instances associated with this datamodel.
     * @return the list of all {@link PartColumn} instances.
     */
    public ArrayList<PartColumn> getPartColumns() {
        Enumeration<TableColumn> cols = m_mainColumnModel.getColumns();
        ArrayList<PartColumn> list = new ArrayList<PartColumn>();
        while (cols.hasMoreElements()) {
            Column c = (Column) cols.nextElement();
            if (c instanceof PartColumn) {
                list.add((PartColumn) c);
            }
        }
        return list;
    }

    /**
     * @return the number of rows in this model.
     */
    public int getRowCount() {
        return m_rowCount;
    }

    /**
     * @return the highest last row with data over all main columns, or 0 if there is none.
     */
    public int lastRowWithData() {
        int lastRowWithData = 0;
        Enumeration<TableColumn> cols = m_mainColumnModel.getColumns();
        while (cols.hasMoreElements()) {
            Column column = (Column) cols.nextElement();
            int lastRow = column.getLastRowWithData();
            if (lastRow > lastRowWithData) {
                lastRowWithData = lastRow;
            }
        }
        return lastRowWithData;
    }

    /**
     * Inserts a row in the table model at the specified index.
     * @param row index of the row where a row will be inserted
     */
    public void insertRow(int row) {
        // Sample columns shift as well, keeping every row aligned across both models. The row
        // index is passed on to the columns as it is.
        m_rowCount++;
        Enumeration<TableColumn> cols = m_sampleColumnModel.getColumns();
        while (cols.hasMoreElements()) {
            Column column = (Column) cols.nextElement();
            column.insertCellAt(row);
        }
        cols = m_mainColumnModel.getColumns();
        while (cols.hasMoreElements()) {
            Column column = (Column) cols.nextElement();
            column.insertCellAt(row);
        }
        fireTableChanged(new TableModelEvent(getTableModel(), row, row, TableModelEvent.ALL_COLUMNS,
                TableModelEvent.INSERT));
    }

    /**
     * Deletes a row from the table model.
     * @param row index of the row to be deleted from the table model.
     */
    public void deleteRow(int row) {
        m_rowCount--;
        Enumeration<TableColumn> cols = m_sampleColumnModel.getColumns();
        while (cols.hasMoreElements()) {
            Column column = (Column) cols.nextElement();
            column.deleteCellAt(row);
        }
        cols = m_mainColumnModel.getColumns();
        while (cols.hasMoreElements()) {
            Column column = (Column) cols.nextElement();
            column.deleteCellAt(row);
        }
        fireTableChanged(new TableModelEvent(getTableModel(), row, row, TableModelEvent.ALL_COLUMNS,
                TableModelEvent.DELETE));
    }

    /**
     * @return {@link org.dom4j.Element} containing footnotes for this table model.
     */
    public Element footnotesToElement() {
        Element fn = DocumentHelper.createElement("footnotes");
        for (int i = 0; i < m_footnotes.size(); i++) {
            Footnote footnote = m_footnotes.get(i);
            // Footnotes without cells are not written.
            if (footnote.getCells().size() > 0) {
                fn.add(footnote.toElement());
            }
        }
        return fn;
    }

    /**
     * Retrieves all of the columns for this datamodel.
     * @return all of the table columns for this datamodel
     */
    public Enumeration<TableColumn> getAllColumns(){
        // A snapshot in a Vector, sample columns first; changing the models during the enumeration
        // does not affect it.
        Vector<TableColumn> columns = new Vector<TableColumn>();
        for (int colIdx = 0; colIdx < m_sampleColumnModel.getColumnCount(); colIdx++) {
            columns.add(m_sampleColumnModel.getColumn(colIdx));
        }
        for (int colIdx = 0; colIdx < m_mainColumnModel.getColumnCount(); colIdx++) {
            columns.add(m_mainColumnModel.getColumn(colIdx));
        }
        return columns.elements();
    }

    /**
     * @return a newly allocated list of all sample columns for this datamodel
     */
    public List<Column> getSampleColumns() {
        List<Column> result = new ArrayList<Column>();
        Enumeration<TableColumn> columns = getAllColumns();
        while (columns.hasMoreElements()) {
            Column column = (Column) columns.nextElement();
            // Columns are selected by type from both models, so the result can differ from the
            // contents of the sample column model.
            if (column instanceof SampleColumn) {
                result.add(column);
            }
        }
        return result;
    }

    /**
     * @return the list of numeric columns for this datamodel.
     */
    public ArrayList<Column> getNumericColumns() {
        ArrayList<Column> result = new ArrayList<Column>();
        Enumeration<TableColumn> columns = getAllColumns();
        while (columns.hasMoreElements()) {
            Column column = (Column) columns.nextElement();
            if (column.isNumeric()) {
                result.add(column);
            }
        }
        return result;
    }

    /**
     * Converts a model index to a view index. This is necessary since the first
     * column is associated with the sample column model, while the rest are
     * associated with the main column model.
     * @param modelColumnIndex index of a column in the model
     * @return positive column tableview index or index -1 if an invalid model column
     * index is specified
     * */
    public int convertModelIndexToTableViewIndex(int modelColumnIndex) {
        return convertModelIndexToView(modelColumnIndex, 0);
    }

    /**
     * The spreadsheet view is a little different...the first column cannot be a sample column, it is just present for row numbers
     * @param modelColumnIndex
     * @return the index to the column wrapper
     */
    public int convertModelIndexToSpreadsheetViewIndex(int modelColumnIndex) {
        return convertModelIndexToView(modelColumnIndex, COLUMN_SHIFT);
    }

    /**
     * Negative indices come back unchanged. Sample columns take positions from 0 and main columns
     * from mainColumnViewShift. With shift 0 the sample column and the first main column both map
     * to 0; with shift 1, main position 2 maps to 3. An unknown index gives -1.
     */
    public int convertModelIndexToView(int modelColumnIndex, int mainColumnViewShift) {
    	if(modelColumnIndex<0){
    		return modelColumnIndex;
    	}
        for (int column = 0; column < m_sampleColumnModel.getColumnCount(); column++) {
            if (((Column) m_sampleColumnModel.getColumn(column)).getModelIndex() == modelColumnIndex) {
                return column;
            }
        }
        for (int column = 0; column < m_mainColumnModel.getColumnCount(); column++) {
            if (((Column) m_mainColumnModel.getColumn(column)).getModelIndex() == modelColumnIndex) {
                return column + mainColumnViewShift; // all the sample columns are first
            }
        }
        return -1;
    }

    /**
     * Retrieves the next available model index (1 more than the highest).
     * @return the next available model index
     */
    public int getNextModelIndex() {
        // With columns at model indices 0, 3 and 7 this returns 8. Gaps left by removed columns
        // are not reused. With no columns in either model the result is -Integer.MAX_VALUE + 1.
        int largest = -Integer.MAX_VALUE;
        for (int i = 0; i < m_sampleColumnModel.getColumnCount(); i++) {
            if (((Column) m_sampleColumnModel.getColumn(i)).getModelIndex() > largest) {
                largest = ((Column) m_sampleColumnModel.getColumn(i)).getModelIndex();
            }
        }
        for (int i = 0; i < m_mainColumnModel.getColumnCount(); i++) {
            if (((Column) m_mainColumnModel.getColumn(i)).getModelIndex() > largest) {
                largest = ((Column) m_mainColumnModel.getColumn(i)).getModelIndex();
            }
        }
        return largest + 1;
    }

    /**
     * @return the number of columns
     */
    public int getColumnCount() {
        return (m_sampleColumnModel.getColumnCount() + m_mainColumnModel.getColumnCount());
    }

    /**
     * Retrieves a column of arbitrary type at the specified model index.
     * @param modelIndex the index of the column to retrieve
     * @return the column for the specified index
     */
    public Column getColumnByModelIndex(int modelIndex) {
        for (int i = 0; i < m_sampleColumnModel.getColumnCount(); i++) {
            if (((Column) m_sampleColumnModel.getColumn(i)).getModelIndex() == modelIndex) {
                return (Column) m_sampleColumnModel.getColumn(i);
            }
        }
        for (int i = 0; i < m_mainColumnModel.getColumnCount(); i++) {
            if (((Column) m_mainColumnModel.getColumn(i)).getModelIndex() == modelIndex) {
                return (Column) m_mainColumnModel.getColumn(i);
            }
        }
        return null;
    }

    /**
     * Retrieves a column at the specified view index.
     * @param columnIndex the view index of the column to retrieve, counting the sample columns first.
     * @return the column at the specified view index.
     */
    public Column getColumn(int columnIndex) {
        // Combined index: with one sample column, 0 is the sample column and 1 is main position 0.
        if (columnIndex < m_sampleColumnModel.getColumnCount()) {
            return (Column) m_sampleColumnModel.getColumn(columnIndex);
        }
        return (Column) m_mainColumnModel.getColumn(columnIndex - m_sampleColumnModel.getColumnCount());
    }

    /**
     * @param aColumn the column whose identifier will be retrieved
     * @return the identifier associated with the specified column
     */
    public String getColumnIdentifier(Column aColumn) {
        String result = "";
        if (aColumn != null) {
            // Uses the spreadsheet index, so with one sample column that column is named "A" and
            // the first main column "B". A null column gives "".
            int viewIndex = convertModelIndexToSpreadsheetViewIndex(aColumn.getModelIndex());
            result = getTableModel().getColumnName(viewIndex);
        }
        return result;
    }

    /**
     * This method makes a copy of all of the columns, the sample columns first,
     * followed by the main column model columns.
     * @return the newly allocated list of columns.
     */
    public Column[] copyAllColumns() {
        int sampleColumnCount = m_sampleColumnModel.getColumnCount();
        int mainColumnCount = m_mainColumnModel.getColumnCount();
        Column[] result = new Column[sampleColumnCount + mainColumnCount];
        int index = 0;
        for (int i = 0; i < sampleColumnCount; i++) {
            Column c = (Column) m_sampleColumnModel.getColumn(i);
            result[index++] = c.copy(this);
        }
        for (int i = 0; i < mainColumnCount; i++) {
            Column c = (Column) m_mainColumnModel.getColumn(i);
            result[index++] = c.copy(this);
        }
        return result;
    }

    /**
     * @return an {@link org.dom4j.Document} instance representing this table model.
     */
    public Document toDocument() {
        m_log.debug("begin create document of datamodel");

        Element root = DocumentHelper.createElement("dataModel");

        // Footnotes are written ahead of the columns.
        root.add(footnotesToElement());
        root.add(columnsToElement());

        Document model = DocumentHelper.createDocument(root);
        m_log.debug("end create document of datamodel");
        return model;
    }

    /**
     * Retrieves a footnote in this model based on the specified text, if the
     * footnote is not found, an empty footnote will be created, appended to
     * this datamodel and then returned. This method should be used whenever
     * someone wishes to add a footnote to ASSIST. It is okay to assign a footnote
     * with no cells associated with it. It will not appear in the list of footnotes
     * for the sheet however.
     * @param common specifies the common footnote that should be added to
     * this model.
     * @return newly allocated footnote
     */
    public Footnote getOrMakeFootnote(Footnote.CommonFootnotes common) {
        return getOrMakeFootnote(common.getMessage());
    }

    /**
     * Retrieves a footnote in this model based on the specified text, if the
     * footnote is not found, an empty footnote will be created, appended to
     * this datamodel and then returned. This method should be used whenever
     * someone wishes to add a footnote to ASSIST. It is okay to assign a footnote
     * with no cells associated with it. It will not appear in the list of footnotes
     * for the sheet however.
     * @param text the text associated with a footnote index
     * @return newly allocated footnote
     */
    public Footnote getOrMakeFootnote(String text) {
        Footnote result = new Footnote(text);
        // The lookup relies on Footnote.equals against a temporary footnote built from the text. A
        // new footnote is added to the list even though it has no cells yet.
        int index = m_footnotes.indexOf(result);
        if (index < 0) {
            m_footnotes.add(result);
        } else {
            result = m_footnotes.get(index);
        }
        return result;
    }

    /**
     * Retrieves a footnote in this model based on the specified common footnote's
     * message. If the footnote is not found, <code>null</code> is returned.
     * This method should be used whenever
     * someone wishes both to look at the footnotes associated with a cell, or
     * to add a footnote to ASSIST. New footnotes should be created through a call
     * to the other <code>getOrMakeFootnote</code> method.
     * @param common specifies the common footnote
     * @return previously-allocated footnote or <code>null</code> if the footnote is not found
     */
    public Footnote getFootnote(Footnote.CommonFootnotes common) {
        return getFootnote(common.getMessage());
    }

    /**
     * Retrieves a footnote in this model based on the specified footnote text.
     * If the footnote is not found, <code>null</code> is returned.
     * This method should be used whenever
     * someone wishes both to look at the footnotes associated with a cell, or
     * to add a footnote to ASSIST. New footnotes should be created through a call
     * to the other <code>getOrMakeFootnote</code> method.
     * @param text the text string associated with the footnote that will be retrieved
     * @return previously-allocated footnote or <code>null</code> if the footnote is not found
     */
    public Footnote getFootnote(String text) {
        Footnote tmp = new Footnote(text);
        int index = m_footnotes.indexOf(tmp);
        if (index >= 0) {
            return m_footnotes.get(index);
        }
        return null;
    }

    /**
     * @return the list of footnotes associated with this table model
     */
    public List<Footnote> getFootnotes() {
        return m_footnotes;
    }

    /**
     * Loads the footnotes from an XML element into this footnotes datamodel object
     * @param element to load the footnotes from
     */
    public void loadFootnotes(Element element) {
        // Call this after the columns are loaded, since cells are resolved by column model index
        // and row. Each footnote element needs a cells child. A footnote whose cells all fail to
        // resolve is dropped.
        m_footnotes.clear();
        List footnoteElements = element.elements("footnote");
        for (int i = 0; i < footnoteElements.size(); i++) {
            Element footnote = (Element) footnoteElements.get(i);
            Element cellList = footnote.element("cells");
            List cells = cellList.elements("cell");
            if (cells.size() > 0) {
                Footnote currentFootnote = new Footnote(footnote.attributeValue("text"));
                boolean hasValidCells = false;
                for (int j = 0; j < cells.size(); j++) {
                    Element cell = (Element) cells.get(j);
                    int rowIndex = Integer.parseInt(cell.attributeValue("rowIndex"));
                    int modelIndex = Integer.parseInt(cell.attributeValue("columnModelIndex"));
                    Column column = getColumnByModelIndex(modelIndex);
                    if (column != null) {
                        Cell c = column.getCellAt(rowIndex);
                        if (c != null) {
                            c.setFootnote(currentFootnote);
                            hasValidCells = true;
                        }
                    }
                }
                if (hasValidCells) {
                    m_footnotes.add(currentFootnote);
                }
            }
        }
    }

    /**
     * @return a newly constructed Element from the columns in this datamodel.
     */
    public Element columnsToElement() {
        Element result = DocumentHelper.createElement("columns");

        /**
         * Columns after the last non default column are not written.
         * We will store this column & break when we have reached it below.
         */
        Enumeration<TableColumn> cols = getAllColumns();
        // If every column is a DefaultColumn this stays null, the break below never fires, and all
        // columns are written. DefaultColumns lying between other columns are still written.
        Column lastNonDefaultColumn = null;
        while (cols.hasMoreElements()) {
            Column column = (Column) cols.nextElement();
            if (column instanceof DefaultColumn) {
                continue;
            }
            lastNonDefaultColumn = column;
        }

        cols = getAllColumns();
        while (cols.hasMoreElements()) {
            Column column = (Column) cols.nextElement();
            if (column != null) {
                Element col = column.toElement();
                col.addAttribute("viewIndex", String.valueOf(column.getViewIndex()));
                result.add(col);
            }
            if (lastNonDefaultColumn == column) {
                break;
            }
        }
        return result;
    }


    /**
     * Column model that can look up its columns by model index.
     */
    public class CustomColumnModel extends DefaultTableColumnModel {
        private static final long serialVersionUID = -5647270136936071481L;

        /**
         * This method retrieves the column as specified by the modelColumnIndex, which
         * may differ from its view index.
         * @param modelColumnIndex the column index of the desired column.
         * @return the column or <code>null</code> if this model does not include a column with
         * the associated model index
         */
        public Column getColumnByModelIndex(int modelColumnIndex) {
            Column result = null;
            if (modelColumnIndex < 0) {
                return null;
            }
            for (int column = 0; column < super.getColumnCount(); column++) {
                if (((Column) super.getColumn(column)).getModelIndex() == modelColumnIndex) {
                    return (Column) super.getColumn(column);
                }
            }
            return result;
        }

        /**
         * Returns a new instance of this {@link CustomColumnModel} with copies of each of the
         * individual columns.
         * @param newModel the new model to associate with this column model copy.
         * @return a new {@link CustomColumnModel} instance with copied columns
         */
        public CustomColumnModel copy(DataModel newModel){
            CustomColumnModel copy = new CustomColumnModel();
            int colCount = getColumnCount();
            for(int i =0; i<colCount; i++){
                Column c = (Column)getColumn(i);
                Column newCopy = c.copy(newModel);
                newCopy.setDataModel(newModel);
                copy.addColumn(newCopy);
            }
            return copy;
        }

        /**
         * Counts the trailing "default" columns and, if there are any, returns a new {@link CustomColumnModel}
         * holding only the leading columns that remain after dropping that many from the end.
         * @return this {@link CustomColumnModel}, or a new trimmed instance.
         */
        public CustomColumnModel trimDefaultColumns(){
            CustomColumnModel result = this;
            int trailingCount = 0;
            int colCount = getColumnCount();
            for(int i = colCount-1;i>=0; --i){
                Column c = (Column)getColumn(i);
                if(c instanceof DefaultColumn){
                    ++trailingCount;
                } else {
                    break;
                }
            }
            if(trailingCount>0){
                int newSize = colCount - trailingCount;
                CustomColumnModel newColumnModel = new CustomColumnModel();
                for(int i =0; i<newSize; ++i){
                    Column c = (Column)getColumn(i);
                    newColumnModel.addColumn(c);
                }
                result = newColumnModel;
            }
            return result;
        }
    }

    /**
     * Trims the "default" columns of the main column model.
     * @return this data model
     */
    public DataModel trimDefaultColumns() {
        m_mainColumnModel = m_mainColumnModel.trimDefaultColumns();
        return this;
    }

    /**
     * Returns the PLWorksheet that contains this data model.
     * @return the PLWorksheet that contains this data model.
     */
    public PLWorksheet getPLWorksheet() {
        return plWorksheet;
    }

    public void setPLWorksheet(PLWorksheet plWorksheet) {
        this.plWorksheet = plWorksheet;
    }

    /**
     * Retrieves the next available footnote index.
     * @return next available footnote index
     */
    public String getNextFootnoteIndex() {
        // Labels run a to z for indices 0 to 25, then use two letters, then three. For example, 0
        // gives "a", 26 gives "aa", 27 gives "ab", 52 gives "ba", 675 gives "yz" and 676 gives
        // "aaa". The counter advances on every call, so each call uses up one label even if the
        // caller discards it.
        int use3Letters = 676;
        String superScriptString = "";
        if (footnoteIndex < 26) {
            superScriptString = String.valueOf((char) (('a') + footnoteIndex));
        } else if (footnoteIndex < use3Letters) {
            // The first letter is offset by one so that index 26 maps to "aa" rather than "ba".
            int firstLetter = (footnoteIndex / 26) - 1;
            int secondLetter = footnoteIndex % 26;
            superScriptString = String.valueOf((char) (('a') + firstLetter))
                    + String.valueOf((char) (('a') + secondLetter));
        } else {
            int firstLetter = (footnoteIndex / use3Letters) - 1;
            int secondLetter = ((footnoteIndex % use3Letters) / 26);
            int thirdLetter = (((footnoteIndex % use3Letters) % 26));
            superScriptString = String.valueOf((char) (('a') + firstLetter))
                    + String.valueOf((char) (('a') + secondLetter)) + String.valueOf((char) (('a') + thirdLetter));
        }
        footnoteIndex++;
        return superScriptString;
    }

    /**
     * This method retrieves a {@link ProcedureLibrary} based on the subsystem
     * argument. The procedure library will be stored in a HashMap keyed by
     * the subSystem passed in to this method.
     * @param subSystem: the subsystem constant defined in class
     * {@link ProcedureLibrary}
     * @return a copy of the procedure library specified by the subSystem id
     * requested.
     */
    public ProcedureLibrary getProcedureLibrary(Integer subSystem) {
        // One library per subsystem is fetched lazily and kept for the life of this model, and
        // later calls return the same instance. A null from getCopy is stored, so the next call
        // fetches again.
        if (procedureLibraries == null) {
            procedureLibraries = new HashMap<Integer, ProcedureLibrary>();
        }
        ProcedureLibrary library = procedureLibraries.get(subSystem);
        if (library == null) {
            library = ProcedureLibrary.getCopy(subSystem, false, null);
            procedureLibraries.put(subSystem, library);
        }

        return library;
    }

}
