package com.welvitix.workspace.chemicalspreadsheet.table;

import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.DataType;
import com.welvitix.ui.CACheCellEditor;
import com.welvitix.workspace.chemicalspreadsheet.EvalEngine;
import com.welvitix.workspace.chemicalspreadsheet.project.AutoSaveUtil;
import com.welvitix.workspace.chemicalspreadsheet.workbook.Footnote;

import java.awt.Color;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.jar.JarFile;

import javax.swing.JTextField;
import javax.swing.table.TableColumn;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Base of all spreadsheet columns. It holds one Cell slot per row in m_cells, names its parent
 * column by model index, and writes itself to XML. Row -1 always addresses the header cell rather
 * than a data row.
 */
public abstract class Column extends TableColumn {

  private static Logger m_log = LogManager.getLogger(Column.class);

  public static final String CUSTOM_EVAL_PREFIX = "CustomEval";

  private static final int VERSION = 1;

  public static final int COLOR_NONE = 0;

  public static final int COLOR_BY_VALUE = 1;

  protected int m_parentModelIndex = -1;

  protected HeaderRenderer headerCell = null;

  protected CellListModel m_cells = new CellListModel();

  protected DataModel m_tableDataModel;

  protected int[] m_selectedRows;

  protected FormattingAttrs m_defaultFormat;

  // flag to indicate if a process started by this column is evaluating
  protected boolean m_isEvaluating = false;

  protected String xpath;

  private String type;

  protected String userDefinedHeading;

  String evalClass;

  ColumnStatistics columnStatistics = null;
  // color options; default set to show none
  protected int colorOption = COLOR_NONE;

  // background color when showing by value
  protected Color byValueColor = Color.WHITE;

  protected ArrayList<ColumnListener> m_listeners = new ArrayList<>();

  protected boolean addSelectionCheckbox;

  /**
   * autosaveutil used to enable autosave capabilities
   */
  protected AutoSaveUtil autoSaveUtil;

  private DescriptorCache m_descriptorCache;

  public static final String SAMPLE_COLUMN = "sample";

  public static final String PART_COLUMN = "part";

  public static final String DEFAULT_COLUMN = "default";

  public static final String PROPERTY_COLUMN = "property";

  public static final String TRANSFORMED_PROPERTY_COLUMN = "transformedProperty";

  public static final String REGRESSION_COLUMN = "regression";

  public static final String QSAR_COLUMN = "QSAR";

  public static final String FORMULA_COLUMN = "equation";

  public static final String CLASS_COLUMN = "class";

  public static final String MANUAL_QSAR_COLUMN = "manualQSAR";

  @SuppressWarnings({"unused", "deprecation"})
  private Column() {
    super();
  }

  /**
   * Column constructor.
   *
   * @param modelIndex
   */
  Column(int modelIndex, boolean addSelectionCheckbox) {
    // The header renderer wraps this column, and the text-field editor is used for all cells.
    super(modelIndex);
    this.addSelectionCheckbox = addSelectionCheckbox;

    setPreferredWidth(100);
    headerCell = new HeaderRenderer(addSelectionCheckbox);
    headerCell.setColumn(this);
    setHeaderRenderer(headerCell);

    // Starts with 26 slots until a data model supplies the real row count.
    m_cells.setSize(26);
    CACheCellEditor cce = new CACheCellEditor(new JTextField(), true);
    setCellEditor(cce);
  }

  public Column(DataModel model, int modelIndex, boolean addSelectionCheckbox) {
    this(modelIndex, addSelectionCheckbox);
    m_tableDataModel = model;
    if (model != null) {
      m_cells.setSize(m_tableDataModel.getRowCount());
    }
  }

  public void setDataModel(DataModel model) {
    m_tableDataModel = model;
    m_cells.setSize(m_tableDataModel.getRowCount());
  }

  /**
   * Get the formatting attributes for this Column
   *
   * @return the format info
   */
  public FormattingAttrs getDefaultFormattingAttrs() {
    // Created once, from the data type at first call, and reused after that. Overriding
    // getDataType later does not change it.
    if (m_defaultFormat == null) {
      if (getDataType() == DataType.STRING) {
        m_defaultFormat = FormattingAttrs.getDefaultFormattingAttrs(1);
      } else {
        m_defaultFormat = FormattingAttrs.getDefaultFormattingAttrs(0);
      }
    }
    return m_defaultFormat;
  }

  /* generate the expression that describes this column -- just return an empty string */
  public String buildExpression() {
    return "";
  }

  /**
   * Set the cell at rowIndex to null.
   *
   * @param rowIndex
   */
  public void setNull(int rowIndex) {
    m_cells.setNullAt(rowIndex);
  }

  /**
   * @param selectedRows
   * @param monitor
   * @param retry
   * @return an evaluation result
   */
  public abstract int evaluate(int[] selectedRows, EvaluationProgressMonitor monitor, boolean retry);

  /**
   * @param cs
   * @param selectedRows
   * @return the evaluation result
   */
  public int evaluate(ChemicalSample cs, int[] selectedRows) {
    return evaluate(selectedRows, null, false);
  }

  /**
   * Creates a copy of this column in its own data model.
   *
   * @return the created column
   */
  public Column copy() {
    return copy(m_tableDataModel, false);
  }

  /**
   * Creates a copy of this column for the given data model.
   *
   * @param tdm
   * @return the created column
   */
  public Column copy(DataModel tdm) {
    return copy(tdm, false);
  }

  /**
   * Creates a copy of this column for the given data model.
   *
   * @param tdm
   * @param copyFlag
   * @return the created column
   */
  public abstract Column copy(DataModel tdm, boolean copyFlag);

  /**
   * Creates a copy of this column without its cells.
   *
   * @param tdm
   * @return the created column
   */
  public Column makeEmptyCopy(DataModel tdm) {
    return makeEmptyCopy(tdm, false);
  }

  public abstract Column makeEmptyCopy(DataModel tdm, boolean keepParent);

  /**
   * Causes the info to be updated.
   *
   * @param descriptor
   */
  public abstract void updateInfo(ColumnDescriptor descriptor);

  /**
   * return true if the contents of this Column rely directly on the contents of c (c is its parent)
   *
   * @param c
   * @return
   */
  public boolean dependsOn(Column c) {
    // Compares identity against the resolved parent, which may be the column-0 fallback.
    return c == getParentColumn();
  }

  public String getDescription() {
    StringBuffer result = new StringBuffer();
    Column parentColumn = getParentColumn();
    if (parentColumn != null) {
      result.append(ResourceManager.getResource("DEPENDS_ON_COLUMN"));
      result.append(" ");
      result.append(parentColumn.toString());
    }
    return result.toString();
  }

  /**
   * get the xpath string for the data consumed by this column.
   *
   * @return the xpath string
   */
  public String getXpath() {
    return xpath;
  }

