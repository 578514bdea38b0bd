package com.welvitix.workspace.chemicalspreadsheet.workbook;

import com.commonplatform.dataio.CSVSMILESImporter;
import com.commonplatform.dataio.MDLWriter;
import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.RDKitToolkit;
import com.commonplatform.dataio.Project.ChemicalSpreadsheetItem;
import com.commonplatform.framework.mdi.MDIMainFrame;
import com.welvitix.CACheException;
import com.welvitix.CACheFileType;
import com.welvitix.ImportLog;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.dialog.CACheFileChooser;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ChemicalSampleReference;
import com.welvitix.chemicalsample.DataType;
import com.welvitix.chemicalsample.SamplePropertyHeader;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.chemicalspreadsheet.ChemicalSampleMicroscopeFrame;
import com.welvitix.workspace.chemicalspreadsheet.ChemicalSamplePool;
import com.welvitix.workspace.chemicalspreadsheet.PLTab;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderDocument;
import com.welvitix.workspace.chemicalspreadsheet.actions.WBUndoableEdit;
import com.welvitix.workspace.chemicalspreadsheet.dialog.PLProcedureBrowser;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.project.menus.PLWorkbookMenuBar;
import com.welvitix.workspace.chemicalspreadsheet.table.Cell;
import com.welvitix.workspace.chemicalspreadsheet.table.CellSelectionModel;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.table.ColumnDescriptor;
import com.welvitix.workspace.chemicalspreadsheet.table.ColumnFactory;
import com.welvitix.workspace.chemicalspreadsheet.table.DataModel;
import com.welvitix.workspace.chemicalspreadsheet.table.DataModel.ColumnView;
import com.welvitix.workspace.chemicalspreadsheet.table.DefaultCell;
import com.welvitix.workspace.chemicalspreadsheet.table.DefaultColumn;
import com.welvitix.workspace.chemicalspreadsheet.table.FormattingAttrs;
import com.welvitix.workspace.chemicalspreadsheet.table.HeaderRenderer;
import com.welvitix.workspace.chemicalspreadsheet.table.PLTable;
import com.welvitix.workspace.chemicalspreadsheet.table.PropertyColumn;
import com.welvitix.workspace.chemicalspreadsheet.table.QSARColumn;
import com.welvitix.workspace.chemicalspreadsheet.table.RootColumnProvider;
import com.welvitix.workspace.chemicalspreadsheet.table.SampleCell;
import com.welvitix.workspace.chemicalspreadsheet.table.SampleColumn;
import com.welvitix.workspace.chemicalspreadsheet.table.SortOptions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * A worksheet tab of a chemical spreadsheet (project window). The sheet is one {@link DataModel}
 * shown in two {@link PLTable} views that share its rows: the left view holds the sample column
 * (worksheet-wide column index 0), the right view the other columns (worksheet-wide index
 * 1...n). A row-number header, a footnote list and a {@link CellSelectionModel} (cells, whole
 * rows, whole columns, all by worksheet-wide index) complete it. The worksheet saves itself as a
 * PLTab element and its data model as a document for undo.
 */
public class PLWorksheet extends JPanel implements PLTab, TableModelListener, Printable {

	private static final long serialVersionUID = 1L;

	private static final Logger m_log = LogManager.getLogger(PLWorksheet.class);

	private static final int VERSION = 1;

	private static final int DEFAULT_ROW_HEIGHT = 25;

	private ProjectWindow m_projectWindow;

	private DataModel m_dataModel;

	private PLTable m_leftTable;

	private PLTable m_rightTable;

	private JTable m_rowHeader;

	private JScrollPane m_scrollPane;

	private JTextArea m_footnoteArea;

	private JScrollPane m_footnotePane;

	private CellSelectionModel m_selection = new CellSelectionModel();

	private boolean m_footnotesVisible = false;

	private boolean m_rowHeaderVisible = true;

	private boolean m_showGrid = true;

	private Color m_gridColor = Color.GRAY;

	/** Anchor of shift-click row selection in the row header. */
	private int m_rowAnchor = -1;

	/** Anchor of shift-click column selection in the column headers. */
	private int m_columnAnchor = -1;

	/**
	 * Creates a new, empty worksheet named after the number of worksheets of the project.
	 * @param projectWindow the project window holding the worksheet
	 */
	public PLWorksheet(ProjectWindow projectWindow) {
		m_projectWindow = projectWindow;
		setName(ResourceManager.getResource("WORKSHEET") + " " + projectWindow.getNumberOfTables());
		projectWindow.incrementNumberOfTables();
		DataModel dataModel = new DataModel();
		dataModel.setPLWorksheet(this);
		// the views make the sample column and the empty columns of a new sheet
		m_leftTable = new PLTable(Workspace.getInstance().getMainFrame(), this, dataModel, true, ColumnView.JUST_SAMPLES);
		m_rightTable = new PLTable(Workspace.getInstance().getMainFrame(), this, dataModel, true, ColumnView.REMAINING);
		// sizes the new columns to the rows of the sheet
		dataModel.setRowCount(dataModel.getRowCount());
		init(dataModel);
	}

	/**
	 * Reads a worksheet saved by {@link #toElement()}.
	 * @param projectWindow the project window holding the worksheet
	 * @param elem the PLTab element of the worksheet
	 */
	public PLWorksheet(ProjectWindow projectWindow, Element elem) {
		m_projectWindow = projectWindow;
		setName(elem.attributeValue("name"));
		projectWindow.incrementNumberOfTables();
		Element modelElement = elem.element("dataModel");
		Element columns = modelElement != null ? modelElement.element("columns") : elem.element("columns");
		DataModel dataModel = new DataModel(columns, this);
		Element footnotes = modelElement != null ? modelElement.element("footnotes") : elem.element("footnotes");
		if (footnotes != null) {
			dataModel.loadFootnotes(footnotes);
		}
		Element selection = elem.element("selection");
		if (selection != null) {
			m_selection = new CellSelectionModel(selection);
		}
		m_leftTable = new PLTable(Workspace.getInstance().getMainFrame(), this, dataModel, false, ColumnView.JUST_SAMPLES);
		m_rightTable = new PLTable(Workspace.getInstance().getMainFrame(), this, dataModel, false, ColumnView.REMAINING);
		m_footnotesVisible = Boolean.parseBoolean(elem.attributeValue("footnotesVisible", "false"));
		m_rowHeaderVisible = Boolean.parseBoolean(elem.attributeValue("rowHeaderVisible", "true"));
		m_showGrid = Boolean.parseBoolean(elem.attributeValue("showGrid", "true"));
		String grid = elem.attributeValue("gridColor");
		if (grid != null && !grid.equals(String.valueOf(Color.GRAY.getRGB()))) {
			m_gridColor = new Color(Integer.parseInt(grid), true);
		}
		init(dataModel);
		String height = elem.attributeValue("rowHeight");
		if (height != null) {
			setRowHeights(Integer.parseInt(height));
		}
	}

