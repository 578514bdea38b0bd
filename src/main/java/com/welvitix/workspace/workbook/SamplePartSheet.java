/*
 * Shows one SamplePart as a spreadsheet made of two tables that share that part as their model. A
 * narrow row-header table (an IDColumn) sits in the scroll pane's row-header viewport, and a
 * scrolling SamplePropertyColumns table holds the property values. Each constructor prepares
 * column models, then calls init, which builds both tables, shares one row selection model between
 * this sheet and the properties table, and reselects the part references that were selected
 * before. Model events reaching the sheet are passed on to both child tables. Header and body
 * mouse listeners turn clicks into column highlighting, d-flag selection and a context menu, whose
 * entries come from key bindings the set...Action methods must install first.
 */
package com.welvitix.workspace.workbook;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Connectors;
import com.welvitix.chemicalsample.DFlagProperty;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.chemicalsample.SamplePropertyHeader;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.ui.CACheCellEditor;
import com.welvitix.ui.ColumnResizer;
import com.welvitix.ui.SelectableColumn;
import com.welvitix.window.ChemSampModifiedEvent;
import com.welvitix.window.ChemSampSharedContainerListener;
import com.welvitix.window.ChemicalSampleSwapEvent;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.actions.CACheUndoAction;
import com.welvitix.workspace.workbook.actions.WBEditCutAction;
import com.welvitix.workspace.workbook.actions.WBEditPasteAction;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;

import javax.swing.Action;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * SamplePartSheet displays a SamplePart as an ID row header table next to a sample properties table.
 */
public class SamplePartSheet extends JTable implements ChemSampSharedContainerListener {
    /**
     * Created in createSamplePropertiesTable around the properties table; init then fills its
     * row-header viewport and upper-left corner.
     */
    protected JScrollPane m_jsp;
    /**
     * Created in init and installed on both this sheet and the properties table, so row selection
     * made in one is seen by the other.
     */
    protected ListSelectionModel m_selectionModel;
    /**
     * Row-header table; createIDTable may replace its selection model with the part's
     * DFlagProperty, so its row selection is the d-flag selection.
     */
    protected IDColumn m_IDcolumn;

    /**
     * Assigned in init, not in the constructors; the same part also backs the ID table and the
     * properties table.
     */
    protected SamplePart m_tableModel;

    protected SamplePropertyColumns m_samplePropertiesTable;
    protected JViewport m_viewPort;
    /**
     * Each constructor supplies this before init, which passes it to createIDTable.
     */
    protected TableColumnModel m_rowHeaderModel;
    /**
     * The three markers are used by the main column model's addColumn to cut an HTML header down
     * to the plain property name.
     */
    private static final String HTML_CLOSE_TAG = "</html>";
    private static final String HTML_END = "'>";
    private static final String HTML_START = "</div>";
    /**
     * Any header whose text contains this substring anywhere gets a non-editable cell editor.
     */
    private static final String ID_PROPERTY_NAME = "ID";
    /**
     * Written by setViewSelectionOnly; isViewSelectionOnly reads the model's flag rather than this
     * field.
     */
    private boolean m_viewSelectionOnly;
    private static Logger m_log = LogManager.getLogger(SamplePartSheet.class);
    /**
     * Captured at construction and cleared in destroy; createAndShowPopup asks the Workspace for
     * its undo manager directly.
     */
    private CACheUndoManager m_undoManager = Workspace.getInstance().getUndoManager();
    /**
     * Replaced on every render of an ID cell; only its header's background and foreground colours
     * are read.
     */
    private JTable standardTable;
    /**
     * Passed to the SamplePropertyColumns table; stays null when the two-column-model constructor
     * is used.
     */
    private ChemicalSampleChildWindow m_parent;

    /**
     * Rebuilt from scratch on every popup request.
     */
    private JPopupMenu m_Popup;