  /**
   * set the xpath string for the data consumed by this column.
   *
   * @param xpath
   */
  public void setXpath(String xpath) {
    this.xpath = xpath;
  }

  /**
   * return the rows in their current order, leaving out rows whose grandparent cell is empty
   *
   * @return
   */
  public int[] getNoReorder() {
    // The array is always full column length. Skipped rows leave trailing zeros, and the count of
    // valid entries is not returned.
    int[] newOrder = new int[m_cells.getSize()];
    int n = getSize();
    int j = 0;
    for (int i = 0; i < n; i++) {
      if (getParentColumn() == null) {
        newOrder[j++] = i;
      } else {
        Column grandParentColumn = getParentColumn().getParentColumn();
        if (grandParentColumn == null) {
          newOrder[j++] = i;
        } else {
          Cell grandParentCell = grandParentColumn.getCellAt(i);
          if (grandParentCell != null && !grandParentCell.isEmpty()) {
            newOrder[j++] = i;
          }
        }
      }
    }
    return newOrder;
  }

  /**
   * map copies of the non-empty cells of this column, sorted by the given comparator, to their row
   * indices
   *
   * @return
   */
  public TreeMap<Cell, Integer> getTreeMap(CellSortCompare cellSortCompare) {
    TreeMap<Cell, Integer> treeMap = new TreeMap<>(cellSortCompare);
    int n = m_cells.getSize();
    for (int i = 0; i < n; i++) {
      Cell iCell = getCellAt(i);
      if (iCell != null && !iCell.isEmpty()) {
        // Cells that the comparator ranks equal share one key. put keeps the first copy as the key
        // but replaces its value, so only the last such row index survives in the map.
        treeMap.put(iCell.copy(), i);
      }
    }

    return treeMap;
  }

  /**
   * Reorder the existing rows based on the list passed to this method. The listed rows come first,
   * in the given order, followed by all remaining rows; each cell gets its new row index.
   *
   * @param oldRowIndexList list of old row indices in the new order
   */
  public void reorderRows(List<Integer> oldRowIndexList) {
    // Listed rows come first in list order, then the unlisted rows in their old order. Every cell
    // gets its new row index. Example: size 4 and list [2, 0] give rows 2, 0, 1, 3.
    CellListModel reorderedRows = new CellListModel();
    reorderedRows.setSize(m_cells.getSize());

    // reset the rows in the new order
    int newRowIndex = 0;
    for (Integer oldRowIndex : oldRowIndexList) {
      Cell cell = m_cells.getCellAt(oldRowIndex);
      m_cells.setNullAt(oldRowIndex);
      if (cell != null) {
        cell.setRowIndex(newRowIndex);
        reorderedRows.set(cell);
      } else {
        reorderedRows.setNullAt(newRowIndex);
      }
      newRowIndex++;
    }

    // tack on all remaining rows
    for (int i = 0; i < m_cells.size(); i++) {
      if (!oldRowIndexList.contains(i)) {
        Cell cell = m_cells.getCellAt(i);
        m_cells.setNullAt(i);
        if (cell != null) {
          cell.setRowIndex(newRowIndex);
          reorderedRows.set(cell);
        } else {
          reorderedRows.setNullAt(newRowIndex);
        }
        newRowIndex++;
      }
    }

    m_cells = reorderedRows;
  }

  public abstract Cell createNewCell(Cell parentCell, Object value);

  public abstract boolean canCellEvaluate(int rowIndex);

  public boolean isEvaluating() {
    return m_isEvaluating;
  }

  public void setSelectedRows(int[] rows) {
    m_selectedRows = rows;
  }

  public Element toElement() {
    Element column = DocumentHelper.createElement("column");
    column.addAttribute("format", getDefaultFormattingAttrs().toString());
    addStandardAttributes(column);
    return column;
  }

  public abstract Column read(Element e);

  public DataType getDataType() {
    return DataType.STRING;
  }

  public ArrayList<Cell> getAllNonNullCells() {
    ArrayList<Cell> result = new ArrayList<>();
    Enumeration<?> allElems = m_cells.elements();
    while (allElems.hasMoreElements()) {
      Cell cell = (Cell) allElems.nextElement();
      if (cell != null) {
        result.add(cell);
      }
    }
    return result;
  }

  // get a collection of column's the selected cells corresponding to
  // m_selectedRows.
  public ArrayList<Cell> getSelectedCells() {
    ArrayList<Cell> result = new ArrayList<>();
    if (m_selectedRows != null) {
      for (int i = 0; i < m_selectedRows.length; i++) {
        Cell cell = getCellAt(m_selectedRows[i]);
        if (cell != null) {
          result.add(cell);
        }
      }
    } else {
      m_log.error("m_selectedRows was null, expected a selection");
    }
    return result;
  }

  // return a collection of column's parent column cells corresponding to
  // m_selectedRows.
  public ArrayList<Cell> getParentCellsForSelectedCells() {
    ArrayList<Cell> result = new ArrayList<>();
    if (m_selectedRows != null) {
      Column parentColumn = getParentColumn();
      if (parentColumn != null) {
        for (int i = 0; i < m_selectedRows.length; i++) {
          Cell parentCell = parentColumn.getCellAt(m_selectedRows[i]);
          if (parentCell != null) {
            result.add(parentCell);
          }
        }
      } else {
        m_log.error("parentColumn was null, expected a parentColumn");
      }
    } else {
      m_log.error("m_selectedRows was null, expected a selection");
    }
    return result;
  }

  // return a collection of parent sample cells for this column's selected
  // m_selectedRows.
  // this column's parent column should be a sample column or have a parent
  // that is a sample column
  public ArrayList<Cell> getParentSampleCellsForSelectedCells() {
    // Looks at most two levels up: the parent, then the grandparent. Any failure is logged and
    // gives an empty list.
    ArrayList<Cell> result = new ArrayList<>();
    if (m_selectedRows != null) {
      Column parentColumn = getParentColumn();
      if (parentColumn != null) {
        // check if the parent column is a sample column
        if (parentColumn.isSampleSourceColumn()) {
          for (int i = 0; i < m_selectedRows.length; i++) {
            Cell parentCell = parentColumn.getCellAt(m_selectedRows[i]);
            if (parentCell != null) {
              result.add(parentCell);
            }
          }
        } else {
          // otherwise, go up one more level to check if the grandparent is the sample column
          parentColumn = parentColumn.getParentColumn();
          if (parentColumn != null) {
            if (parentColumn.isSampleSourceColumn()) {
              for (int i = 0; i < m_selectedRows.length; i++) {
                Cell parentCell = parentColumn.getCellAt(m_selectedRows[i]);
                if (parentCell != null) {
                  result.add(parentCell);
                }
              }
            } else {
              m_log.error("grandParentColumn was " + parentColumn
                  + ". Expected a SampleColumn or a PropertyColumn with samples.");
            }
          } else {
            m_log.error(
                "grandParentColumn was null. Expected a SampleColumn or a PropertyColumn with samples.");
          }
        }
      } else {
        m_log.error("parentColumn was null, expected a parentColumn");
      }
    } else {
      m_log.error("m_selectedRows was null, expected a selection");
    }
    return result;
  }