	private void init(DataModel dataModel) {
		setLayout(new BorderLayout());
		m_rowHeader = new JTable(new RowNumberModel());
		m_rowHeader.setFocusable(false);
		m_rowHeader.setRowSelectionAllowed(false);
		m_rowHeader.getColumnModel().getColumn(0).setPreferredWidth(40);
		DefaultTableCellRenderer numberRenderer = new DefaultTableCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				super.getTableCellRendererComponent(table, value, false, false, row, column);
				setHorizontalAlignment(CENTER);
				boolean selected = m_selection.getSelectedRows().contains(row);
				setBackground(selected ? new Color(0xB5D5FF) : table.getTableHeader().getBackground());
				return this;
			}
		};
		m_rowHeader.setDefaultRenderer(Object.class, numberRenderer);
		m_rowHeader.addMouseListener(new RowHeaderListener());

		JPanel rowHeaderPanel = new JPanel(new BorderLayout());
		rowHeaderPanel.add(m_rowHeader, BorderLayout.WEST);
		rowHeaderPanel.add(m_leftTable, BorderLayout.CENTER);

		m_scrollPane = new JScrollPane(m_rightTable);
		m_scrollPane.setRowHeaderView(rowHeaderPanel);
		m_scrollPane.getRowHeader().setPreferredSize(new Dimension(290, 0));
		// the corner holds the headers of the row numbers and of the sample column
		JPanel corner = new JPanel(new BorderLayout());
		corner.add(m_rowHeader.getTableHeader(), BorderLayout.WEST);
		corner.add(m_leftTable.getTableHeader(), BorderLayout.CENTER);
		m_scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, corner);
		add(m_scrollPane, BorderLayout.CENTER);

		m_footnoteArea = new JTextArea(4, 40);
		m_footnoteArea.setEditable(false);
		m_footnotePane = new JScrollPane(m_footnoteArea);
		add(m_footnotePane, BorderLayout.SOUTH);

		HeaderListener headerListener = new HeaderListener();
		m_leftTable.getTableHeader().addMouseListener(headerListener);
		m_rightTable.getTableHeader().addMouseListener(headerListener);

		new DropTarget(m_rightTable, m_projectWindow);
		new DropTarget(m_leftTable, m_projectWindow);

		setDataModel(dataModel);
		applyGrid();
		m_rowHeader.setVisible(m_rowHeaderVisible);
		m_rowHeader.getTableHeader().setVisible(m_rowHeaderVisible);
		m_footnotePane.setVisible(m_footnotesVisible);
		setRowHeights(DEFAULT_ROW_HEIGHT);
	}

	/**
	 * Puts a data model in place: both views, this worksheet and the project window (as column
	 * listener) follow it.
	 */
	private void setDataModel(DataModel dataModel) {
		if (m_dataModel != null && m_dataModel != dataModel) {
			m_dataModel.removeTableModelListener(this);
			m_dataModel.removeColumnListener(m_projectWindow);
		}
		m_dataModel = dataModel;
		m_dataModel.setPLWorksheet(this);
		m_leftTable.setDataModel(dataModel);
		m_rightTable.setDataModel(dataModel);
		m_dataModel.addTableModelListener(this);
		m_dataModel.addColumnListener(m_projectWindow);
		footnotesChanged(m_dataModel.getFootnotes(), false);
	}

	// ---------------------------------------------------------------------------------------
	// model and views
	// ---------------------------------------------------------------------------------------

	/** @return the data model of the sheet */
	public DataModel getDataModel() {
		return m_dataModel;
	}

	/** @return the view of the columns after the sample column */
	public PLTable getRightTableView() {
		return m_rightTable;
	}

	/** @return the view of the sample column */
	public PLTable getLeftTableView() {
		return m_leftTable;
	}

	@Override
	public ProjectWindow getProjectWindow() {
		return m_projectWindow;
	}

	/** @return the kind of spreadsheet the worksheet belongs to */
	public ProjectLeaderDocument.SubType getSubType() {
		return m_projectWindow.getSubType();
	}

	/** @return the number of rows of the sheet */
	public int getRowCount() {
		return m_dataModel.getRowCount();
	}

	/** @return the number of columns of the sheet (sample column included) */
	public int getColumnCount() {
		return m_dataModel.getColumnCount();
	}

	/** @return all columns, the sample column first */
	public Enumeration<TableColumn> getAllColumns() {
		return m_dataModel.getAllColumns();
	}

	/**
	 * @param viewIndex worksheet-wide column index (0 = sample column)
	 * @return the column, or null outside the sheet
	 */
	public Column getColumnByViewIndex(int viewIndex) {
		if (viewIndex < 0 || viewIndex >= m_dataModel.getColumnCount()) {
			return null;
		}
		return m_dataModel.getColumn(viewIndex);
	}

	/**
	 * Worksheet-wide index of a column.
	 */
	private int indexOf(Column column) {
		int n = m_dataModel.getColumnCount();
		for (int i = 0; i < n; i++) {
			if (m_dataModel.getColumn(i) == column) {
				return i;
			}
		}
		return -1;
	}

	/** Fires a full change of the data model to its views. */
	public void fireTableChanged() {
		m_dataModel.fireTableChanged();
	}

	/** Lays out and repaints both views, the headers and the row numbers. */
	public void resizeAndRepaint() {
		((AbstractTableModel) m_rowHeader.getModel()).fireTableDataChanged();
		syncRowHeaderHeights();
		m_leftTable.getTableHeader().resizeAndRepaint();
		m_rightTable.getTableHeader().resizeAndRepaint();
		m_leftTable.revalidate();
		m_rightTable.revalidate();
		m_leftTable.repaint();
		m_rightTable.repaint();
		m_rowHeader.repaint();
		revalidate();
		repaint();
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		if (m_rowHeader != null) {
			((AbstractTableModel) m_rowHeader.getModel()).fireTableDataChanged();
			syncRowHeaderHeights();
		}
		if (m_dataModel != null) {
			footnotesChanged(m_dataModel.getFootnotes(), false);
		}
	}

	// ---------------------------------------------------------------------------------------
	// rows
	// ---------------------------------------------------------------------------------------

	/**
	 * Sets the height of every row of both views.
	 * @param rowHeight the height in pixels
	 */
	public void setRowHeights(int rowHeight) {
		setRowHeights(rowHeight, 0, m_dataModel.getRowCount() - 1);
	}

	/**
	 * Sets the height of the rows first..last of both views.
	 */
	public void setRowHeights(int rowHeight, int firstRow, int lastRow) {
		int n = m_dataModel.getRowCount();
		for (int row = Math.max(0, firstRow); row <= lastRow && row < n; row++) {
			setRowHeight(row, rowHeight);
		}
	}

	/**
	 * Sets the height of one row in both views and in the row numbers.
	 */
	public void setRowHeight(int row, int rowHeight) {
		if (row < 0 || rowHeight <= 0) {
			return;
		}
		if (row < m_leftTable.getRowCount()) {
			m_leftTable.setRowHeight(row, rowHeight);
		}
		if (row < m_rightTable.getRowCount()) {
			m_rightTable.setRowHeight(row, rowHeight);
		}
		if (m_rowHeader != null && row < m_rowHeader.getRowCount()) {
			m_rowHeader.setRowHeight(row, rowHeight);
		}
	}

	private void syncRowHeaderHeights() {
		int n = Math.min(m_rowHeader.getRowCount(), m_rightTable.getRowCount());
		for (int row = 0; row < n; row++) {
			int h = m_rightTable.getRowHeight(row);
			if (h > 0 && m_rowHeader.getRowHeight(row) != h) {
				m_rowHeader.setRowHeight(row, h);
			}
		}
	}

	/**
	 * Inserts an empty row before the given row; selections below it move down.
	 */
	public void insertRow(int row) {
		m_dataModel.insertRow(row);
		setRowHeight(row, DEFAULT_ROW_HEIGHT);
	}

	/**
	 * Deletes a row; the rows below move up.
	 */
	public void deleteRow(Integer row) {
		m_dataModel.deleteRow(row.intValue());
		m_selection.removeSelectedRow(row.intValue());
	}

	/**
	 * Deletes every empty row (a row without any cell) between the rows with data.
	 */
	public void compress() {
		int last = m_dataModel.lastRowWithData();
		for (int row = last; row >= 0; row--) {
			boolean empty = true;
			Enumeration<TableColumn> columns = m_dataModel.getAllColumns();
			while (columns.hasMoreElements() && empty) {
				Cell cell = ((Column) columns.nextElement()).getCellAt(row);
				if (cell != null && !cell.isEmpty()) {
					empty = false;
				}
			}
			if (empty) {
				m_dataModel.deleteRow(row);
			}
		}
		m_selection.clear();
		fireTableChanged();
		resizeAndRepaint();
	}

	// ---------------------------------------------------------------------------------------
	// columns
	// ---------------------------------------------------------------------------------------

	/**
	 * Inserts a new column made from a procedure browser entry.
	 * @param kind the kind of column
	 * @param xpath the procedure index entry (XPath into the browser's index)
	 * @param viewIndex the worksheet-wide index of the new column
	 * @param rootColumnProvider the root of the new column (null: the sample column)
	 * @return the new column, or null when the entry is unknown
	 */
	public Column insertColumn(PLProcedureBrowser.Kind kind, String xpath, int viewIndex,
			RootColumnProvider rootColumnProvider) {
		PLProcedureBrowser browser = getProcedureBrowser();
		if (!browser.initializeJListSelection(kind, xpath)) {
			m_log.warn("no procedure browser entry for " + xpath);
			return null;
		}
		ColumnDescriptor descriptor = browser.getColumnDescriptor();
		if (descriptor == null) {
			return null;
		}
		boolean checkbox = getSubType() == ProjectLeaderDocument.SubType.QSAR;
		Column column = ColumnFactory.createColumn(Workspace.getInstance().getMainFrame(), descriptor, viewIndex,
				m_dataModel, rootColumnProvider, checkbox);
		if (column != null) {
			m_dataModel.insertColumn(column, viewIndex);
			fireTableChanged();
			m_projectWindow.setModified(true);
		}
		return column;
	}

	/**
	 * Inserts an empty column before the given one.
	 * @return the new column
	 */
	public Column insertEmptyColumnBefore(Column column) {
		Column result = m_dataModel.insertEmptyColumnBefore(column);
		m_selection.clear();
		return result;
	}

	/**
	 * Removes a column (and its selection).
	 */
	public void deleteColumn(Column column) {
		int index = indexOf(column);
		if (index >= 0) {
			m_selection.removeSelectedColumn(index);
		}
		m_dataModel.removeColumn(column);
		fireTableChanged();
	}

	/**
	 * Makes the first of the columns (a root column) the parent of the others.
	 */
	public void assignParentColunns(Column[] columns) {
		if (columns == null || columns.length < 2) {
			return;
		}
		Column parent = columns[0];
		for (int i = 1; i < columns.length; i++) {
			if (columns[i] != parent) {
				columns[i].setParentColumnId(parent);
			}
		}
		fireTableChanged();
		resizeAndRepaint();
	}

	/** Sorts the sheet's rows by a column, smallest first. */
	public void sortColumnAscending(Column column) {
		sortColumnAscending(column, m_rightTable.getSortOptions() != null ? m_rightTable.getSortOptions() : new SortOptions());
	}

	/** Sorts the sheet's rows by a column, smallest first. */
	public void sortColumnAscending(Column column, SortOptions options) {
		m_rightTable.sortColumnAscending(column, options);
		m_selection.clear();
		fireTableChanged();
	}

	/** Sorts the sheet's rows by a column, largest first. */
	public void sortColumnDescending(Column column) {
		sortColumnDescending(column, m_rightTable.getSortOptions() != null ? m_rightTable.getSortOptions() : new SortOptions());
	}

	/** Sorts the sheet's rows by a column, largest first. */
	public void sortColumnDescending(Column column, SortOptions options) {
		m_rightTable.sortColumnDescending(column, options);
		m_selection.clear();
		fireTableChanged();
	}

	// ---------------------------------------------------------------------------------------
	// selection
	// ---------------------------------------------------------------------------------------

	/** @return the selection of the sheet (worksheet-wide column indices) */
	public CellSelectionModel getSelection() {
		return m_selection;
	}

	/**
	 * Selects everything (true) or nothing (false).
	 */
	public void setSelected(boolean selected) {
		m_selection.clear();
		unselectAllColumnHeaders();
		if (selected) {
			int n = m_dataModel.getColumnCount();
			for (int i = 0; i < n; i++) {
				m_selection.addSelectedColumn(i);
				selectHeaderRenderer(i, true);
			}
			int rows = m_dataModel.getRowCount();
			for (int row = 0; row < rows; row++) {
				m_selection.addSelectedRow(row);
			}
		}
		resizeAndRepaint();
	}

	/** Clears the selection of cells, rows, columns and column headers. */
	public void clearAllSelection() {
		m_selection.clear();
		unselectAllColumnHeaders();
		m_leftTable.clearSelection();
		m_rightTable.clearSelection();
		resizeAndRepaint();
	}

	/**
	 * Selects a whole column by its header.
	 * @param index worksheet-wide column index
	 * @param toggle true to flip the column's selection, false to add it
	 */
	public void selectColumnHeader(int index, boolean toggle) {
		if (index < 0 || index >= m_dataModel.getColumnCount()) {
			return;
		}
		boolean selected = m_selection.getSelectedColumns().contains(index);
		if (toggle && selected) {
			m_selection.removeSelectedColumn(index);
			selectHeaderRenderer(index, false);
		} else {
			m_selection.addSelectedColumn(index);
			selectHeaderRenderer(index, true);
		}
		resizeAndRepaint();
	}

	/** Drops the selection of every column header (whole columns). */
	public void unselectAllColumnHeaders() {
		for (Integer index : new ArrayList<>(m_selection.getSelectedColumns())) {
			m_selection.removeSelectedColumn(index);
		}
		Enumeration<TableColumn> columns = m_dataModel == null ? null : m_dataModel.getAllColumns();
		while (columns != null && columns.hasMoreElements()) {
			Object renderer = columns.nextElement().getHeaderRenderer();
			if (renderer instanceof HeaderRenderer) {
				((HeaderRenderer) renderer).unselectHeader();
			}
		}
	}

	private void selectHeaderRenderer(int index, boolean selected) {
		Column column = getColumnByViewIndex(index);
		if (column != null && column.getHeaderRenderer() instanceof HeaderRenderer) {
			HeaderRenderer renderer = (HeaderRenderer) column.getHeaderRenderer();
			if (selected) {
				renderer.selectHeader();
			} else {
				renderer.unselectHeader();
			}
		}
	}

	/** Selects the whole columns first..last (worksheet-wide indices). */
	public void addColumnSelectionInterval(int first, int last) {
		for (int i = Math.min(first, last); i <= Math.max(first, last); i++) {
			m_selection.addSelectedColumn(i);
			selectHeaderRenderer(i, true);
		}
		resizeAndRepaint();
	}

	/** @return the worksheet-wide indices of the columns whose header is selected */
	public List<Integer> getSelectedColumnHeaders() {
		return new ArrayList<>(new TreeSet<>(m_selection.getSelectedColumns()));
	}

	/** @return the worksheet-wide indices of the whole selected columns, ascending */
	public int[] getSelectedColumnIndexes() {
		List<Integer> headers = getSelectedColumnHeaders();
		int[] result = new int[headers.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = headers.get(i);
		}
		return result;
	}

	/** @return the whole selected columns, in sheet order */
	public Column[] getFullySelectedColumns() {
		Collection<Column> columns = getFullySelectedColumnsCollection();
		return columns.toArray(new Column[columns.size()]);
	}

	/** @return the whole selected columns, in sheet order */
	public Collection<Column> getFullySelectedColumnsCollection() {
		List<Column> result = new ArrayList<>();
		for (Integer index : getSelectedColumnHeaders()) {
			Column column = getColumnByViewIndex(index);
			if (column != null) {
				result.add(column);
			}
		}
		return result;
	}

	/** @return the columns with any selected cell, in sheet order */
	public Column[] getSelectedColumns() {
		SortedMap<Integer, int[]> selection = m_selection.getSelection(getRowCount(), getColumnCount());
		List<Column> result = new ArrayList<>();
		for (Integer index : selection.keySet()) {
			Column column = getColumnByViewIndex(index);
			if (column != null) {
				result.add(column);
			}
		}
		return result.toArray(new Column[result.size()]);
	}

	/** @return the indices of the whole selected rows, ascending */
	public Integer[] getFullySelectedRows() {
		TreeSet<Integer> rows = new TreeSet<>(m_selection.getSelectedRows());
		return rows.toArray(new Integer[rows.size()]);
	}

	/** Selects a whole row. */
	public void addFullySelectedRow(int row) {
		m_selection.addSelectedRow(row);
		m_rowHeader.repaint();
	}

	/** Drops the selection of a whole row. */
	public void removeFullySelectedRow(int row) {
		m_selection.removeSelectedRow(row);
		m_rowHeader.repaint();
	}

	/** @return the rows with any selected cell, ascending */
	public int[] getSelectedRows() {
		SortedSet<Integer> rows = m_selection.getRowsWithAnySelection(getRowCount());
		int[] result = new int[rows.size()];
		int i = 0;
		for (Integer row : rows) {
			result[i++] = row;
		}
		return result;
	}

	/** @return true when whole rows or whole columns are selected */
	public boolean rowsOrColumnsSelected() {
		return !m_selection.getSelectedRows().isEmpty() || !m_selection.getSelectedColumns().isEmpty();
	}

	/** @return true when a column with a selected cell is a QSAR column */
	public boolean QSARColumnSelected() {
		for (Column column : getSelectedColumns()) {
			if (column instanceof QSARColumn) {
				return true;
			}
		}
		return false;
	}

	/** @return true when every column with a selected cell holds numbers (and there is one) */
	public boolean areSelectedColumnsNumeric() {
		Column[] columns = getSelectedColumns();
		if (columns.length == 0) {
			return false;
		}
		for (Column column : columns) {
			if (!column.isNumeric()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return true when the selected cells form one rectangle (the same rows in adjacent
	 *         columns)
	 */
	public boolean isSelectionContiguous() {
		SortedMap<Integer, int[]> selection = m_selection.getSelection(getRowCount(), getColumnCount());
		if (selection.isEmpty()) {
			return true;
		}
		int[] first = null;
		int previous = -1;
		for (Map.Entry<Integer, int[]> entry : selection.entrySet()) {
			int[] rows = entry.getValue();
			if (previous >= 0 && entry.getKey() != previous + 1) {
				return false;
			}
			for (int i = 1; i < rows.length; i++) {
				if (rows[i] != rows[i - 1] + 1) {
					return false;
				}
			}
			if (first == null) {
				first = rows;
			} else if (!java.util.Arrays.equals(first, rows)) {
				return false;
			}
			previous = entry.getKey();
		}
		return true;
	}

	/**
	 * The single selected cell.
	 * @param onlyNonEmpty true to return null for an empty cell
	 * @return the cell when exactly one cell is selected, else null
	 */
	public Cell getSelectedCell(boolean onlyNonEmpty) {
		SortedMap<Integer, int[]> selection = m_selection.getSelection(getRowCount(), getColumnCount());
		if (selection.size() != 1) {
			return null;
		}
		int[] rows = selection.get(selection.firstKey());
		if (rows.length != 1) {
			return null;
		}
		Column column = getColumnByViewIndex(selection.firstKey());
		Cell cell = column == null ? null : column.getCellAt(rows[0]);
		if (onlyNonEmpty && (cell == null || cell.isEmpty())) {
			return null;
		}
		return cell;
	}

	/**
	 * @return for each column with selected cells, the selected rows (the cells to evaluate)
	 */
	public Map<Column, int[]> getDataForEvaluation() {
		SortedMap<Integer, int[]> selection = m_selection.getSelection(getRowCount(), getColumnCount());
		Map<Column, int[]> result = new LinkedHashMap<>();
		for (Map.Entry<Integer, int[]> entry : selection.entrySet()) {
			Column column = getColumnByViewIndex(entry.getKey());
			if (column != null) {
				result.put(column, entry.getValue());
			}
		}
		return result;
	}

	/**
	 * @return the sample columns that are parents (roots) of the columns with selected cells
	 */
	public SampleColumn[] getSelectedParentSampleColumns() {
		LinkedHashSet<SampleColumn> result = new LinkedHashSet<>();
		for (Column column : getSelectedColumns()) {
			Column root = column;
			int guard = 0;
			while (root != null && !(root instanceof SampleColumn) && guard++ < 100) {
				root = root.getParentColumn();
			}
			if (root instanceof SampleColumn) {
				result.add((SampleColumn) root);
			}
		}
		return result.toArray(new SampleColumn[result.size()]);
	}

	/**
	 * @return the columns with selected cells whose root is the given sample column
	 */
	public Column[] getSelectedColumnsOf(SampleColumn sampleColumn) {
		List<Column> result = new ArrayList<>();
		for (Column column : getSelectedColumns()) {
			if (column == sampleColumn) {
				continue;
			}
			Column root = column;
			int guard = 0;
			while (root != null && !(root instanceof SampleColumn) && guard++ < 100) {
				root = root.getParentColumn();
			}
			if (root == sampleColumn) {
				result.add(column);
			}
		}
		return result.toArray(new Column[result.size()]);
	}

	// ---------------------------------------------------------------------------------------
	// samples
	// ---------------------------------------------------------------------------------------

	/**
	 * Adds a sample file in the next free row of a sample column.
	 * @param chemicalSamplePath the sample file
	 * @param sampleColumn the column (null: the sheet's sample column)
	 */
	public void addChemicalSample(String chemicalSamplePath, SampleColumn sampleColumn) {
		m_rightTable.addChemicalSample(chemicalSamplePath, sampleColumn);
		m_projectWindow.setModified(true);
		fireTableChanged();
	}

	/**
	 * Adds sample files, one a row.
	 */
	public void addChemicalSample(List<String> chemicalSamplePaths, SampleColumn sampleColumn) {
		for (String path : chemicalSamplePaths) {
			m_rightTable.addChemicalSample(path, sampleColumn);
		}
		m_projectWindow.setModified(true);
		fireTableChanged();
	}

	/**
	 * @return the path of the sample of a row (the sample column's cell), or null
	 */
	public String getChemicalSampleReferencePathAt(int row) {
		Column column = getColumnByViewIndex(0);
		Cell cell = column == null ? null : column.getCellAt(row);
		ChemicalSampleReference ref = cell == null ? null : cell.getChemicalSampleReference();
		return ref == null ? null : ref.getAbsolutePath();
	}

	/**
	 * @return the references of every sample of the sheet (all columns)
	 */
	public Vector<ChemicalSampleReference> getAllChemicalSampleRefs() {
		Vector<ChemicalSampleReference> result = new Vector<>();
		Enumeration<TableColumn> columns = m_dataModel.getAllColumns();
		while (columns.hasMoreElements()) {
			for (Cell cell : ((Column) columns.nextElement()).getAllNonNullCells()) {
				ChemicalSampleReference ref = cell.getChemicalSampleReference();
				if (ref != null && !result.contains(ref)) {
					result.add(ref);
				}
			}
		}
		return result;
	}

	/**
	 * @return the sample cells of the root sample columns
	 */
	public List<SampleCell> getSourceSampleCells() {
		List<SampleCell> result = new ArrayList<>();
		for (Column column : m_dataModel.getRootSampleColumns()) {
			for (Cell cell : column.getAllNonNullCells()) {
				if (cell instanceof SampleCell) {
					result.add((SampleCell) cell);
				}
			}
		}
		return result;
	}

	/**
	 * Checks the geometry of the samples in the selected cells (footnoting problems).
	 * @return true when at least one sample was checked
	 */
	public boolean checkSampleGeometry() {
		boolean checked = false;
		for (Map.Entry<Column, int[]> entry : getDataForEvaluation().entrySet()) {
			for (int row : entry.getValue()) {
				Cell cell = entry.getKey().getCellAt(row);
				if (cell instanceof SampleCell && ((SampleCell) cell).checkSampleGeometry()) {
					checked = true;
				}
			}
		}
		if (checked) {
			fireTableChanged();
		}
		return checked;
	}

	/**
	 * Shows the sample of the selected cell in the microscope window (when the preference is
	 * on).
	 */
	public void displayMicroscope() {
		if (!WELVITIXPreferences.isShowMicroscope()) {
			return;
		}
		ChemicalSampleMicroscopeFrame microscope = ChemicalSampleMicroscopeFrame.displayInstance(Workspace.getInstance()
				.getMainFrame());
		Cell cell = getSelectedCell(true);
		ChemicalSampleReference ref = cell == null ? null : cell.getChemicalSampleReference();
		if (microscope != null) {
			if (ref != null) {
				microscope.display(ChemicalSamplePool.getInstance().getChemicalSample(ref));
			} else {
				microscope.clearDisplay();
			}
		}
	}

	/** @return the procedure browser set up for this sheet's data model */
	public PLProcedureBrowser getProcedureBrowser() {
		PLProcedureBrowser browser = PLProcedureBrowser.getInstance();
		browser.setDataModel(m_dataModel);
		return browser;
	}

	// ---------------------------------------------------------------------------------------
	// undo
	// ---------------------------------------------------------------------------------------

	/** @return a copy of the data model (columns and footnotes) for undo */
	public Document createDocumentForUndo() {
		return m_dataModel.toDocument();
	}

	/**
	 * Puts a saved data model in place of the current one.
	 * @param document a document made by {@link #createDocumentForUndo()}
	 * @return the document of the data model that was replaced (for redo)
	 */
	public Document undoChangedDataModel(Document document) {
		if (document == null) {
			throw new CACheException("no data to undo");
		}
		Document current = createDocumentForUndo();
		Element root = document.getRootElement();
		DataModel model = new DataModel(root.element("columns"), this);
		Element footnotes = root.element("footnotes");
		if (footnotes != null) {
			model.loadFootnotes(footnotes);
		}
		// the replaced model is left to the garbage collector: plots and queues may still read it
		setDataModel(model);
		m_selection.clear();
		fireTableChanged();
		setRowHeights(DEFAULT_ROW_HEIGHT);
		resizeAndRepaint();
		m_projectWindow.setModified(true);
		return current;
	}

	/**
	 * Puts a saved cell back in its column and row.
	 * @param cell a copy of a cell as it was
	 * @return the cell that was replaced (a copy, for redo), or null
	 */
	public Cell undoChangedCell(Cell cell) {
		Column column = cell.getColumn();
		int row = cell.getRowIndex();
		Cell current = column.getCellAt(row);
		// an empty cell (an edit marker) stands for "no cell": the redo then clears the cell again
		Cell saved = current == null ? new DefaultCell(null) : current.copy();
		saved.setColumn(column);
		saved.setRowIndex(row);
		if (cell.isEmpty()) {
			column.setNull(row);
		} else {
			column.setCellAt(cell, row);
		}
		m_dataModel.fireCellChanged(row, column.getModelIndex(), true, true);
		resizeAndRepaint();
		return saved;
	}

	// ---------------------------------------------------------------------------------------
	// clipboard
	// ---------------------------------------------------------------------------------------

	/**
	 * Copies the selected cells: one column copy per column with a selected cell, keeping only
	 * the selected cells (at their rows).
	 * @return the copied columns in a data model of their own
	 */
	public DataModel copySelectedCells() {
		DataModel copy = new DataModel();
		copy.setPLWorksheet(this);
		SortedMap<Integer, int[]> selection = m_selection.getSelection(getRowCount(), getColumnCount());
		for (Map.Entry<Integer, int[]> entry : selection.entrySet()) {
			Column column = getColumnByViewIndex(entry.getKey());
			if (column == null) {
				continue;
			}
			Column c = column.copy(copy, false);
			c.setDataModel(copy);
			c.keepSelectedCells(entry.getValue());
			copy.addColumn(c);
		}
		return copy;
	}

	/**
	 * Pastes copied columns at the first selected cell (or the first column after the sample
	 * column): each copied column takes the place of the sheet column there when that one is
	 * empty, otherwise it is inserted before it; the cells keep their relative rows.
	 * @param clipboard the copied columns
	 */
	public void paste(DataModel clipboard) {
		if (clipboard == null) {
			return;
		}
		SortedMap<Integer, int[]> selection = m_selection.getSelection(getRowCount(), getColumnCount());
		int targetColumn = selection.isEmpty() ? 1 : selection.firstKey();
		int targetRow = selection.isEmpty() ? 0 : selection.get(selection.firstKey())[0];
		int firstRow = Integer.MAX_VALUE;
		List<Column> clipColumns = new ArrayList<>();
		Enumeration<TableColumn> columns = clipboard.getAllColumns();
		while (columns.hasMoreElements()) {
			Column column = (Column) columns.nextElement();
			clipColumns.add(column);
			for (Cell cell : column.getAllNonNullCells()) {
				firstRow = Math.min(firstRow, cell.getRowIndex());
			}
		}
		if (firstRow == Integer.MAX_VALUE) {
			firstRow = 0;
		}
		int offset = targetRow - firstRow;
		boolean checkbox = getSubType() == ProjectLeaderDocument.SubType.QSAR;
		for (int k = 0; k < clipColumns.size(); k++) {
			Column source = clipColumns.get(k);
			int index = Math.max(targetColumn + k, 1);
			Column existing = getColumnByViewIndex(index);
			if (source instanceof SampleColumn && existing instanceof SampleColumn || existing != null && index == 0) {
				pasteCells(source, existing, offset);
				continue;
			}
			Column pasted = source.makeEmptyCopy(m_dataModel, true);
			pasted.setDataModel(m_dataModel);
			pasted.setSize(m_dataModel.getRowCount());
			if (existing instanceof DefaultColumn && existing.isEmpty()) {
				pasted.setModelIndex(existing.getModelIndex());
				m_dataModel.replaceColumn(existing, pasted);
			} else if (existing != null) {
				m_dataModel.insertColumn(pasted, index);
			} else {
				m_dataModel.addColumn(pasted);
			}
			pasteCells(source, pasted, offset);
			if (pasted.getHeaderRenderer() == null) {
				pasted.setHeaderRenderer(new HeaderRenderer(checkbox));
			}
		}
		m_projectWindow.setModified(true);
	}

	private void pasteCells(Column source, Column target, int offset) {
		for (Cell cell : source.getAllNonNullCells()) {
			int row = cell.getRowIndex() + offset;
			if (row < 0) {
				continue;
			}
			Cell copy = cell.copy();
			target.setCellAt(copy, row);
		}
	}

	/**
	 * Pastes tab-separated text (from another program) starting at the selected cell; with
	 * selected column headers and a header line, the first line names the columns.
	 * @param table the view pasted into
	 * @param lines the lines of the text
	 * @param text the whole text
	 * @param selectedRows the first selected row (one entry), or null
	 * @param selectedColumnIndices the first selected column (one entry, worksheet-wide), or null
	 * @param selectedColumnHeaders the selected column headers
	 */
	public void pasteClipBoardString(PLTable table, StringTokenizer lines, String text, int[] selectedRows,
			int[] selectedColumnIndices, List<Integer> selectedColumnHeaders) {
		int startRow = (selectedRows != null && selectedRows.length > 0) ? selectedRows[0] : 0;
		int startColumn;
		if (selectedColumnIndices != null && selectedColumnIndices.length > 0) {
			startColumn = selectedColumnIndices[0];
		} else if (selectedColumnHeaders != null && !selectedColumnHeaders.isEmpty()) {
			startColumn = selectedColumnHeaders.get(0);
		} else {
			startColumn = 1;
		}
		// the sample column takes samples, not text
		startColumn = Math.max(startColumn, 1);
		List<String[]> rows = new ArrayList<>();
		while (lines.hasMoreTokens()) {
			rows.add(StringUtils.stripEnd(lines.nextToken(), "\r").split("\t", -1));
		}
		boolean headerLine = selectedColumnHeaders != null && !selectedColumnHeaders.isEmpty() && selectedRows == null
				&& !rows.isEmpty();
		String[] headings = headerLine ? rows.remove(0) : null;
		int width = 0;
		for (String[] values : rows) {
			width = Math.max(width, values.length);
		}
		if (headings != null) {
			width = Math.max(width, headings.length);
		}
		for (int k = 0; k < width; k++) {
			Column column = getColumnByViewIndex(startColumn + k);
			if (column == null) {
				break;
			}
			String heading = headings != null && k < headings.length ? headings[k].trim() : "";
			if (column instanceof DefaultColumn) {
				column = makeManualEntryColumn(column, heading);
			} else if (!heading.isEmpty()) {
				column.setUserDefinedHeading(heading);
			}
			for (int r = 0; r < rows.size(); r++) {
				String[] values = rows.get(r);
				String value = k < values.length ? values[k].trim() : "";
				if (!value.isEmpty()) {
					// the table model makes the cell the column needs, or sets the text of the
					// cell that is there
					m_dataModel.getTableModel().setValueAt(value, startRow + r, column.getModelIndex());
				}
			}
		}
		fireTableChanged();
		m_projectWindow.setModified(true);
	}

	/**
	 * Puts a manual-entry column (a comment property of the samples) in place of an empty
	 * column, so that typed or pasted values can be kept in it.
	 * @param empty the empty column
	 * @param heading the heading of the new column (empty: the default heading)
	 * @return the new column
	 */
	private Column makeManualEntryColumn(Column empty, String heading) {
		boolean checkbox = getSubType() == ProjectLeaderDocument.SubType.QSAR;
		PropertyColumn column = new PropertyColumn(m_dataModel, m_dataModel.getNextModelIndex(),
				ColumnFactory.CHEM_SAMP_PLPROCBROWSER_KIND, "Comment", "comment", "ManualEntry", "ManualEntry", checkbox);
		column.setParentColumnId(getColumnByViewIndex(0));
		column.setPreferredWidth(empty.getPreferredWidth());
		m_dataModel.replaceColumn(empty, column);
		if (!heading.isEmpty()) {
			column.setUserDefinedHeading(heading);
		}
		return column;
	}

	// ---------------------------------------------------------------------------------------
	// formatting and view
	// ---------------------------------------------------------------------------------------

	/**
	 * Sets one formatting property (a bean property of {@link FormattingAttrs}: alignment,
	 * font, size, style, digitsAfterDecimal, notation, MolecularFormula) on the selected cells;
	 * whole selected columns get it as their default format.
	 * @param worksheet the worksheet
	 * @param property the property name
	 * @param value the value
	 */
	public static void setFormattingProperty(PLWorksheet worksheet, String property, int value)
			throws IllegalAccessException, InvocationTargetException, IntrospectionException {
		setFormatting(worksheet, property, Integer.valueOf(value));
	}

	/**
	 * Sets one text formatting property (font, style) on the selected cells.
	 * @see #setFormattingProperty(PLWorksheet, String, int)
	 */
	public static void setFormattingProperty(PLWorksheet worksheet, String property, String value)
			throws IllegalAccessException, InvocationTargetException, IntrospectionException {
		setFormatting(worksheet, property, value);
	}

	private static void setFormatting(PLWorksheet worksheet, String property, Object value)
			throws IllegalAccessException, InvocationTargetException, IntrospectionException {
		Method setter = findSetter(property);
		if (setter == null) {
			throw new IntrospectionException("no formatting property " + property);
		}
		for (Column column : worksheet.getFullySelectedColumns()) {
			setter.invoke(column.getDefaultFormattingAttrs(), value);
		}
		for (Map.Entry<Column, int[]> entry : worksheet.getDataForEvaluation().entrySet()) {
			Column column = entry.getKey();
			for (int row : entry.getValue()) {
				Cell cell = column.getCellAt(row);
				if (cell == null) {
					continue;
				}
				FormattingAttrs attrs = cell.getFormattingAttrs();
				FormattingAttrs own = attrs == null ? FormattingAttrs.getDefaultFormattingAttrs(column.isNumeric() ? 0 : 1)
						: attrs.copy();
				setter.invoke(own, value);
				cell.setFormattingAttrs(own);
			}
		}
		worksheet.m_projectWindow.setModified(true);
		worksheet.fireTableChanged();
	}

	private static Method findSetter(String property) throws IntrospectionException {
		for (PropertyDescriptor pd : java.beans.Introspector.getBeanInfo(FormattingAttrs.class).getPropertyDescriptors()) {
			if (pd.getName().equalsIgnoreCase(property) && pd.getWriteMethod() != null) {
				return pd.getWriteMethod();
			}
		}
		return null;
	}

	/** @return true when the footnote list is shown */
	public boolean getFootnotesVisible() {
		return m_footnotesVisible;
	}

	/** Shows or hides the footnote list. */
	public void setFootnotesVisible(boolean visible) {
		m_footnotesVisible = visible;
		m_footnotePane.setVisible(visible);
		revalidate();
		repaint();
	}

	/**
	 * Shows the footnotes of the sheet ("index text" lines).
	 * @param footnotes the footnotes
	 * @param modified true when they changed (marks the project modified)
	 */
	public void footnotesChanged(List<Footnote> footnotes, boolean modified) {
		StringBuilder text = new StringBuilder();
		if (footnotes != null) {
			for (Footnote footnote : footnotes) {
				if (footnote.getCellCount() > 0) {
					if (text.length() > 0) {
						text.append('\n');
					}
					text.append(StringUtils.defaultString(footnote.getIndex())).append(' ').append(footnote.getText());
				}
			}
		}
		if (m_footnoteArea != null) {
			m_footnoteArea.setText(text.toString());
		}
		if (modified && m_projectWindow != null) {
			m_projectWindow.setModified(true);
		}
	}

	/** @return true when the row numbers are shown */
	public boolean isRowHeaderVisible() {
		return m_rowHeaderVisible;
	}

	/** Shows or hides the row numbers. */
	public void setRowHeaderVisible(boolean visible) {
		m_rowHeaderVisible = visible;
		m_rowHeader.setVisible(visible);
		m_rowHeader.getTableHeader().setVisible(visible);
		resizeAndRepaint();
	}

	/** @return true when the column headers are shown */
	public boolean isColumnHeaderVisible() {
		Column column = getColumnByViewIndex(Math.min(1, m_dataModel.getColumnCount() - 1));
		if (column != null && column.getHeaderRenderer() instanceof HeaderRenderer) {
			return ((HeaderRenderer) column.getHeaderRenderer()).isHeaderVisible();
		}
		return true;
	}

	/** @return true when grid lines are drawn */
	public boolean isShowGrid() {
		return m_showGrid;
	}

	/** Draws or hides the grid lines. */
	public void setShowGrid(boolean show) {
		m_showGrid = show;
		applyGrid();
	}

	/** @return the colour of the grid lines (the instance that was set) */
	public Color getGridColor() {
		return m_gridColor;
	}

	/** Sets the colour of the grid lines. */
	public void setGridColor(Color color) {
		m_gridColor = color;
		applyGrid();
	}

	private void applyGrid() {
		for (JTable table : new JTable[] { m_leftTable, m_rightTable }) {
			table.setShowGrid(m_showGrid);
			if (m_gridColor != null) {
				table.setGridColor(m_gridColor);
			}
			table.repaint();
		}
	}

	/** @return the colour-by-value of the first selected column (null: none) */
	public Color getByValueColor() {
		Column[] columns = getSelectedColumns();
		return columns.length > 0 && columns[0].getColorOption() == Column.COLOR_BY_VALUE
				? columns[0].getByValueColor() : null;
	}

	/** Colours the values of the selected numeric columns (null: no colouring). */
	public void setByValueColor(Color color) {
		for (Column column : getSelectedColumns()) {
			if (column.isNumeric()) {
				column.setColorOption(color == null ? Column.COLOR_NONE : Column.COLOR_BY_VALUE);
				if (color != null) {
					column.setByValueColor(color);
				}
			}
		}
		m_projectWindow.setModified(true);
		resizeAndRepaint();
	}

	// ---------------------------------------------------------------------------------------
	// import and export
	// ---------------------------------------------------------------------------------------

	/**
	 * Reads a CSV file of SMILES (and data columns) into the sheet: one sample file a row in
	 * the spreadsheet's internal folder, data in property columns.
	 * @param parent parent of the progress monitor
	 * @param filepath the CSV file
	 * @param log receives a line for each SMILES that could not be converted
	 * @param cssFile the spreadsheet file to be written
	 * @return the sample files made
	 */
	public List<File> readSMILES(Component parent, String filepath, ImportLog log, File cssFile) throws IOException {
		File folder = ChemicalSpreadsheetItem.getInternalFolder(cssFile);
		if (!folder.exists() && !folder.mkdirs()) {
			throw new IOException("cannot create " + folder);
		}
		final List<File> files = new ArrayList<>();
		final Column sampleColumn = getColumnByViewIndex(0);
		final Map<Integer, PropertyColumn> dataColumns = new HashMap<>();
		final Map<Integer, String> columnNames = new HashMap<>();
		final boolean checkbox = getSubType() == ProjectLeaderDocument.SubType.QSAR;
		CSVSMILESImporter importer = new CSVSMILESImporter(parent, folder, CSVSMILESImporter.UseCase.CHEMSAMP_3D_ADDED_H) {
			private int m_nextIndex = 1;

			@Override
			public void createDataColumn(String columnName, int dataColumnIndex) {
				columnNames.put(dataColumnIndex, columnName);
			}

			@Override
			public int addSample(String sampleName, String smiles, File sampleFile) {
				files.add(sampleFile);
				if (sampleColumn instanceof SampleColumn) {
					SampleCell cell = ((SampleColumn) sampleColumn).addNewChemicalSample(sampleFile.getAbsolutePath());
					return cell.getRowIndex();
				}
				return files.size() - 1;
			}

			@Override
			public void setValueAt(int rowIndex, int dataColumnIndex, Object value) {
				String text = value == null ? "" : value.toString().trim();
				PropertyColumn column = dataColumns.get(dataColumnIndex);
				if (column == null) {
					String name = StringUtils.defaultIfEmpty(columnNames.get(dataColumnIndex), "Column " + dataColumnIndex);
					column = new PropertyColumn(m_dataModel, m_dataModel.getNextModelIndex(), "chemicalSample", name, name,
							"Extract from CSV", "Extract from CSV", checkbox);
					m_dataModel.insertColumn(column, m_nextIndex++);
					column.setParentColumnId(sampleColumn);
					DataType type = isNumber(text) ? DataType.FLOAT : DataType.STRING;
					column.setPropertyHeader(new SamplePropertyHeader(name, "noUnits", 0, 1, type));
					dataColumns.put(dataColumnIndex, column);
				}
				if (text.isEmpty()) {
					return;
				}
				Cell parentCell = sampleColumn == null ? null : sampleColumn.getCellAt(rowIndex);
				Cell cell = column.createNewCell(parentCell, "");
				if (column.getDataType() == DataType.FLOAT && isNumber(text)) {
					cell.setValue(Double.valueOf(text));
				} else {
					cell.setValue(text);
				}
				column.setCellAt(cell, rowIndex);
			}

			@Override
			public void problematicSMILES(String sampleName, String smiles, RDKitToolkit.Status status, String errorMessage) {
				if (log != null && status != RDKitToolkit.Status.OK) {
					log.addMessage(sampleName + " (" + smiles + "): " + StringUtils.defaultString(errorMessage, status.toString()));
				}
			}
		};
		importer.importCSV(new File(filepath));
		fireTableChanged();
		return files;
	}

	private static boolean isNumber(String text) {
		try {
			Double.parseDouble(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Asks for a file and writes the sheet (sample column and data columns) as CSV, in the
	 * background.
	 */
	public void exportCSV() {
		File file = chooseFile(CACheFileChooser.UseCase.EXPORT_CSV, "csv", getName() + ".csv");
		if (file != null) {
			new ExportCsvWorker(this, file, m_dataModel).execute();
		}
	}

	/**
	 * Asks for a file and writes every sample of the sheet as an SD record, with the values of
	 * its row as data fields.
	 * @param name the spreadsheet's name (default file name)
	 */
	public void exportWorksheetToSDF(String name) {
		File file = chooseFile(CACheFileChooser.UseCase.EXPORT, "sdf", StringUtils.removeStart(defaultName(name), File.separator) + ".sdf");
		if (file == null) {
			return;
		}
		try {
			int n = writeSDF(file, null);
			m_log.info(n + " samples written to " + file);
		} catch (IOException e) {
			throw new CACheException("SDF export failed: " + e.getMessage());
		}
	}

	/**
	 * Asks for a file and writes the sample of each row with the value of the column as data
	 * field.
	 * @param name the spreadsheet's name (default file name)
	 * @param column the column exported
	 * @return the number of samples written, -1 when cancelled
	 */
	public int exportColumnToSDF(String name, Column column) {
		File file = chooseFile(CACheFileChooser.UseCase.EXPORT, "sdf", StringUtils.removeStart(defaultName(name), File.separator) + ".sdf");
		if (file == null) {
			return -1;
		}
		try {
			return writeSDF(file, column);
		} catch (IOException e) {
			throw new CACheException("SDF export failed: " + e.getMessage());
		}
	}

	private static String defaultName(String name) {
		String n = StringUtils.defaultString(name, "export");
		int dot = n.lastIndexOf('.');
		return dot > 0 ? n.substring(0, dot) : n;
	}

	/**
	 * Writes one SD record a row that has a sample; the data fields are the values of the row
	 * (all columns, or only the given one).
	 */
	int writeSDF(File file, Column only) throws IOException {
		int written = 0;
		MDLWriter writer = new MDLWriter();
		try (Writer out = new BufferedWriter(new FileWriter(file))) {
			for (int row = 0; row < m_dataModel.getRowCount(); row++) {
				String path = getChemicalSampleReferencePathAt(row);
				if (path == null || !new File(path).exists()) {
					continue;
				}
				ChemicalSample cs = MoleculeIO.createChemicalSample(path);
				if (cs == null) {
					continue;
				}
				Map<String, String> properties = new LinkedHashMap<>();
				Enumeration<TableColumn> columns = m_dataModel.getColumnModel().getColumns();
				while (columns.hasMoreElements()) {
					Column column = (Column) columns.nextElement();
					if ((only != null && column != only) || column instanceof DefaultColumn) {
						continue;
					}
					Cell cell = column.getCellAt(row);
					if (cell != null && !cell.isEmpty()) {
						properties.put(StringUtils.defaultIfEmpty(column.getHeading(false), "Column" + column.getModelIndex()),
								cell.toString());
					}
				}
				if (only != null && properties.isEmpty()) {
					continue;
				}
				writer.writeSDFRecord(cs, properties, out, written + 1);
				written++;
			}
		}
		return written;
	}

	private File chooseFile(CACheFileChooser.UseCase useCase, String extension, String defaultName) {
		CACheFileChooser chooser = new CACheFileChooser(Workspace.getInstance().getMainFrame());
		chooser.setCurrentDirectory(new File(String.valueOf(WELVITIXPreferences.getCACheOpenFromPath())));
		chooser.setFile(defaultName);
		if (chooser.showSaveDialog(useCase) != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null) {
			return null;
		}
		File file = chooser.getSelectedFile();
		if (!file.getName().toLowerCase().endsWith("." + extension)) {
			file = new File(file.getPath() + "." + extension);
		}
		return file;
	}

	/**
	 * Writes the sheet as an HTML table in "name.htm" (spaces in the name become underscores),
	 * in the folder given or, without one, where the user chooses.
	 */
	@Override
	public void exportHTML(File exportDirectory) {
		String fileName = getName().replace(' ', '_') + ".htm";
		File file;
		if (exportDirectory == null) {
			file = chooseFile(CACheFileChooser.UseCase.EXPORT_HTML, "htm", fileName);
			if (file == null) {
				return;
			}
		} else {
			file = new File(exportDirectory, fileName);
		}
		try (Writer out = new BufferedWriter(new FileWriter(file))) {
			out.write("<html><head><title>" + escapeHtml(getName()) + "</title></head><body>\n");
			out.write("<table border=\"1\" cellspacing=\"0\" cellpadding=\"3\">\n<tr>");
			List<Column> columns = new ArrayList<>();
			Enumeration<TableColumn> all = m_dataModel.getAllColumns();
			while (all.hasMoreElements()) {
				Column column = (Column) all.nextElement();
				if (!(column instanceof DefaultColumn)) {
					columns.add(column);
					out.write("<th>" + StringUtils.defaultString(column.getHeadingAsHTML()) + "</th>");
				}
			}
			out.write("</tr>\n");
			int last = m_dataModel.lastRowWithData();
			for (int row = 0; row <= last; row++) {
				out.write("<tr>");
				for (Column column : columns) {
					Cell cell = column.getCellAt(row);
					out.write("<td>" + (cell == null ? "&nbsp;" : escapeHtml(cell.toString())) + "</td>");
				}
				out.write("</tr>\n");
			}
			out.write("</table>\n");
			String notes = m_footnoteArea.getText();
			if (!notes.isEmpty()) {
				out.write("<pre>" + escapeHtml(notes) + "</pre>\n");
			}
			out.write("</body></html>\n");
		} catch (IOException e) {
			throw new CACheException("HTML export failed: " + e.getMessage());
		}
	}

	// ---------------------------------------------------------------------------------------
	// PLTab
	// ---------------------------------------------------------------------------------------

	@Override
	public Element toElement() {
		Element result = com.welvitix.workspace.chemicalspreadsheet.ProjectLeader.createPLTabElement(
				com.welvitix.workspace.chemicalspreadsheet.ProjectLeader.WORKSHEET);
		result.addAttribute("name", getName());
		result.addAttribute("version", String.valueOf(VERSION));
		result.addAttribute("footnotesVisible", String.valueOf(m_footnotesVisible));
		result.addAttribute("rowHeaderVisible", String.valueOf(m_rowHeaderVisible));
		result.addAttribute("showGrid", String.valueOf(m_showGrid));
		if (m_gridColor != null) {
			result.addAttribute("gridColor", String.valueOf(m_gridColor.getRGB()));
		}
		// the columns and footnotes are children of the tab: the project window checks a workbook
		// tab for its "columns" when it loads the file
		result.add(m_dataModel.footnotesToElement());
		result.add(m_dataModel.columnsToElement());
		result.add(m_selection.toElement());
		return result;
	}

	@Override
	public PLTab createNewTab() {
		return new PLWorksheet(m_projectWindow);
	}

	@Override
	public boolean canAcceptDrop(DropTargetDragEvent event) {
		return event.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
	}

	@Override
	public boolean handleDrop(DropTargetDropEvent event) {
		if (!event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			return false;
		}
		try {
			event.acceptDrop(DnDConstants.ACTION_COPY);
			@SuppressWarnings("unchecked")
			List<File> files = (List<File>) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
			Document copy = createDocumentForUndo();
			boolean added = false;
			for (File file : files) {
				String name = file.getName().toLowerCase();
				if (name.endsWith(".mol2")) {
					m_rightTable.addMol2Samples(file);
					added = true;
				} else if (CACheFileType.endsWithSDF(name)) {
					List<String> comments = new ArrayList<>();
					List<File> read = m_rightTable.readSDF(file, comments);
					for (String comment : comments) {
						m_log.info(file.getName() + ": " + comment);
					}
					added |= read != null && !read.isEmpty();
				} else if (file.isFile()) {
					m_rightTable.addChemicalSample(file.getAbsolutePath(), null);
					added = true;
				}
			}
			if (added) {
				Workspace.getInstance().getUndoManager().undoableEditHappened(
						new UndoableEditEvent(this, new WBUndoableEdit(ResourceManager.getResource("EDIT_PASTE"), this, copy)));
				m_projectWindow.setModified(true);
				fireTableChanged();
			}
			event.dropComplete(added);
			return added;
		} catch (Exception e) {
			m_log.error("drop failed", e);
			event.dropComplete(false);
			return false;
		}
	}

	@Override
	public PLWorkbookMenuBar getMenuBar() {
		return m_projectWindow.getDefaultMenuBar();
	}

	@Override
	public void updateMainFrame(MDIMainFrame parentFrame, boolean enabled) {
		getMenuBar().updateMainFrame(parentFrame, enabled);
	}

	@Override
	public void onActivated(MDIMainFrame parentFrame, boolean activated) {
		if (activated) {
			displayMicroscope();
		}
	}

	/**
	 * Finds (and optionally replaces) text in the cells, row by row from a position.
	 * @param startOfToBeSearched the position after the last match (row * columns + column; -1
	 *            or 0 to start over)
	 * @return the position after the match, 0 when nothing was found
	 */
	@Override
	public int findNext(String findString, String replaceString, int startOfToBeSearched, boolean searchUp,
			boolean caseInsensitive) {
		if (StringUtils.isEmpty(findString)) {
			return 0;
		}
		int columns = m_dataModel.getColumnCount();
		int rows = m_dataModel.lastRowWithData() + 1;
		int total = rows * columns;
		if (total == 0) {
			return 0;
		}
		int start = startOfToBeSearched <= 0 ? (searchUp ? total - 1 : 0)
				: (searchUp ? startOfToBeSearched - 2 : startOfToBeSearched);
		for (int pos = start; pos >= 0 && pos < total; pos += searchUp ? -1 : 1) {
			int row = pos / columns;
			int col = pos % columns;
			Cell cell = m_dataModel.getColumn(col).getCellAt(row);
			if (cell == null) {
				continue;
			}
			String text = cell.toString();
			boolean found = caseInsensitive ? StringUtils.containsIgnoreCase(text, findString) : text.contains(findString);
			if (found) {
				if (replaceString != null && cell.isEditable()) {
					String replaced = caseInsensitive
							? text.replaceAll("(?i)" + java.util.regex.Pattern.quote(findString),
									java.util.regex.Matcher.quoteReplacement(replaceString))
							: text.replace(findString, replaceString);
					cell.stringToValue(replaced);
					m_dataModel.fireCellChanged(row, m_dataModel.getColumn(col).getModelIndex(), true, true);
				}
				m_selection.clear();
				m_selection.addCell(row, col);
				Rectangle visible = col == 0 ? null : m_rightTable.getCellRect(row, col - 1, true);
				if (visible != null) {
					m_rightTable.scrollRectToVisible(visible);
				}
				resizeAndRepaint();
				return pos + 1;
			}
		}
		return 0;
	}

	// ---------------------------------------------------------------------------------------
	// printing
	// ---------------------------------------------------------------------------------------

	/**
	 * Prints the sheet (row numbers, sample column and the used columns) scaled to the page
	 * width, page by page down.
	 */
	@Override
	public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
		Graphics2D g2 = (Graphics2D) g;
		int width = m_rowHeader.getWidth() + m_leftTable.getWidth() + usedWidth();
		int height = m_leftTable.getTableHeader().getHeight() + rowsHeight();
		if (width <= 0 || height <= 0) {
			return NO_SUCH_PAGE;
		}
		double scale = Math.min(1.0, pageFormat.getImageableWidth() / width);
		double pageHeight = pageFormat.getImageableHeight() / scale;
		int pages = (int) Math.ceil(height / pageHeight);
		if (pageIndex >= pages) {
			return NO_SUCH_PAGE;
		}
		g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
		g2.scale(scale, scale);
		g2.translate(0, -pageIndex * pageHeight);
		g2.setClip(0, (int) (pageIndex * pageHeight), width, (int) pageHeight);
		int headerHeight = m_leftTable.getTableHeader().getHeight();
		int x = 0;
		if (m_rowHeaderVisible) {
			g2.translate(0, headerHeight);
			m_rowHeader.printAll(g2);
			g2.translate(0, -headerHeight);
			x += m_rowHeader.getWidth();
		}
		g2.translate(x, 0);
		paintTable(g2, m_leftTable);
		g2.translate(m_leftTable.getWidth(), 0);
		paintTable(g2, m_rightTable);
		return PAGE_EXISTS;
	}

	private void paintTable(Graphics2D g2, JTable table) {
		JTableHeader header = table.getTableHeader();
		header.printAll(g2);
		g2.translate(0, header.getHeight());
		table.printAll(g2);
		g2.translate(0, -header.getHeight());
	}

	private int usedWidth() {
		int width = 0;
		Enumeration<TableColumn> columns = m_dataModel.getColumnModel().getColumns();
		while (columns.hasMoreElements()) {
			TableColumn column = columns.nextElement();
			width += column.getWidth();
		}
		return Math.min(width, m_rightTable.getWidth());
	}

	private int rowsHeight() {
		int last = m_dataModel.lastRowWithData();
		int h = 0;
		for (int row = 0; row <= last && row < m_rightTable.getRowCount(); row++) {
			h += m_rightTable.getRowHeight(row);
		}
		return h;
	}

	// ---------------------------------------------------------------------------------------
	// header and row number handling
	// ---------------------------------------------------------------------------------------

	/** Row numbers (1-based) for the row header. */
	private class RowNumberModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		@Override
		public int getRowCount() {
			return m_dataModel == null ? 0 : m_dataModel.getRowCount();
		}

		@Override
		public int getColumnCount() {
			return 1;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			return String.valueOf(rowIndex + 1);
		}

		@Override
		public String getColumnName(int column) {
			return "";
		}
	}

	/** Selects whole rows: click, shift-click (range), ctrl-click (toggle). */
	private class RowHeaderListener extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent e) {
			int row = m_rowHeader.rowAtPoint(e.getPoint());
			if (row < 0 || e.isPopupTrigger()) {
				return;
			}
			if (e.isShiftDown() && m_rowAnchor >= 0) {
				for (int r = Math.min(m_rowAnchor, row); r <= Math.max(m_rowAnchor, row); r++) {
					m_selection.addSelectedRow(r);
				}
			} else if (e.isControlDown() || e.isMetaDown()) {
				if (m_selection.getSelectedRows().contains(row)) {
					m_selection.removeSelectedRow(row);
				} else {
					m_selection.addSelectedRow(row);
				}
				m_rowAnchor = row;
			} else {
				m_selection.clear();
				unselectAllColumnHeaders();
				m_selection.addSelectedRow(row);
				m_rowAnchor = row;
			}
			resizeAndRepaint();
		}
	}

	/**
	 * Column headers: a click selects the whole column (shift: range, ctrl: toggle); a double
	 * click opens the procedure browser to make the column a property or analysis column.
	 */
	private class HeaderListener extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent e) {
			if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
				return;
			}
			JTableHeader header = (JTableHeader) e.getSource();
			int viewColumn = header.getColumnModel().getColumnIndexAtX(e.getX());
			if (viewColumn < 0) {
				return;
			}
			int index = header.getTable() == m_rightTable ? viewColumn + 1 : viewColumn;
			if (header.getResizingColumn() != null) {
				return;
			}
			if (e.getClickCount() >= 2) {
				defineColumn(index);
				return;
			}
			if (e.isShiftDown() && m_columnAnchor >= 0) {
				for (int i = Math.min(m_columnAnchor, index); i <= Math.max(m_columnAnchor, index); i++) {
					selectColumnHeader(i, false);
				}
			} else if (e.isControlDown() || e.isMetaDown()) {
				selectColumnHeader(index, true);
				m_columnAnchor = index;
			} else {
				m_selection.clear();
				unselectAllColumnHeaders();
				selectColumnHeader(index, false);
				m_columnAnchor = index;
			}
		}
	}

	/**
	 * Lets the user choose in the procedure browser what the column at a worksheet-wide index
	 * holds; the new column(s) take the place of an empty column or are inserted before it.
	 */
	private void defineColumn(int index) {
		if (index <= 0) {
			return;
		}
		Column existing = getColumnByViewIndex(index);
		PLProcedureBrowser browser = getProcedureBrowser();
		if (existing != null) {
			browser.setSelectedTypeBasedOnColumn(existing);
		}
		browser.setModal(true);
		browser.setVisible(true);
		if (browser.wasCancelled()) {
			return;
		}
		Document copy = createDocumentForUndo();
		boolean checkbox = getSubType() == ProjectLeaderDocument.SubType.QSAR;
		int viewIndex = index;
		for (ColumnDescriptor descriptor : browser.getColumnDescriptors()) {
			Column column = ColumnFactory.createColumn(Workspace.getInstance().getMainFrame(), descriptor, viewIndex,
					m_dataModel, null, checkbox);
			if (column == null) {
				continue;
			}
			Column target = getColumnByViewIndex(viewIndex);
			if (target instanceof DefaultColumn && target.isEmpty()) {
				m_dataModel.replaceColumn(target, column);
			} else {
				m_dataModel.insertColumn(column, viewIndex);
			}
			viewIndex++;
		}
		Workspace.getInstance().getUndoManager().undoableEditHappened(
				new UndoableEditEvent(this, new WBUndoableEdit(ResourceManager.getResource("INSERT_COLUMN"), this, copy)));
		m_projectWindow.setModified(true);
		fireTableChanged();
		resizeAndRepaint();
	}

	private static String escapeHtml(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return getName();
	}
}