    /**
     * Constructor
     *
     * @param m      the SamplePart to display
     * @param parent the owning WorkbookWindow
     */
    @SuppressWarnings("serial")
    public SamplePartSheet(SamplePart m, WorkbookWindow parent) {
        // JTable's constructor installs the model here; m_tableModel itself is only set later in
        // init.
        super(m);
        m_parent = parent;
        setSelectionBackground(Color.lightGray);
        setSelectionForeground(Color.BLACK);
        m_viewSelectionOnly = true;
        // This becomes the main table's column model. Its addColumn runs once for each
        // SelectableColumn added in createSamplePropertiesTable. It turns the raw header into a
        // localized name with units, picks width, renderer and editor, and may skip the column
        // altogether. It reads m_tableModel, which init sets before it builds the columns.
        columnModel = new DefaultTableColumnModel() {
            @Override
            public void addColumn(TableColumn tc) {
                // if html exists, strip the html stuff down to just the column name
                // it would be nice to pass the column name to the renderer -- do it later
                String headerString = tc.getHeaderValue().toString();
                // A close tag after position 0 marks an HTML header; the text between the HTML_END
                // and HTML_START markers is kept as the property name.
                if (headerString.indexOf(HTML_CLOSE_TAG) > 0) {
                    headerString = StringUtils.substringBetween(headerString, HTML_END, HTML_START);
                }
                // see if you can get the SamplePropertyHeader for purposes of determining units
                SamplePropertyHeader spheader;
                // A bracketed header names an element of a parent property: for "name[2]" the
                // header is looked up as "name".
                if (headerString.indexOf("[") > -1) {
                    String parentProp = StringUtils.substringBefore(headerString, "[");
                    spheader = DataDictionary.getInstance().getSamplePropertyHeader(parentProp);
                } else {
                    spheader = DataDictionary.getInstance().getSamplePropertyHeader(headerString);
                }
                // don't show system properties unless flag is set to show them
                if (spheader != null && spheader.isSystemProperty() && !WELVITIXPreferences.isShowSystemProperties()) {
                    // Returning before super.addColumn keeps the column out of the view, though
                    // the model still has it, so view indices can differ from model indices.
                    return;
                }

                String localizedHeader = null;
                if (headerString != null) {
                    // Resource key is "property_" plus the header. For a header "dock_score" whose
                    // property has non-empty units, the text becomes the localized name + "
                    // [score]". A display unit of "noUnit" adds no bracket, and empty units skip
                    // the step.
                    localizedHeader = ResourceManager.getResource("property_" + headerString);
                    // for units, leave them out if they are not available.  Use the adjective "score" 
                    // for the dock_score units column
                    if (spheader != null) {
                        // get the display units using the preference settings
                        if (!StringUtils.isEmpty(spheader.getUnits())) {
                            String units = DataDictionary.getDisplayUnits(spheader.getUnits());
                            if (headerString.equals("dock_score")) {
                                units = "score";
                            }
                            if (!units.equals("noUnit")) {
                                localizedHeader += " [" + units + "]";
                            }
                        }
                    }
                }
                // The localized text replaces the header value before the column enters the model,
                // so model listeners see the final text.
                tc.setHeaderValue(localizedHeader);
                super.addColumn(tc);
                // determine number of characters combining and property name and units,
                // for word wrap we want only the max character length.  If you want to
                // truncate the property name/units headers, set these at column creation
                // time rather than at add column time.  
                FontMetrics fm = SamplePartSheet.this.getTableHeader().getFontMetrics(SamplePartSheet.this.getTableHeader().getFont());
                Rectangle2D rect = fm.getStringBounds(localizedHeader,
                        SamplePartSheet.this.getGraphics());
                int finalLength = 60;
                if (rect.getWidth() > finalLength) {
                    finalLength = (int) rect.getWidth();
                }
                tc.setPreferredWidth(finalLength);
                // set justification from the model's column justification
                TextCellRenderer tcr = new TextCellRenderer(finalLength,
                        SamplePartSheet.this.m_tableModel.getColumnJustification(tc.getModelIndex()));
                tc.setCellRenderer(tcr);
                // Allow for editing for all columns regardless of column name
                CACheCellEditor cce = new CACheCellEditor(new JTextField(), true);
                // However, ID column is never editable
                if (headerString.indexOf(ID_PROPERTY_NAME) > -1) {
                    cce = new CACheCellEditor(new JTextField(), false);
                }
                tc.setCellEditor(cce);
                // setHeaderCellProperties casts to SelectableColumn, so only SelectableColumn
                // instances may be added through this model.
                setHeaderCellProperties(tc);
            }
        };
        // Row-header model for this constructor: only the first addColumn call does anything. It
        // first inserts a synthetic selector column capped at 40 pixels, then the supplied column,
        // so the ID table ends up with two columns and later additions are ignored.
        m_rowHeaderModel = new DefaultTableColumnModel() {
            @Override
            public void addColumn(TableColumn tc) {
                if (getColumnCount() == 0) {
                    TableColumn idtc = new TableColumn();
                    idtc.setMaxWidth(40);

                    // Cells of the selector column are painted like header cells, taking colours
                    // from a throwaway table's header and centering the value.
                    idtc.setCellRenderer(new DefaultTableCellRenderer() {
                        @Override
                        public Component getTableCellRendererComponent(
                                JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

                            // Center the cell contents in header
                            SamplePartSheet.this.standardTable = new JTable();
                            JLabel result = (JLabel) super.getTableCellRendererComponent(
                                    table, value, isSelected, hasFocus, row, column);

                            result.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
                            result.setBackground(SamplePartSheet.this.standardTable.getTableHeader().getBackground());
                            result.setForeground(SamplePartSheet.this.standardTable.getTableHeader().getForeground());
                            result.setHorizontalAlignment(SwingConstants.CENTER);
                            return result;
                        }
                    });
                    idtc.setCellEditor(new CACheCellEditor(new JTextField(), false));
                    // The selector column's header is an empty 50x60 label, so that corner area
                    // shows no text.
                    idtc.setHeaderRenderer(new TableCellRenderer() {

                        @Override
                        public Component getTableCellRendererComponent(JTable table,
                                                                       Object value, boolean isSelected, boolean hasFocus, int row, int column) {

                            JLabel component = new JLabel();
                            component.setPreferredSize(new Dimension(50, 60));
                            component.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
                            component.setBackground(table.getTableHeader().getBackground());
                            component.setForeground(table.getTableHeader().getForeground());
                            return component;
                        }
                    });
                    // The selector goes in first, so it is column 0 and the label column is last;
                    // IDHeaderListener depends on both of these positions.
                    super.addColumn(idtc);
                    TextCellRenderer tcr = new TextCellRenderer(70, 0);
                    tc.setCellRenderer(tcr);
                    // Label width comes from the part; the header text is the resource for
                    // "object_class_" plus the part's name.
                    tc.setMaxWidth(m_tableModel.getPartRefLabelWidth());
                    tc.setHeaderValue(ResourceManager.getResource("object_class_" + m_tableModel.getName()));
                    super.addColumn(tc);

                    setHeaderCellProperties(tc);
                    CACheCellEditor cce = new CACheCellEditor(new JTextField(), false);
                    tc.setCellEditor(cce);
                }
            }
        };
        // init must run after both column models exist, since it builds the tables from them.
        init(m);

        // Connectors parts get no header or body listeners and no focus forwarding from the ID
        // column.
        if (!(m_tableModel instanceof Connectors)) {
            JTableHeader header = m_samplePropertiesTable.getTableHeader();
            header.addMouseListener(new HeaderListener(m_samplePropertiesTable));
            m_samplePropertiesTable.addMouseListener(new BodyListener(m_samplePropertiesTable));

            JTableHeader idHeader = m_IDcolumn.getTableHeader();
            idHeader.addMouseListener(new IDHeaderListener(m_IDcolumn));
            // Selecting in the ID column moves keyboard focus to the properties table, where the
            // copy, paste and other key bindings live.
            m_IDcolumn.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

                @Override
                public void valueChanged(ListSelectionEvent e) {
                    if (m_samplePropertiesTable != null) {
                        m_samplePropertiesTable.requestFocusInWindow();
                    }
                }
            });
        }

    }

    /**
     * Gives the column a multi-line header renderer; the cast fails for any column that is not a
     * SelectableColumn.
     */
    private void setHeaderCellProperties(TableColumn tc) {
        TableCellRenderer mlr = new MultiLineHeaderRenderer((SelectableColumn) tc);
        tc.setHeaderRenderer(mlr);
    }

    /**
     * Constructor.
     *
     * @param tm        a TableModel
     * @param rowHeader a TableColumnModel for the fixed column that will be the row header.
     * @param mainTable a TableColumnModel for the main (scrolling) table
     */
    public SamplePartSheet(SamplePart tm, TableColumnModel rowHeader, TableColumnModel mainTable) {
        // No parent window, header listeners or focus forwarding are set up on this path; the
        // caller's models are used as they are.
        super(tm);
        m_rowHeaderModel = rowHeader;
        columnModel = mainTable;
        init(tm);
    }

    /**
     * Constructor.
     *
     * @param tm        a TableModel
     * @param mainTable a TableColumnModel for the main (scrolling) table
     * @param parent    ChemicalSampleChildWindow
     */
    @SuppressWarnings("serial")
    public SamplePartSheet(SamplePart tm, TableColumnModel mainTable, ChemicalSampleChildWindow parent) {
        // Unlike the first constructor, this one installs its mouse listeners and focus forwarding
        // for every part type, including Connectors.
        super(tm);
        m_parent = parent;
        final SamplePart sp = tm;
        // Single-column row header: only the first added column is used, capped at 45 pixels. Its
        // header is the resource keyed by the part's name with no prefix. m_tableModel is already
        // set when this runs, because createIDTable runs inside init.
        m_rowHeaderModel = new DefaultTableColumnModel() {
            @Override
            public void addColumn(TableColumn tc) {
                if (getColumnCount() == 0) {
                    tc.setMaxWidth(45);
                    tc.setCellRenderer(new DefaultTableCellRenderer() {
                        @Override
                        public Component getTableCellRendererComponent(
                                JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                            // Center the cell contents in header
                            SamplePartSheet.this.standardTable = new JTable();
                            JLabel result = (JLabel) super.getTableCellRendererComponent(
                                    table, value, isSelected, hasFocus, row, column);

                            result.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
                            result.setBackground(SamplePartSheet.this.standardTable.getTableHeader().getBackground());
                            result.setForeground(SamplePartSheet.this.standardTable.getTableHeader().getForeground());
                            result.setHorizontalAlignment(SwingConstants.CENTER);
                            return result;
                        }
                    });
                    // Put the localized part name in the header
                    tc.setHeaderValue(ResourceManager.getResource(m_tableModel.getName()));
                    super.addColumn(tc);
                    setHeaderCellProperties(tc);

                    CACheCellEditor cce = new CACheCellEditor(new JTextField(), false);
                    tc.setCellEditor(cce);
                }
            }
        };
        // The caller's main column model is used unchanged, so its own addColumn decides what each
        // column looks like.
        columnModel = mainTable;
        init(tm);
        // mouse listener to enable popping up context menu
        JTableHeader header = m_samplePropertiesTable.getTableHeader();
        header.addMouseListener(new HeaderListener(m_samplePropertiesTable));
        m_samplePropertiesTable.addMouseListener(new BodyListener(m_samplePropertiesTable));

        JTableHeader idHeader = m_IDcolumn.getTableHeader();
        idHeader.addMouseListener(new IDHeaderListener(m_IDcolumn));

        m_IDcolumn.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                m_samplePropertiesTable.requestFocusInWindow();
            }
        });
    }

    /**
     * The index is a view index into the properties table's column model, not this sheet's;
     * selectColumn relies on this.
     */
    public TableColumn getColumn(int index) {
        return m_samplePropertiesTable.getColumnModel().getColumn(index);
    }

    /**
     * Return the main table.
     *
     * @return JTable
     */
    public JTable getSamplePropertiesTable() {
        return m_samplePropertiesTable;
    }

    /**
     * Return the SamplePart being displayed by this sheet
     *
     * @return SamplePart
     */
    public SamplePart getSamplePart() {
        return m_tableModel;
    }

    private void init(SamplePart tm) {
        // Must be set before createIDTable and createSamplePropertiesTable, which both read it,
        // including through the column models' addColumn overrides.
        m_tableModel = tm;
        PartRef[] selectedAtoms = tm.getSelectedPartRefs(); // this has to be done first, to avoid overwriting good data
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // Register for events from the model
        m_tableModel.addTableModelListener(this);

        // Must exist before createSamplePropertiesTable, which hands it to the properties table.
        m_selectionModel = new DefaultListSelectionModel();
        setSelectionModel(m_selectionModel);

        // this.columnModel is a "duplicate" TableColumnModel to the columns needed in tableModel 
        // This row header will contain the row numbers and ***ID column
        createIDTable(m_rowHeaderModel);
        // Create the columns associated with the Sample data table
        createSamplePropertiesTable(columnModel);

        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        setAutoscrolls(true);
        setRowSelectionAllowed(true);
        setCellSelectionEnabled(true);
        // Must turn off auto-create so that resizing columns is robust
        setAutoCreateColumnsFromModel(false);
        setName(m_tableModel.getName());

        m_viewPort = new JViewport();
        m_viewPort.setView(m_IDcolumn);
        m_viewPort.setPreferredSize(m_IDcolumn.getMaximumSize());
        // m_jsp was created by createSamplePropertiesTable just above, so this has to follow that
        // call.
        m_jsp.setRowHeader(m_viewPort);
        // Putting the ID table's header in the corner lines it up with the properties table's
        // header row.
        m_jsp.setCorner(JScrollPane.UPPER_LEFT_CORNER, m_IDcolumn.getTableHeader());

        // size the columns of both the main table and the ID column
        ColumnResizer.adjustColumnPreferredWidths(this, columnModel);
        ColumnResizer.adjustColumnPreferredWidths(m_IDcolumn, m_rowHeaderModel);

        // Selections saved at the top of init are reapplied now that both tables and their
        // selection models are in place.
        for (PartRef selectedRef : selectedAtoms) {
            tm.selectPart(selectedRef);
        }

    }

    /**
     * Create the columns for the selection column.
     *
     * @param rowHeaderModel the TableColumnModel for the IDFlag column
     */
    protected void createIDTable(TableColumnModel rowHeaderModel) {
        // The IDcolumn is used for the row header.
        // Make an anonymous extension of IDColumn class so that
        // we can trap scroll rect events and pass on down.
        m_IDcolumn = new IDColumn(m_tableModel, rowHeaderModel, null) {
            // Forwarding the scroll keeps the properties table's rows in line with the row header
            // whenever the ID table scrolls to a rectangle.
            @Override
            public void scrollRectToVisible(Rectangle aRect) {
                super.scrollRectToVisible(aRect);
                m_samplePropertiesTable.scrollRectToVisible(aRect);
            }
        };

        // get the d-flag property if available
        DFlagProperty dflags = (DFlagProperty) m_tableModel.getProperty("dflag");

        // if there's a DFlagProperty, set the DefaultListSelectionModel to the
        // d-flag property extension of DefaultListSelectionModel
        if (dflags != null && !(m_tableModel instanceof Connectors)) {
            // The flags are synced into the selection model before it is installed, so the ID
            // column opens showing the current d-flag state.
            dflags.syncSelectionModel();
            m_IDcolumn.setSelectionModel(dflags);
        }

        m_IDcolumn.setCellSelectionEnabled(true);

        m_IDcolumn.setAutoscrolls(true);
        // Whole-row selection is turned off here; selection in the ID column works cell by cell.
        m_IDcolumn.setRowSelectionAllowed(false);

        // add the one selector for all rows
        m_IDcolumn.addColumn(new SelectableColumn(0));
        m_IDcolumn.getTableHeader().setReorderingAllowed(false);
    }

    /**
     * Create and install column for the data.
     *
     * @param cm the TableColumnModel for the main table
     */
    protected void createSamplePropertiesTable(TableColumnModel cm) {
        // Give the column model its own selection model
        cm.setSelectionModel(new DefaultListSelectionModel());
        // Create main table's Column view
        m_samplePropertiesTable = new SamplePropertyColumns(m_tableModel, cm, null, m_parent);
        m_samplePropertiesTable.setSelectionModel(m_selectionModel);
        // add the columns
        int numCols = m_tableModel.getColumnCount();
        // One SelectableColumn per model column, keyed by model index j. With the first
        // constructor's column model, system properties may be dropped, so the view can end up
        // with fewer columns than numCols.
        for (int j = 0; j < numCols; j++) {
            TableColumn column = new SelectableColumn(j);
            m_samplePropertiesTable.addColumn(column);
            m_samplePropertiesTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        }
        m_samplePropertiesTable.setCellSelectionEnabled(true);
        // Add the JScrollPane
        m_jsp = new JScrollPane(m_samplePropertiesTable);
    }

    /**
     * Returns the JscrollPane component that contains this table view and its row header
     *
     * @return JScrollPane
     */
    public JScrollPane getScrollPane() {
        return m_jsp;
    }

    /**
     * Builds tab-separated text for the given view rows and columns of the properties table. Every
     * cell, including the last in a row, is followed by a tab, and each row ends with a newline.
     */
    public StringBuffer rowsToString(int[] selectedRows, int[] selectedColumns, double multiplierValue) {
        StringBuffer clipString = new StringBuffer();

        // copying all columns!
        if (selectedColumns == null) {
            // A null column list expands to every view column 0..n-1 of the properties table.
            selectedColumns = new int[this.m_samplePropertiesTable.getColumnCount()];
            for (int i = 0; i < selectedColumns.length; i++) {
                selectedColumns[i] = i;
            }
        }

        for (int i = 0; i < selectedRows.length; i++) {
            for (int j = 0; j < selectedColumns.length; j++) {
                String value = this.m_samplePropertiesTable.getValueAt(selectedRows[i],
                        selectedColumns[j]).toString();
                // Only cells whose column index is above 0 are scaled, and only if formatNumeric
                // parses them. For example "12.5" with multiplier 10 becomes "1.25", and text that
                // does not parse is copied unchanged. A multiplier of 1 skips scaling.
                if (multiplierValue != 1 && selectedColumns[j] > 0) {
                    Double numericValue = WBEditPasteAction.formatNumeric(value);
                    if (numericValue != null) {
                        value = Double.valueOf(numericValue / multiplierValue).toString();
                    }
                }
                clipString.append(value);
                clipString.append("\t");
            }
            clipString.append("\n");
        }
        return clipString;

    }

    /**
     * Build a tab delimited string of all columns for the selected rows
     *
     * @param selectedRows    - selected rows
     * @param selectedCols    - selected cols
     * @param multiplierValue - value that numeric cells after the first column are divided by
     * @return - tab delimited string
     */
    public StringBuffer tableSelectionToString(int[] selectedRows,
                                               int[] selectedCols, double multiplierValue) {
        StringBuffer clipString = new StringBuffer();
        // selectedCols is not read; every view column of each row is written, with the same tab
        // and newline layout and the same scaling rule as rowsToString.
        for (int i = 0; i < selectedRows.length; i++) {
            for (int column = 0; column < this.m_samplePropertiesTable
                    .getColumnCount(); column++) {
                String value = this.m_samplePropertiesTable.getValueAt(
                        selectedRows[i], column).toString();
                if (multiplierValue != 1 && column > 0) {
                    Double numericValue = WBEditPasteAction.formatNumeric(value);
                    if (numericValue != null) {
                        value = Double.valueOf(numericValue / multiplierValue).toString();
                    }
                }
                clipString.append(value);
                clipString.append("\t");
            }
            clipString.append("\n");
        }

        return clipString;

    }

    /**
     * Returns the indices of all selected rows.
     *
     * @return an array of integers containing the indices of all selected rows,
     * or null if the ID column is not available
     * @see DefaultListSelectionModel#getSelectedIndices
     */
    @Override
    public int[] getSelectedRows() {
        // Row selection is read from the ID column, whose selection model may be the d-flag
        // property, rather than from this sheet's own selection model.
        if (m_IDcolumn != null) {
            return m_IDcolumn.getSelectedRows();
        } else {
            m_log.error("m_IDcolumn is null.");
            return null;
        }

    }

    /**
     * Always throws. The row/cell selection between SamplePartSheet and
     * its row header is inherently synchronized (ie. clicking on a cell in the
     * column at left will select the associated row in this table and vice versa.)
     *
     * @param rowIndex
     * @param columnIndex
     * @param toggle
     * @param extend
     */
    @Override
    public void changeSelection(int rowIndex, int columnIndex,
                                boolean toggle, boolean extend) {
        // Mouse and keyboard selection happens on the two child tables; any selection change
        // routed to the sheet itself raises this exception.
        throw new CACheException("SamplePartSheet must not change selection.");
    }

    public void setViewSelectionOnly(boolean value) {
        ((SamplePart) this.getModel()).setViewSelectionOnly(value);
        this.m_viewSelectionOnly = value;
    }

    public boolean isViewSelectionOnly() {
        return ((SamplePart) this.getModel()).isViewSelectionOnly();
    }


    /**
     * Called when model changes.
     * <p>
     * implements javax.swing.event.TableModelListener
     *
     * @param e TableModelEvent
     */
    @Override
    public void tableChanged(TableModelEvent e) {
        // JTable's constructor calls tableChanged from setModel before the child tables exist, and
        // destroy nulls them, so both calls are guarded. JTable's own handling is not invoked
        // here.
        if (m_samplePropertiesTable != null) {
            m_samplePropertiesTable.tableChanged(e);
        }

        if (m_IDcolumn != null) {
            m_IDcolumn.tableChanged(e);
        }
    }

    /**
     * Select or unselect all cells in the given column.
     */
    private void selectColumn(int columnModelIndex, boolean state) {
        ((SelectableColumn) this.getColumn(columnModelIndex)).setSelected(state);
    }

    /**
     * Selects an interval of columns
     */
    private void selectColumns(int[] interval) {
        // The end index is exclusive: {2, 5} marks columns 2, 3 and 4.
        for (int i = interval[0]; i < interval[1]; i++) {
            selectColumn(i, true);
        }
    }


    /**
     * Unselect all columns
     */
    private void unSelectAllColumns() {

        // Only columns whose flag is set are written, so clean columns are left alone.
        TableColumnModel tcm = m_samplePropertiesTable.getColumnModel();
        for (int i = 0; i < tcm.getColumnCount(); i++) {
            SelectableColumn tmpCol = ((SelectableColumn) tcm.getColumn(i));
            if (tmpCol.isSelected()) {
                tmpCol.setSelected(false);
            }
        }
    }

    /**
     * Returns an array of highlighted columns
     */
    private int[] getHighLightedColumns(TableColumnModel m_model) {
        // Two passes: the first counts the flagged columns, the second fills an array of that size
        // with their view indices in ascending order. With no flagged columns the result is an
        // empty array, not null.
        int[] result = null;
        SelectableColumn tmpCol = null;
        int k = 0;
        for (int i = 0; i < m_model.getColumnCount(); i++) {
            tmpCol = ((SelectableColumn) m_model.getColumn(i));
            if (tmpCol.isSelected()) {
                k++;
            }
        }
        result = new int[k];

        int j = 0;
        for (int i = 0; i < m_model.getColumnCount(); i++) {
            tmpCol = ((SelectableColumn) m_model.getColumn(i));
            if (tmpCol.isSelected()) {
                result[j] = i;
                j++;
            }
        }

        return result;

    }

    public void setEnterActionEqualToTabAction() {
        // "selectNextColumnCell" is the action Swing's table UI uses for Tab, so Enter moves right
        // instead of down in both tables.
        m_samplePropertiesTable.getInputMap().put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                "selectNextColumnCell");
        m_IDcolumn.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                "selectNextColumnCell");
    }

    public void setDeleteAction(Action deleteAction) {
        // Bound on both tables because Delete can be pressed while either has focus; the popup
        // fetches "Delete" from the properties table's action map.
        m_samplePropertiesTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "Delete");
        m_samplePropertiesTable.getActionMap().put("Delete", deleteAction);

        m_IDcolumn.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "Delete");
        m_IDcolumn.getActionMap().put("Delete", deleteAction);

    }


    public void setCopyAction(Action copyAction) {

        // createAndShowPopup looks up "Copy", "Cut", "Paste", "Undo", "Select All" and "Delete" by
        // these exact names in the properties table's action map.
        m_samplePropertiesTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK), "Copy");
        m_samplePropertiesTable.getActionMap().put("Copy", copyAction);

    }

    public void setCutAction(WBEditCutAction cutAction) {

        m_samplePropertiesTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK), "Cut");
        m_samplePropertiesTable.getActionMap().put("Cut", cutAction);

    }

    public void setPasteAction(WBEditPasteAction pasteAction) {
        m_samplePropertiesTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK), "Paste");
        m_samplePropertiesTable.getActionMap().put("Paste", pasteAction);
    }

    public void setUndoAction(CACheUndoAction undoAction) {
        m_samplePropertiesTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK), "Undo");
        m_samplePropertiesTable.getActionMap().put("Undo", undoAction);
    }


    public void setSelectAllAction(CACheAction selectAllAction) {
        // The same action object becomes the popup's Select All entry.
        m_samplePropertiesTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.CTRL_MASK), "Select All");
        m_samplePropertiesTable.getActionMap().put("Select All", selectAllAction);
    }


    public JTable getIDTable() {
        return m_IDcolumn;
    }

    /**
     * Releases the components and references held by this sheet.
     */
    public void destroy() {
        // Releases everything in order: child components, the model listener registrations, then
        // the Paste, Cut and Copy bindings, then the child tables and remaining references. After
        // this the guarded methods such as tableChanged and clearSelection do nothing, and
        // getSelectedRows logs an error and returns null.
        removeAll();
        m_jsp.removeAll();
        m_selectionModel = null;
        m_IDcolumn.removeAll();
        m_IDcolumn = null;
        m_tableModel.removeTableModelListener(this);
        // The second removal matches the registration JTable's setModel made, in addition to the
        // one in init.
        getModel().removeTableModelListener(this);
        m_tableModel = null;
        m_samplePropertiesTable.getInputMap().remove(KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK));
        m_samplePropertiesTable.getActionMap().remove("Paste");

        m_samplePropertiesTable.getInputMap().remove(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK));
        m_samplePropertiesTable.getActionMap().remove("Cut");

        m_samplePropertiesTable.getInputMap().remove(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK));
        m_samplePropertiesTable.getActionMap().remove("Copy");

        m_samplePropertiesTable.removeAll();

        m_samplePropertiesTable.destroy();
        m_samplePropertiesTable = null;

        m_viewPort.removeAll();
        m_viewPort = null;

        m_rowHeaderModel = null;
        columnModel = null;
        m_undoManager = null;
        standardTable = null;
        m_parent = null;
    }

    /**
     * Listens on the properties table body: a popup-trigger press opens the context menu, and any
     * other press below the recorded header height clears every column highlight flag.
     */
    public class BodyListener extends MouseAdapter {
        private JTable m_table;
        private int m_headerHeight;

        public BodyListener(JTable table) {
            m_table = table;
            JTableHeader header = m_table.getTableHeader();
            // The header height is read once, when the listener is built, and never updated.
            m_headerHeight = header.getHeight();
        }

        @Override
        public void mousePressed(MouseEvent e) {
            if (Util.isPopupButton(e)) {
                createAndShowPopup(e);
            } else if (e.getY() > m_headerHeight) {
                // unselect all columns
                unSelectAllColumns();
            }
        }


    }

    private void createAndShowPopup(MouseEvent e) {
        // A heavyweight popup can be drawn above heavyweight components, which a lightweight one
        // cannot.
        m_Popup = new JPopupMenu();
        // use a heavyweight popup
        m_Popup.setLightWeightPopupEnabled(false);

        int[] selectedColumns = getSelectedColumns();
        int[] selectedRows = getSelectedRows();
        // Columns come from this sheet's own column model and rows from the ID column; Cut and
        // Copy are added only when at least one of these is non-empty.
        boolean emptySelection = getSelectionModel().isSelectionEmpty() && selectedColumns.length == 0 && selectedRows.length == 0;

        try {
            // Undo is offered only when the workspace undo manager allows it for sheets.
            if (Workspace.getInstance().getUndoManager().canSamplePartSheetUndo()) {
                m_Popup.add(this.m_samplePropertiesTable.getActionMap().get("Undo"));
                m_Popup.addSeparator();
            }
            if (!emptySelection) {
                m_Popup.add(this.m_samplePropertiesTable.getActionMap().get("Cut"));
                m_Popup.add(this.m_samplePropertiesTable.getActionMap().get("Copy"));
            }
            m_Popup.add(this.m_samplePropertiesTable.getActionMap().get("Paste"));
            m_Popup.addSeparator();
            m_Popup.add(this.m_samplePropertiesTable.getActionMap().get("Select All"));
            m_Popup.addSeparator();
            m_Popup.add(this.m_samplePropertiesTable.getActionMap().get("Delete"));
        } catch (Exception exc) {
            // If building the menu throws, the trace is printed and no menu is shown.
            exc.printStackTrace();
            return;
        }
        m_Popup.addPopupMenuListener(new PopupMenuListener() {

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                // Cut and Delete are re-enabled or disabled from the ID column's row count each
                // time the menu opens. Because these Action objects are shared with the key
                // bindings, the new state also applies to the keyboard shortcuts.
                int[] selectedRows = getSelectedRows();
                SamplePartSheet.this.m_samplePropertiesTable.getActionMap().get("Cut").setEnabled(selectedRows.length > 0);
                SamplePartSheet.this.m_samplePropertiesTable.getActionMap().get("Delete").setEnabled(selectedRows.length > 0);
            }
        });
        m_Popup.show(m_samplePropertiesTable, e.getPoint().x, e.getPoint().y);
    }

    /**
     * Handles clicks on the ID table's header. Clicks left of x = 40, which is the selector
     * column's maximum width in the first layout, toggle every d-flag. Other clicks select the
     * label column and clear the column selection in the properties table.
     */
    public class IDHeaderListener extends MouseAdapter {
        private JTable m_table;

        private SamplePart m_model;

        public IDHeaderListener(JTable table) {
            m_table = table;
            m_model = (SamplePart) m_table.getModel();
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            processMouseEvent(e);
        }

        private void processMouseEvent(MouseEvent e) {
            Point p = e.getPoint();
            if (p.getX() < 40) {
                Cursor cursor = e.getComponent().getCursor();
                // A non-default cursor means the header is showing its resize cursor, so the click
                // is taken as a column resize and ignored.
                if (cursor.getType() != Cursor.DEFAULT_CURSOR) {
                    return;
                }
                DFlagProperty dflags = m_model.getDFlagProperty();
                // Toggles all at once: if every row is flagged, all USELECT flags are cleared;
                // otherwise they are all set.
                if (dflags.areAllSelected()) {
                    dflags.clearAllSelectionFlag(SelFlag.USELECT);
                } else {
                    dflags.setAllSelectionFlag(SelFlag.USELECT);
                }
                // Refresh this sheet directly
                SamplePartSheet.this.tableChanged(new TableModelEvent(m_model));
                // Notify the model's listeners
                m_model.fireTableChanged(new TableModelEvent(m_model));
                // Notify all other tables of the sample
                m_model.getChemicalSample()
                        .fireAllTablesDataChanged();
            } else {
                // The label column is the last column of the ID table.
                int labelColumn = m_table.getColumnCount() - 1;
                m_table.setColumnSelectionInterval(labelColumn, labelColumn);
                ((SelectableColumn) m_table.getColumnModel().getColumn(labelColumn)).setSelected(true);
                m_samplePropertiesTable
                        .removeColumnSelectionInterval(0,
                                m_samplePropertiesTable.getColumnCount() - 1);
            }
            m_samplePropertiesTable.requestFocusInWindow();
        }
    }

    /**
     * Handles clicks on the properties table's header. It highlights columns (single,
     * Shift-extended or Ctrl-toggled), then selects every row so the whole column shows as
     * selected, and clears the ID column's column selection.
     */
    public class HeaderListener extends MouseAdapter {
        private JTable m_table;

        private TableColumnModel m_model;

        public HeaderListener(JTable table) {
            m_table = table;
            m_model = m_table.getColumnModel();
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            processMouseEvent(e);
        }

        @Override
        public void mousePressed(MouseEvent e) {
        }

        private void processMouseEvent(MouseEvent e) {

            Cursor cursor = e.getComponent().getCursor();
            if (cursor.getType() != Cursor.DEFAULT_CURSOR) {
                return;
            }

            // This is a view index into the properties table's column model.
            int columnModelIndex = m_model.getColumnIndexAtX(e.getX());


            int[] selected = getHighLightedColumns(m_model);
            if (selected != null && selected.length > 0) {
                // Sorting lets selected[0] and the last element serve as the low and high ends of
                // the current highlight.
                Arrays.sort(selected);

                // ActionEvent's SHIFT_MASK and CTRL_MASK have the same bit values as InputEvent's,
                // so they test the mouse event's modifier bits.
                int shiftPressed = e.getModifiers() & ActionEvent.SHIFT_MASK;
                int metaPressed = e.getModifiers() & ActionEvent.CTRL_MASK;

                if (shiftPressed != 0) {
                    // With {2, 3} highlighted, a Shift-click on 6 adds selection 3..6, and
                    // selectColumns({3, 7}) flags 3 to 6. A Shift-click on 0 adds selection 0..2
                    // and flags 0 and 1, while 2 is already flagged.
                    if (columnModelIndex > selected[selected.length - 1]) {
                        m_table.addColumnSelectionInterval(selected[selected.length - 1], columnModelIndex);
                        selectColumns(new int[]{selected[selected.length - 1],
                                columnModelIndex + 1});
                    } else if (columnModelIndex < selected[0]) {
                        m_table.addColumnSelectionInterval(columnModelIndex, selected[0]);
                        selectColumns(new int[]{columnModelIndex, selected[0]});
                    } else {

                        // For a click inside the current range, the anchor is the lowest selected
                        // column that JTable reports, and the interval runs between that column
                        // and the clicked one.
                        int lastSelectedCol = m_table.getSelectedColumn();

                        if (lastSelectedCol > columnModelIndex) {
                            m_table.addColumnSelectionInterval(columnModelIndex, lastSelectedCol);
                            selectColumns(new int[]{columnModelIndex, lastSelectedCol});

                        } else {
                            m_table.addColumnSelectionInterval(lastSelectedCol, columnModelIndex);
                            selectColumns(new int[]{lastSelectedCol, columnModelIndex});
                        }
                    }

                } else if (metaPressed != 0) {
                    // Ctrl-click toggles only the column model's selection and leaves the
                    // SelectableColumn flags as they are.
                    ListSelectionModel selection = m_model.getSelectionModel();
                    if (selection.isSelectedIndex(columnModelIndex)) {
                        selection.removeSelectionInterval(columnModelIndex, columnModelIndex);
                    } else {
                        selection.addSelectionInterval(columnModelIndex, columnModelIndex);
                    }
                } else {
                    m_table.setColumnSelectionInterval(columnModelIndex, columnModelIndex);
                    selectColumn(columnModelIndex, true);
                }
            } else {
                m_table.setColumnSelectionInterval(columnModelIndex, columnModelIndex);
                selectColumn(columnModelIndex, true);
            }
            if (m_table.getRowCount() > 0) {
                // Selecting every row makes the chosen columns appear fully selected; an empty
                // table skips this, since the interval would be invalid.
                m_table.setRowSelectionInterval(0, m_table.getRowCount() - 1);
            }
            m_IDcolumn.removeColumnSelectionInterval(0, 0);
            m_samplePropertiesTable.requestFocusInWindow();
        }
    }

    @Override
    public void clearSelection() {
        // The null checks let this run before init has built the child tables and after destroy.
        // Besides the table selections, it clears every USELECT flag on the part's d-flag
        // property, so the selection stored in the model is dropped too.
        super.clearSelection();
        if (m_samplePropertiesTable != null) {
            m_samplePropertiesTable.clearSelection();
        }
        if (m_IDcolumn != null) {
            m_IDcolumn.clearSelection();
        }
        if (m_tableModel != null) {
            DFlagProperty prop =
                    m_tableModel.getDFlagProperty();
            if (prop != null) {
                prop.clearAllSelectionFlag(SelFlag.USELECT);
            }
        }
    }

    @Override
    public void setModel(TableModel tm) {
        // The children receive the m_tableModel field, not tm, so callers must assign that field
        // first, as sampleChanged does.
        super.setModel(tm);
        if (m_samplePropertiesTable != null) {
            m_samplePropertiesTable.setModel(m_tableModel);
        }
        if (m_IDcolumn != null) {
            m_IDcolumn.setModel(m_tableModel);
        }
    }

    @Override
    public void sampleChanged(ChemSampModifiedEvent e) {
        // Only swap events matter; any other sample modification leaves the sheet as it is.
        if (!(e instanceof ChemicalSampleSwapEvent)) {
            return;
        }
        ChemicalSampleSwapEvent swapEvent = (ChemicalSampleSwapEvent) e;
        ChemicalSample newSample = swapEvent.getChemicalSample();
        // After a swap the sheet shows the new sample's atoms table, whichever part it showed
        // before.
        m_tableModel = newSample.getAtomsTable();
        this.setModel(m_tableModel);
    }


}