  // return whether or not this column contains cells with sample references
  private boolean isSampleSourceColumn() {
    // Stops at the first cell that has a sample reference. An all-null column gives false.
    for (int i = 0; i < this.getSize(); i++) {
      Cell cell = this.getCellAt(i);
      if (cell != null) {
        if (cell.getChemicalSampleReference() != null) {
          return true;
        }
      }
    }
    return false;
  }

  public Element cellsToElement() {
    Element result = DocumentHelper.createElement("cells");
    Enumeration<Cell> allRows = m_cells.elements();
    while (allRows.hasMoreElements()) {
      Cell cell = allRows.nextElement();
      if (cell != null) {
        result.add(cell.toElement());
      }
    }
    return result;
  }

  private void addStandardAttributes(Element columnElement) {
    columnElement.addAttribute("modelIndex", String.valueOf(getModelIndex()));
    // getParentColumn may itself rewrite m_parentModelIndex to 0. The else branch therefore writes
    // the value as it stands after that fallback.
    if (getParentColumn() == null) {
      // columns without a parent are set to use themself as a parent
      columnElement.addAttribute("parentIndex", String.valueOf(getModelIndex()));
    } else {
      columnElement.addAttribute("parentIndex", String.valueOf(m_parentModelIndex));
    }
    columnElement.addAttribute("width", String.valueOf(getWidth()));
    columnElement.addAttribute("colorOption", String.valueOf(colorOption));
    columnElement.addAttribute("byValueColor", String.valueOf(byValueColor.getRGB()));
    if (!StringUtils.isEmpty(xpath)) {
      columnElement.addElement("xpath").addCDATA(xpath);
    }
    if (userDefinedHeading != null) {
      columnElement.addAttribute("userDefinedHeading", userDefinedHeading);
    }
    if (evalClass != null) {
      columnElement.addAttribute("evalClass", evalClass);
    }
  }

  public int getSize() {
    return m_cells.size();
  }

  public Cell getCellAt(int rowIndex) {
    Cell result = null;
    // Indices at or beyond the list size give null rather than failing.
    if (rowIndex == -1) {
      result = headerCell;
    } else if (rowIndex < m_cells.size()) {
      result = m_cells.getCellAt(rowIndex);
    }
    return result;
  }

  public void setCellAt(Cell cell, int rowIndex) {
    if (cell != null) {
      // make sure the listModel is the size of the tableDataModel
      if (rowIndex >= m_cells.size() - 1) {
        m_cells.setSize(m_tableDataModel.getRowCount());
      }
      cell.setModifiedDate(Calendar.getInstance().getTime());
      cell.setColumn(this);
      // update the tableDataModel if necessary
      if (rowIndex >= m_tableDataModel.getRowCount() - 1) {
        // Keeps the model one row longer than the highest written row, so a blank row always
        // follows it. Example: with 10 rows, writing row 9 gives 11 rows, and writing row 20 gives
        // 22.
        m_tableDataModel.setRowCount(rowIndex + 2);
      }
      // m_cells.set takes only the cell, so its row index must be assigned before it is stored.
      cell.setRowIndex(rowIndex);
      // remove the footnote of the old cell
      Cell old = m_cells.getCellAt(rowIndex);
      if (old != null) {
        old.setFootnote(null);
      }
      m_cells.set(cell);
    } else {
      // A null cell does not empty the slot. The existing cell is cleared in place and stays in
      // the list.
      Cell old = m_cells.getCellAt(rowIndex);
      if (old != null) {
        old.clear();
      }
    }
  }

  /* modelIndex is a unique id for this column within the tableDataModel. */
  public void setParentColumnId(Column parent) {
    // -1 marks no parent. getParentColumn then falls back to column 0.
    if (parent != null) {
      setParentModelIndex(parent.getModelIndex());
    } else {
      setParentModelIndex(-1);
    }
  }

  public Column getParentColumn() {
    Column parentColumn = null;

    // can only find the parent if there is a tableDataModel
    if (m_tableDataModel != null) {
      // a valid parent other than this column
      if (m_parentModelIndex >= 0 && m_parentModelIndex != this.modelIndex) {
        parentColumn = m_tableDataModel.getColumnByModelIndex(m_parentModelIndex);
      }
      // otherwise fall back to column 0 as the parent, unless already pointing at it or this is
      // column 0
      else if (m_parentModelIndex != 0 && this.modelIndex != 0) {
        // The fallback is written into m_parentModelIndex, so from now on the column is saved and
        // copied as a child of column 0. Example: column 5 with parent index -1 or 5 is re-pointed
        // to 0 and keeps 0.
        setParentModelIndex(0);
        parentColumn = m_tableDataModel.getColumnByModelIndex(m_parentModelIndex);
      }
    }
    return parentColumn;
  }

  public Column[] getChildColumns() {
    ArrayList<Column> childColumns = new ArrayList<>();
    // can only find the children if there is a tableDataModel
    if (m_tableDataModel != null) {
      Enumeration<TableColumn> columns = m_tableDataModel.getAllColumns();
      while (columns.hasMoreElements()) {
        Column column = (Column) columns.nextElement();
        // This compares the raw field. A column becomes a child of column 0 through the fallback
        // only after its own getParentColumn has run.
        if (column.m_parentModelIndex == this.modelIndex) {
          childColumns.add(column);
        }
      }
    }
    return childColumns.toArray(new Column[childColumns.size()]);
  }

  public String getHeading(boolean includeSource) {
    return "";
  }

  public String getHeadingAsHTML() {
    return headerCell.getHTMLText();
  }

  public boolean isRootSampleColumn() {
    return false;
  }

  public boolean isPropertyOf(String propertyString) {
    return false;
  }

  // called when the column is displaying its heading
  @Override
  public Object getHeaderValue() {
    return headerCell.getHeaderCellLabel();
  }

  @Override
  public String toString() {
    String header = headerCell.getHeaderCellLabel();
    StringBuffer result = new StringBuffer(header);
    result.append(": ");
    if (StringUtils.isEmpty(userDefinedHeading)) {
      result.append(getHeading(true));
    } else {
      result.append(userDefinedHeading);
    }
    return result.toString();
  }

  public void setSize(int rowCount) {
    m_cells.setSize(rowCount);
  }

  protected Column populate(Column c) {
    // The attributes are copied first. The cells are then copied with the new column as their
    // owner.
    c = populateEmptyCopy(c);
    c.m_cells = m_cells.copy(c);
    return c;
  }

  protected Column populateEmptyCopy(Column c) {
    c.setPreferredWidth(this.getPreferredWidth());
    c.setParentModelIndex(m_parentModelIndex);
    c.colorOption = this.colorOption;
    c.byValueColor = this.byValueColor;
    c.xpath = this.xpath;
    c.userDefinedHeading = this.userDefinedHeading;
    c.setType(this.getType());
    c.m_defaultFormat = (m_defaultFormat == null) ? null : m_defaultFormat.copy();
    c.evalClass = this.evalClass;
    return c;
  }

  /**
   * Load the cells from the given Element and the previous/current project folder paths.
   *
   * @param cells             the Element
   * @param prevProjectFolder the previous project folder
   * @param projectFolder     the current project folder
   * @throws Exception
   */
  public void loadCells(
      Element cells, File prevProjectFolder, File projectFolder) throws Exception {
    List cellList = cells.elements("cell");
    int cellCount = cellList.size();
    // reset the size of the m_listModel before adding the cells to the list
    m_cells.setSize(cellCount);
    Iterator cellIterator = cellList.iterator();
    while (cellIterator.hasNext()) {
      Element element = (Element) cellIterator.next();
      Cell c = Cell.read(element, this, prevProjectFolder, projectFolder);
      // grow the list model when a cell's index lies beyond its size
      if (c.getRowIndex() >= m_cells.size()) {
        m_cells.setSize(c.getRowIndex() + 1);
      }
      m_cells.set(c);
    }
  }

  // inserting cell at row -> shift all cells down by one
  public void insertCellAt(int row) {
    // Row indices are shifted before the null slot is inserted, so every cell keeps matching its
    // list position.
    for (int i = row; i < m_cells.size(); i++) {
      Cell cell = m_cells.getCellAt(i);
      if (cell != null) {
        cell.setRowIndex(i + 1);
      }
    }
    m_cells.addNull(row);
  }

  // deleting cell at row -> shift all cells up by one
  public void deleteCellAt(int row) {
    Cell deletedCell = m_cells.getCellAt(row);
    // Detaching from the footnote first keeps the footnote from holding a cell that has left the
    // column.
    if (deletedCell != null && deletedCell.getFootnote() != null) {
      deletedCell.getFootnote().removeCell(deletedCell);
    }
    for (int i = row + 1; i < m_cells.size(); i++) {
      Cell cell = m_cells.getCellAt(i);
      if (cell != null) {
        cell.setRowIndex(i - 1);
      }
    }
    m_cells.remove(row);
  }

  // delete cells in rows array -> shift all cells to keep ordered with
  // rows
  public void deleteCellsAt(int[] rows) {
    // rows must be in increasing order. Only the first and last entries are compared, and a
    // mismatch is only logged.
    if (rows[0] > rows[rows.length - 1]) {
      m_log.error("rows[] is not in increasing order");
    }
    int k = rows.length;
    // Deleting from the last row to the first means each removal shifts only rows after it.
    // Indices still to be processed stay valid. Example: for {2, 5}, removing 5 first leaves row 2
    // where it was.
    while (--k >= 0) {
      Cell deletedCell = m_cells.getCellAt(rows[k]);
      if (deletedCell != null && deletedCell.getFootnote() != null) {
        deletedCell.getFootnote().removeCell(deletedCell);
      }
      for (int i = rows[k] + 1; i < m_cells.size(); i++) {
        Cell cell = m_cells.getCellAt(i);
        if (cell != null) {
          cell.setRowIndex(i - 1);
        }
      }
      m_cells.remove(rows[k]);
    }
  }

  public DataModel getDataModel() {
    return m_tableDataModel;
  }

  /**
   * Set the formatting attributes for this Column
   *
   * @param format the format info
   */
  public void setDefaultFormattingAttrs(FormattingAttrs format) {
    m_defaultFormat = format;
  }

  public void clearSelectedCells(int[] selectedCellNumbers) {
    int numSelectedRows = selectedCellNumbers.length;
    for (int i = numSelectedRows - 1; i > -1; i--) {
      Cell cell = m_cells.getCellAt(selectedCellNumbers[i]);
      if (cell != null) {
        // Clears by the cell's own row index, which must match its list position.
        m_cells.setNullAt(cell.getRowIndex());
        cell = null;
      }
    }
  }

  public void keepSelectedCells(int[] selectedCellNumbers) {
    HashSet<Integer> selectedSet = new HashSet<>();
    for (int i = 0; i < selectedCellNumbers.length; i++) {
      selectedSet.add(selectedCellNumbers[i]);
    }

    for (int i = m_cells.getSize() - 1; i > -1; i--) {
      Cell cell = m_cells.getCellAt(i);
      if (cell != null) {
        if (!selectedSet.contains(i)) {
          m_cells.setNullAt(i);
        }
      }
    }
  }

  /**
   * delete cells in rows after "row"
   *
   * @param row
   */
  public void trimCellsAfter(int row) {
    int i = m_cells.size();
    // Removes from the end, keeping rows 0 through row. Example: size 10 and row 3 leave size 4.
    while (--i > row) {
      m_cells.remove(i);
    }
  }

  /**
   * deletes all cells before row and then renumbers all cells starting at 0
   *
   * @param row
   */
  public void trimCellsBefore(int row) {
    int i = row;
    // Removes rows row-1 down to 0. The renumbering afterwards makes the remaining cells' indices
    // start at 0 again.
    while (--i >= 0) {
      m_cells.remove(i);
    }
    renumberCellsToMatchIndex();
  }

  /**
   * set each cell's rowIndex to correspond to its position in the list model
   */
  void renumberCellsToMatchIndex() {
    for (int i = 0; i < m_cells.size(); i++) {
      Cell cell = m_cells.getCellAt(i);
      if (cell != null) {
        cell.setRowIndex(i);
      }
    }
  }

  public boolean isEmpty() {
    boolean empty = true;
    int n = getSize();
    for (int i = 0; i < n; i++) {
      Cell cell = m_cells.getCellAt(i);
      if (cell != null) {
        if (!cell.isEmpty()) {
          empty = false;
          break;
        }
      }
    }
    return empty;
  }

  /**
   * getDescendingSortOrder: map the non-empty cells of this column, sorted in descending order, to
   * their row indices
   *
   * @return
   */
  public TreeMap<Cell, Integer> getDescendingSortOrder() {
    return getTreeMap(new CellSortComparator(null, false));
  }

  /**
   * Map the non-empty cells of this column, sorted in ascending order, to their row indices
   *
   * @return
   */
  public TreeMap<Cell, Integer> getAscendingSortOrder() {
    return getTreeMap(new CellSortComparator(null, true));
  }

  public TreeMap<Cell, Integer> getDescendingSortOrder(SortOptions options) {
    // Create a TreeMap whose keys are cells and whose values are rows.
    return getTreeMap(new CellSortComparator(options, false));
  }

  public TreeMap<Cell, Integer> getAscendingSortOrder(SortOptions options) {
    // Create a TreeMap whose keys are cells and whose values are rows.
    return getTreeMap(new CellSortComparator(options, true));
  }

  public int getViewIndex() {
    if (m_tableDataModel != null) {
      return m_tableDataModel.convertModelIndexToTableViewIndex(getModelIndex());
    } else {
      Exception ce = new Exception("null m_tableDataModel");
      ce.printStackTrace();
      return -1;
    }
  }

  public int getSpreadsheetViewIndex() {
    return m_tableDataModel.convertModelIndexToSpreadsheetViewIndex(getModelIndex());
  }

  public String getName() {
    return getHeading(true);
  }

  /**
   * Return true if column is numeric.
   *
   * @return
   */
  public boolean isNumeric() {
    return false;
  }

  /**
   * Return the parent cell at rowIndex if it exists, null otherwise.
   *
   * @param rowIndex
   * @return
   */
  public Cell getParentCellAt(int rowIndex) {
    Cell cell = null;
    Column parent = getParentColumn();
    if (parent != null) {
      cell = parent.getCellAt(rowIndex);
    }
    return cell;
  }

  /**
   * Return and maybe create parent cell for ChemicalSample at row rowIndex.
   *
   * @param cs
   * @param rowIndex
   * @return parent cell
   */
  public Cell[] getOrMakeParentCellsAt(ChemicalSample cs, int rowIndex) {
    Cell[] parentCells = new Cell[0];
    Column parent = getParentColumn();
    if (parent != null) {
      parentCells = parent.getOrMakeCellsAt(cs, rowIndex);
    }
    return parentCells;
  }

  /**
   * Return the cell at rowIndex as a single-element array, or an empty array if there is none.
   *
   * @param cs
   * @param rowIndex
   * @return
   */
  public Cell[] getOrMakeCellsAt(ChemicalSample cs, int rowIndex) {
    // The base class only looks the cell up and never creates one. A missing cell gives an empty
    // array.
    Cell cell = getCellAt(rowIndex);
    if (cell == null) {
      m_log.warn("the cell at index " + rowIndex + " was null");
      return new Cell[0];
    } else {
      return new Cell[] { cell };
    }
  }

  /**
   * Return the cells of the child columns at row rowIndex.
   *
   * @param rowIndex
   * @return child cells
   */
  public Cell[] getChildCellsAt(int rowIndex) {
    Column[] childColumns = getChildColumns();
    // Entries are null where a child column has no cell at that row.
    Cell[] childCells = new Cell[childColumns.length];
    for (int i = 0; i < childColumns.length; i++) {
      childCells[i] = childColumns[i].getCellAt(rowIndex);
    }
    return childCells;
  }

  /**
   * Return true if any important information has changed in new descriptor.
   *
   * @param descriptor
   * @return
   */
  protected boolean infoChanged(ColumnDescriptor descriptor) {
    boolean changed = true;
    // A null xpath or a null descriptor always counts as changed.
    if (xpath != null && descriptor != null) {
      if (xpath.equals(descriptor.buildXPath())) {
        changed = false;
      }
    }
    return changed;
  }

  /**
   * Indicate whether the heading is empty.
   *
   * @return true if no heading, false otherwise
   */
  public boolean isHeaderEmpty() {
    return false;
  }

  /**
   * return the string used for serializing this class.
   *
   * @return
   */
  public abstract String getType();

  public void setUserDefinedHeading(String aValue) {
    userDefinedHeading = aValue;
  }

  public void setEvalClass(String pClass) {
    evalClass = pClass;
  }

  public String getEvalClass() {
    return evalClass;
  }

  /**
   * Load / instantiate the given EvalEngine class from the jars in the Plugins directory whose names
   * contain "evalengine". If there are no valid EvalEngines located or if an exception is thrown,
   * null is returned.
   *
   * @return EvalEngine (success) || null (failure)
   */
  EvalEngine loadEvalEngine(String className) {
    m_log.error("loading " + className);
    EvalEngine result = null;
    File pluginDir = null;
    JarFile pluginJar = null;
    URL[] jarURLs = null;
    JarFile[] pluginJars = null;
    try {
      pluginDir = new File(WELVITIXPreferences.getCAChePath(), "Plugins");
      // Without a Plugins directory, or when any step throws, the result is null.
      if (pluginDir != null && pluginDir.exists()) {
        File[] engines = pluginDir.listFiles(new FilenameFilter() {
          @Override
          public boolean accept(File dir, String name) {
            // Only names ending in ".jar" count, matched case-sensitively, that contain
            // "evalengine" in any case.
            if (name.endsWith(".jar") && StringUtils.contains(name.toLowerCase(), "evalengine")) {
              return true;
            }
            return false;
          }
        });
        int engineCount = engines.length;
        if (engineCount > 0) {
          jarURLs = new URL[engineCount];
          pluginJars = new JarFile[engineCount];
          for (int i = 0; i < engineCount; i++) {
            pluginJar = new JarFile(engines[i]);
            if (pluginJar != null) {
              jarURLs[i] = engines[i].toURL();
              pluginJars[i] = pluginJar;
            }
          }

          if (jarURLs.length > 0) {
            Class pluginClass = null;
            // One loader spans all matching jars, so className is looked up across every plugin
            // jar at once.
            URLClassLoader dynLoader = new URLClassLoader(jarURLs);
            for (int j = 0; j < pluginJars.length; j++) {
              try {
                // Constructors are tried in the order PropertyColumn, RegressionColumn,
                // AutoQSARColumn, and the first one that fits wins. newInstance(this) succeeds
                // only when this column is of that type.
                pluginClass = dynLoader.loadClass(className);
                result =
                    (EvalEngine)
                        pluginClass.getConstructor(PropertyColumn.class).newInstance(this);
                m_log.info("found a suitable engine");
              } catch (Exception e) {
                try {
                  pluginClass = dynLoader.loadClass(className);
                  result =
                      (EvalEngine)
                          pluginClass.getConstructor(RegressionColumn.class).newInstance(this);
                  m_log.info("found a suitable engine");
                } catch (Exception ee) {
                  // try the next alternative constructor parameter type
                  try {
                    pluginClass = dynLoader.loadClass(className);
                    result =
                        (EvalEngine)
                            pluginClass.getConstructor(AutoQSARColumn.class).newInstance(this);
                    m_log.info("found a suitable engine");
                  }

                  catch (Exception eee) {
                    m_log.error(
                        "Caught an exception while trying to load eval Engine from jar: "
                            + pluginJars[j].getName(), ee);
                    dynLoader.close();
                    return null;
                  }
                }
              }
            }
          }
        } else {
          m_log.info("there were no engines located at: " + pluginDir.toString());
        }
      }
    } catch (Exception e) {
      m_log.error("Caught an exception while trying to load eval engines", e);
      result = null;
    } finally {
      if (pluginJars != null) {
        for (JarFile jar : pluginJars) {
          if (jar != null) {
            try {
              jar.close();
            } catch (IOException e) {
              m_log.error("Caught an exception while closing plugin jar", e);
            }
          }
        }
      }
    }
    return result;
  }

  public static int getVersion() {
    return VERSION;
  }

  public void setParentModelIndex(int parentModelIndex) {
    m_parentModelIndex = parentModelIndex;
  }

  public void setColorOption(int colorOption) {
    this.colorOption = colorOption;
  }

  public int getColorOption() {
    return this.colorOption;
  }

  public void setByValueColor(Color byValueColor) {
    this.byValueColor = byValueColor;
  }

  public Color getByValueColor() {
    return this.byValueColor;
  }

  /**
   *
   * Loop through the cells only in the "eligibleRows" array, pulling the double value out of each
   * in the order considered.
   *
   * @param numEligibleRowsUsed number of entries of eligibleRows to use
   * @param eligibleRows corresponding array of rows
   * @return an array of doubles containing "numEligibleRowsUsed" elements
   */
  public double[] getDoublesFromTheseRows(int[] eligibleRows, int numEligibleRowsUsed) {
    // Rows come from the first numEligibleRowsUsed entries only. A missing cell or an unparsable
    // string gives NaN. An empty string or any other value type leaves the entry at 0.0.
    double[] doubles = new double[numEligibleRowsUsed];
    for (int i = 0; i < numEligibleRowsUsed; i++) {
      int row = eligibleRows[i];
      Cell aCell = m_cells.m_listModel.getElementAt(row);
      if (aCell == null) {
        doubles[i] = Double.NaN;
      } else {
        Object aCellContents = aCell.value;
        if (aCellContents instanceof String) {
          String cellString = (String) aCellContents;
          if (!StringUtils.isEmpty(cellString)) {
            try {
              doubles[i] = Util.parseDouble(cellString);
            } catch (NumberFormatException e) {
              m_log.error("NumberFormatException for row " + i + " in column: " + this);
              e.printStackTrace();
              doubles[i] = Double.NaN;
            }
          }
        } else if (aCellContents instanceof Double) {
          doubles[i] = ((Double) aCellContents).doubleValue();
        } else if (aCellContents instanceof Integer) {
          doubles[i] = ((Integer) aCellContents).doubleValue();
        }
      }
    }
    return doubles;
  }

  /**
   * Loop through the cells, pulling the double value out of each in the order as subsequently
   * considered.
   *
   * @return an array of doubles with one element per row, NaN where there is no number
   */
  public double[] getDoublesFromAllRows() {
    int n = getSize();
    double[] doubles = new double[n];
    for (int i = 0; i < n; i++) {
      Cell aCell = m_cells.m_listModel.getElementAt(i);
      if (aCell == null) {
        doubles[i] = Double.NaN; // default;
      } else {
        Object aCellContents = aCell.value;
        if (aCellContents == null) {
          doubles[i] = Double.NaN; // default;
        } else if (aCellContents instanceof String) {
          if (aCellContents.equals("")) {
            doubles[i] = Double.NaN; // default;
          } else {
            try {
              doubles[i] = Util.parseDouble(((String) aCellContents));
            } catch (NumberFormatException e) {
              e.printStackTrace();
              doubles[i] = Double.NaN; // default;
            }
          }
        } else if (aCellContents instanceof Double) {
          doubles[i] = ((Double) aCellContents).doubleValue();
        } else if (aCellContents instanceof Integer) {
          doubles[i] = ((Integer) aCellContents).doubleValue();
        } else {
          doubles[i] = Double.NaN; // default;
        }
      }
    }
    return doubles;
  }

  /**
   * footnoteOutliers
   */
  public void footnoteOutliers() {
    // allow outlier footnotes for formula columns, too
    if (this instanceof PropertyColumn || this instanceof FormulaColumn) {
      if (columnStatistics == null) {
        // The statistics are built on first use and then reused, so they keep reflecting the data
        // as it was at that point.
        columnStatistics = new ColumnStatistics(this);
      }
      if (columnStatistics != null) {
        // All outliers share the one footnote that getOrMakeFootnote returns for this text.
        ArrayList cells = this.getAllNonNullCells();
        DataModel dataModel = this.getDataModel();
        for (int i = 0, n = cells.size(); i < n; i++) {
          Cell cell = (Cell) cells.get(i);
          Double doubleValue = cell.getDouble();
          if (doubleValue != null) {
            double value = doubleValue.doubleValue();
            // Three-sigma rule. Example: average 10 and standard deviation 2 mark values below 4
            // or above 16.
            if (Math.abs(value - columnStatistics.dataAverage) > 3
                * columnStatistics.dataStandardDeviation) {
              Footnote footnote =
                  dataModel.getOrMakeFootnote(
                      "This point may be an outlier because it is more"
                          + " than three times the standard deviation from "
                          + "the average.");
              cell.setFootnote(footnote);
            }
          }
        }
      }
    }
  }

  /**
   * footnoteStatistics
   */
  public void footnoteStatistics() {
    if (this instanceof PropertyColumn || this instanceof FormulaColumn) {
      if (columnStatistics == null) {
        columnStatistics = new ColumnStatistics(this);
      }
      if (columnStatistics != null) {
        DataModel dataModel = this.getDataModel();
        String footnoteString = columnStatistics.getDescriptionForAFootnote();
        Footnote footnote = dataModel.getOrMakeFootnote(footnoteString);
        headerCell.setFootnote(footnote);
      }
    }
  }

  public void setType(String type) {
    this.type = type;
  }

  /**
   * To be overridden by columns that need to discover their parent; the default returns null.
   *
   * @param dataModel
   * @return
   */
  public Column findParentColumn(DataModel dataModel) {
    return null;
  }

  /**
   * Return the last row that has data.
   *
   * @return the last row with data, or -1 if there is none
   */
  public int getLastRowWithData() {
    int lastRowWithData = this.getSize();
    // The post-decrement tests the old value and then steps down. If no row has data, the loop
    // exits with -1. Example: size 5 with data up to row 2 checks 4, 3 and 2, then returns 2.
    while (lastRowWithData-- > 0) {
      Cell cell = this.getCellAt(lastRowWithData);
      if (cell != null) {
        if (!cell.isEmpty()) {
          break;
        }
      }
    }
    return lastRowWithData;
  }

  /**
   * Prunes selection according to whether cells in this column have parent cells.
   *
   * @param selectedRows to be considered for evaluation
   * @return an array of selectedRows to be evaluated
   */
  public int[] trimSelectionForEvaluation(int[] selectedRows) {
    int[] trimmedSelectedRows = new int[selectedRows.length];

    int next = 0;
    for (int i = 0; i < selectedRows.length; i++) {
      // Only rows whose parent cell is null are dropped; empty but present parent cells are kept.
      // The order is unchanged. With no parent column every row is dropped.
      if (this.getParentCellAt(selectedRows[i]) != null) {
        trimmedSelectedRows[next++] = selectedRows[i];
      }
    }

    int[] trimmedSelection = new int[next];
    System.arraycopy(trimmedSelectedRows, 0, trimmedSelection, 0, next);

    return trimmedSelection;
  }

  public abstract class CellSortCompare implements Comparator {}

  public class CellSortComparator extends CellSortCompare implements Comparator {

    SortOptions m_options;

    boolean m_ascending;

    boolean m_caseSenstive;

    @Override
    public int compare(Object o1, Object o2) {
      Cell c1 = (Cell) o1;
      Cell c2 = (Cell) o2;

      // Descending order negates only the primary comparison. The secondary column follows its own
      // direction flag.
      boolean useSecondaryColumn = (m_options != null && m_options.getSecondaryColumn() != null);

      int retval = c1.compareTo(c2, m_caseSenstive, !useSecondaryColumn);
      // If equal values and there is a secondary column, sort on that
      // if there isn't a secondary column, sort in row index order
      if (retval != 0) {
        retval = m_ascending ? retval : -retval;
      }

      if (retval == 0 && useSecondaryColumn) {
        int r1 = c1.getRowIndex();
        int r2 = c2.getRowIndex();
        Cell c21 = m_options.getSecondaryColumn().getCellAt(r1);
        Cell c22 = m_options.getSecondaryColumn().getCellAt(r2);
        // If either secondary cell is missing the result stays 0, and getTreeMap then merges the
        // two rows under one key.
        if (c21 != null && c22 != null) {
          retval = c21.compareTo(c22, m_caseSenstive, true);
          if (retval != 0) {
            retval = m_options.isSecondaryColumnAscending() ? retval : -retval;
          }
        }
      }
      return retval;
    }

    public CellSortComparator(SortOptions options, boolean ascending) {
      super();
      this.m_options = options;
      m_ascending = ascending;
      m_caseSenstive = (m_options != null && m_options.isCaseSensitiveText());
    }
  }

  public class CellAscendingSortCompare extends CellSortCompare implements Comparator {
    SortOptions m_options;

    @Override
    public int compare(Object o1, Object o2) {
      Cell c1 = (Cell) o1;
      Cell c2 = (Cell) o2;

      boolean useSecondaryColumn = (m_options != null && m_options.getSecondaryColumn() != null);
      // If equal values and there is a secondary column, sort on that
      // if there isn't a secondary column, sort in row index order
      boolean caseSensitive = m_options != null && m_options.isCaseSensitiveText();
      int retval = c1.compareTo(c2, caseSensitive, !useSecondaryColumn);
      if (retval == 0 && useSecondaryColumn) {
        int r1 = c1.getRowIndex();
        int r2 = c2.getRowIndex();
        Cell c21 = m_options.getSecondaryColumn().getCellAt(r1);
        Cell c22 = m_options.getSecondaryColumn().getCellAt(r2);
        if (c21 != null && c22 != null) {
          retval = c21.compareTo(c22, m_options.isCaseSensitiveText(), true);
          if (retval != 0) {
            retval = m_options.isSecondaryColumnAscending() ? retval : -retval;
          }
        }
      }
      return retval;
    }

    public CellAscendingSortCompare(SortOptions options) {
      super();
      this.m_options = options;
    }
  }

  public class CellDescendingSortCompare extends CellSortCompare implements Comparator {

    SortOptions m_options;

    @Override
    public int compare(Object o1, Object o2) {
      Cell c1 = (Cell) o1;
      Cell c2 = (Cell) o2;

      boolean useSecondaryColumn = (m_options != null && m_options.getSecondaryColumn() != null);
      // If equal values and there is a secondary column, sort on that
      // if there isn't a secondary column, sort in row index order
      boolean caseSensitive = m_options != null && m_options.isCaseSensitiveText();
      // Swapping the arguments reverses the primary order without negating the result.
      int retval = c2.compareTo(c1, caseSensitive, !useSecondaryColumn);
      if (retval == 0 && useSecondaryColumn) {
        int r1 = c1.getRowIndex();
        int r2 = c2.getRowIndex();
        Cell c21 = m_options.getSecondaryColumn().getCellAt(r1);
        Cell c22 = m_options.getSecondaryColumn().getCellAt(r2);

        if (c21 != null && c22 != null) {
          if (m_options.isSecondaryColumnAscending()) {
            retval = c21.compareTo(c22, m_options.isCaseSensitiveText(), true);
          } else {
            retval = c22.compareTo(c21, m_options.isCaseSensitiveText(), true);
          }
        }
      }
      return retval;
    }

    public CellDescendingSortCompare(SortOptions options) {
      super();
      this.m_options = options;
    }
  }

  /**
   * Can a column be sorted (there is a cell for each corresponding row in the parent column(s))
   *
   * @return
   */
  public boolean isSortable() {
    // True only if at least one cell exists and every row holding a cell also has a non-empty
    // parent cell and, where present, a non-empty grandparent cell.
    boolean empty = true;
    int n = getSize();
    for (int i = 0; i < n; i++) {
      Cell cell = getCellAt(i);
      if (cell != null) {
        empty = false;
        Column parent = getParentColumn();
        if (parent != null) {
          Cell parentCell = parent.getCellAt(i);
          if ((parentCell == null) || parentCell.isEmpty()) {
            return false;
          }
          Column grandParent = parent.getParentColumn();
          if (grandParent != null) {
            Cell grandParentCell = grandParent.getCellAt(i);
            if ((grandParentCell == null) || grandParentCell.isEmpty()) {
              return false;
            }
          }
        }
      }
    }
    return !empty;
  }

  public boolean isSelected() {
    return isHeaderSelected();
  }

  public boolean isHeaderSelected() {
    return headerCell.isSelected();
  }

  public void setHeaderSelected(boolean selected) {
    if (selected) {
      headerCell.selectHeader();
    } else {
      headerCell.unselectHeader();
    }
  }

  /**
   * Return double value of the cell at row if able.
   *
   * @return
   */
  public double getDoubleFromRow(int row) {
    double doubleValue = java.lang.Double.NaN;
    Cell aCell = null;
    // Row -1 reads the header cell. Out-of-range rows and non-numeric content give NaN.
    if (row == -1) {
      aCell = this.headerCell;
    } else if (row < this.m_cells.size()) {
      aCell = m_cells.getCellAt(row);
    }
    if (aCell != null) {
      Object aCellContents = aCell.value;
      if (aCellContents instanceof String) {
        try {
          doubleValue = Util.parseDouble(((String) aCellContents));
        } catch (NumberFormatException e) {
          e.printStackTrace();
        }
      } else if (aCellContents instanceof Double) {
        doubleValue = ((Double) aCellContents).doubleValue();
      } else if (aCellContents instanceof Integer) {
        doubleValue = ((Integer) aCellContents).doubleValue();
      }
    }
    return doubleValue;
  }
  
  /**
   * Convenience Function
   * @param dataCol
   * @param row
   * @return
   */
  public static Double getDoubleFromCell( Column dataCol, int row ) {
	    Double doubleValue = null;
	    Cell aCell = dataCol.getCellAt( row );
	    if( aCell != null ) {
	      doubleValue = aCell.getDouble( );			      
	    }
	    return doubleValue;
	  }
  
  

  public int countValidValues() {
    int count = 0;
    int n = getSize();
    for (int j = 0; j < n; j++) {
      // Counts rows whose cell gives a non-null getDouble. Missing cells are not counted.
      Double dataValue = getDoubleFromCell(this, j);
      if (dataValue != null) {
        count++;
      }
    }
    return count;
  }

  public int countValidValuesInSelection(int[] selectedRows) {
    int count = 0;
    if (selectedRows != null) {
      for (int j = 0; j < selectedRows.length; j++) {
        Double dataValue = getDoubleFromCell(this, selectedRows[j]);
        if (dataValue != null) {
          count++;
        }
      }
    }
    return count;
  }

  public String getFootnoteReportInHtml(int[] selectedRows) {
    StringBuffer htmlReport = new StringBuffer();
    Column parentColumn = this.getParentColumn();
    // build up html string

    if (selectedRows == null && m_tableDataModel != null) {
      selectedRows = new int[m_tableDataModel.getRowCount()];
      for (int i = 0; i < selectedRows.length; i++) {
        selectedRows[i] = i;
      }
    }

    if (selectedRows != null && m_tableDataModel != null) {
      if (selectedRows.length > m_tableDataModel.getRowCount()) {
        m_tableDataModel.setRowCount(selectedRows.length);
      }
    }

    // Labels come from the grandparent cell when there is one, else from the parent cell. With no
    // parent at all the cell's own text is used.
    if (parentColumn != null) {
      Column grandParentColumn = parentColumn.getParentColumn();
      if (grandParentColumn != null) {
        parentColumn = grandParentColumn;
      }
    }
    boolean firstPass = true;
    for (int i = 0; i < selectedRows.length; i++) {
      Cell cell = this.getCellAt(selectedRows[i]);
      if (cell != null) {
        Footnote footnote = cell.getFootnote();
        if (footnote != null) {
          // The <dl> is opened only on the first footnote. A non-empty buffer below therefore
          // always means it needs closing.
          if (firstPass) {
            htmlReport.append("<dl>");
            firstPass = false;
          }
          if (parentColumn != null) {
            Cell parentCell = parentColumn.getCellAt(selectedRows[i]);
            if (parentCell != null) {
              htmlReport.append("<dt>").append(parentCell.getText()).append(": </dt>");
            }
          } else {
            htmlReport.append("<dt>").append(cell.getText()).append(": </dt>");
          }

          htmlReport.append("<dd>").append(footnote.getText()).append("</dd>");
        }
      }
    }

    if (htmlReport.length() > 0) {
      htmlReport.append("</dl>");
    }

    return htmlReport.toString();
  }

  /**
   * get the name assigned to this column for use in equations.
   *
   * @return
   */
  public String getNameForEquation() {
    // this allows users to set a custom name for a column.
    if (userDefinedHeading != null) {
      // Any non-null heading wins, even an empty one. toString instead falls back to getHeading
      // when it is empty.
      return userDefinedHeading;
    }

    return getName();
  }

  /**
   * To be overridden to clear column dependencies for the given rows; default is a no-op
   *
   * @param rows
   */
  public void clearDependencies(int[] rows) {}

  public void nullAllRowsToFirstSelected(int[] selectedRows) {
    // Inserts selectedRows[0] empty rows at the top, shifting all cells down. Example: a first
    // selected row of 3 pushes row 0 to row 3. The array must not be empty.
    for (int j = 0; j < selectedRows[0]; j++) {
      this.insertCellAt(j);
    }
  }

  public int[] getSelectedRows() {
    if (m_selectedRows != null) {
      // A copy is returned, so callers cannot change this column's selection through it.
      return m_selectedRows.clone();
    }
    return null;
  }

  public ColumnStatistics getColumnStatistics() {
    return columnStatistics;
  }

  /**
   * Method stub to be overridden to reassign column dependencies. Default is a no-op.
   *
   * @param clipColumnsToPasteColumns
   */
  public void reassignDependents(HashMap clipColumnsToPasteColumns) {}

  /**
   * Make a copy of this column; rows where patternColumn has data are cleared in this column and
   * kept in the copy, all other rows are cleared in the copy.
   *
   * @param patternColumn
   * @return the new column
   */
  Column moveCellsToNewColumn(Column patternColumn) {
    // create a new column modeled after this column
    Column newColumn = this.copy();
    int n = m_cells.size();
    for (int i = 0; i < n; i++) {
      Cell patternCell = patternColumn.getCellAt(i);
      if (patternCell != null && !patternCell.isEmpty()) {
        // move the element from one column to another
        this.setCellAt(null, i);
      } else {
        newColumn.setCellAt(null, i);
      }
    }
    return newColumn;
  }

  /**
   * Make a copy of this column and overwrite its cells with the non-empty cells of
   * columnToBeMerged.
   *
   * @param columnToBeMerged
   * @return the new column
   */
  Column mergeIntoNewColumn(Column columnToBeMerged) {
    Column newColumn = this.copy();
    int n = newColumn.m_cells.size();
    for (int i = 0; i < n; i++) {
      Cell cellToBeMerged = columnToBeMerged.getCellAt(i);
      // only cells that contain data are merged
      if (cellToBeMerged != null && !cellToBeMerged.isEmpty()) {
        // setCellAt rebinds the merged cell to newColumn, giving it this row index and a new
        // modified date. The same Cell object is moved, not copied, and now reports newColumn as
        // its column.
        newColumn.setCellAt(cellToBeMerged, i);
      }
    }
    return newColumn;
  }

  public void addColumnListener(ColumnListener listener) {
    // A listener already registered is not added twice.
    if (!m_listeners.contains(listener)) {
      m_listeners.add(listener);
    }
  }

  public void removeColumnListener(ColumnListener listener) {
    m_listeners.remove(listener);
  }

  public List<ColumnListener> getColumnListeners() {
    // A copy is returned, so listeners can be added or removed while a caller iterates.
    return new ArrayList<>(m_listeners);
  }

  public boolean isCreatingResultingSamples() {
    return false;
  }

  /**
   * @param autoSaveUtil to set
   */
  public void setAutoSaveUtil(AutoSaveUtil autoSaveUtil) {
    this.autoSaveUtil = autoSaveUtil;
  }

  /**
   * @return the autoSaveUtil
   */
  public AutoSaveUtil getAutoSaveUtil() {
    return autoSaveUtil;
  }

  public DescriptorCache getDescriptorCache() {
    // Bound to the data model at first call. A later setDataModel does not rebind it.
    if (m_descriptorCache == null)
      m_descriptorCache = new DescriptorCache(m_tableDataModel, this);
    return m_descriptorCache;
  }
}
