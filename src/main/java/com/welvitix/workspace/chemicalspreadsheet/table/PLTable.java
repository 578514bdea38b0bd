/*
 * Shows one part of a chemical spreadsheet worksheet as a Swing table whose values are Cell
 * objects held by the Column instances of a DataModel: either the sample column alone
 * (JUST_SAMPLES) or the other columns (REMAINING), where view column 0 stands for worksheet column
 * 1. Cell selection is kept in the worksheet's shared CellSelectionModel rather than in JTable's
 * own selection, and changeSelection fills it from an anchor held in RecentSelection. Edits and
 * column moves are recorded with the workspace undo manager, either as whole-worksheet snapshots
 * or as cell markers. Sample files are dispatched by extension to CSF, CDX, MOL, MOL2, SDF and map
 * readers, some of them on worker threads; these readers place SampleCell objects into the sample
 * column while m_num2D counts 2D structures and row tracks the next target row. QSAR helpers
 * insert AutoQSARColumn and error FormulaColumn columns beside the data column and evaluate them
 * over the table's selected rows.
 */
package com.welvitix.workspace.chemicalspreadsheet.table;

import com.commonplatform.chemistry.Beautifier;
import com.commonplatform.dataio.InstalledFormats;
import com.commonplatform.dataio.MDLReader;
import com.commonplatform.dataio.MDLReader.Location;
import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.MoleculeReader;
import com.commonplatform.dataio.Project.ChemicalSpreadsheetItem;
import com.commonplatform.dataio.SDFField;
import com.commonplatform.dataio.SDFMultithreadedImporter;
import com.commonplatform.dataio.SDFSlice;
import com.commonplatform.dataio.SDFSlice.NameSampleBy;
import com.commonplatform.framework.ui.Application;
import com.commonplatform.framework.ui.UIUtils;
import com.welvitix.CACheException;
import com.welvitix.CACheFileType;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.SwingWorkerThread;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ChemicalSampleReference;
import com.welvitix.chemicalsample.ChemicalSampleUtil;
import com.welvitix.chemicalsample.DataType;
import com.welvitix.chemicalsample.SamplePropertyHeader;
import com.welvitix.dialog.CACheFileChooser;
import com.welvitix.procedure.IndexElement;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Explorers.ui.ModelExplorer;
import com.welvitix.workspace.MapProcessor;
import com.welvitix.workspace.StructureSketcherFrame;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.chemicalspreadsheet.ChemicalSamplePool;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeader;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderDocument.SubType;
import com.welvitix.workspace.chemicalspreadsheet.actions.CellUndoableEdit;
import com.welvitix.workspace.chemicalspreadsheet.actions.WBUndoableEdit;
import com.welvitix.workspace.chemicalspreadsheet.dialog.ImportSDFileDialog;
import com.welvitix.workspace.chemicalspreadsheet.dialog.PLProcedureBrowser;
import com.welvitix.workspace.chemicalspreadsheet.menus.PLPopupMenu;
import com.welvitix.workspace.chemicalspreadsheet.table.DataModel.ColumnView;
import com.welvitix.workspace.chemicalspreadsheet.table.PropertyColumn.ExperimentType;
import com.welvitix.workspace.chemicalspreadsheet.workbook.Footnote;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;
import com.welvitix.workspace.md.spreadsheet.PLMDVariable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ProgressMonitor;
import javax.swing.ProgressMonitorInputStream;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;

/**
 * Table in a ProjectLeaderWorksheet (spreadsheet)
 * 
 */

public class PLTable extends JTable implements TableModelListener {

	/**
	 * Owner window handed to ColumnFactory when the sample editor column or a QSAR wizard column
	 * is built.
	 */
	private Window m_ownerFrame;
	/**
	 * Worksheet that owns this table. It supplies the shared cell selection, undo snapshots, row
	 * heights, column-header selection and the worksheet subtype that decides whether new columns
	 * get a selection checkbox.
	 */
	private PLWorksheet m_parent;
	private DataModel m_dataModel;
	/**
	 * Which columns this table shows. In REMAINING view the sample column is left out, so view
	 * column indexes are raised by one before they reach the worksheet selection or the data
	 * model.
	 */
	private ColumnView columnView;
	/**
	 * Taken from the workspace once at construction. Only the marker-cell edit in editingStopped
	 * uses it; the other undo paths fetch the undo manager again at the time of the edit.
	 */
	private UndoableEditListener m_undoManager = Workspace.getInstance().getUndoManager();
	/**
	 * Cell captured by prepareForEdit before editing begins. editingStopped compares its text with
	 * the new text to skip no-op edits, and writes it back when an MD variable rejects the new
	 * value.
	 */
	private Object originalValue;

	private static Logger m_log = LogManager.getLogger(PLTable.class);
	/**
	 * Anchor and latest cell of mouse selection, both in worksheet-wide column numbers. They are
	 * used to build shift-extended rectangles.
	 */
	private RecentSelection recentSelection;
	/**
	 * The single renderer that getCellRenderer returns for every cell.
	 */
	public CellRenderer renderer;
	/**
	 * Next target row for an import. readSDFInSwingWorkerThread and readMap set it; readMap's
	 * per-frame callbacks on the event thread advance it by one as each frame's cell is placed.
	 */
	private int row = 0;
	/**
	 * Count of 2D structures found during an import. addCellsFromFiles and
	 * readSDFInSwingWorkerThread reset it to zero; readMol, readMol2, addMol2Samples and the
	 * private readSDF add to it.
	 */
	private int m_num2D = 0;

	/** Column header MouseInputHandler */
	public BasicTableHeaderUI.MouseInputHandler handler;

	/**
	 * Once either custom event type sets this false, tableChanged stops calling resizeAndRepaint
	 * for every later event. Nothing in this class sets it back to true.
	 */
	private boolean m_repaint = true;

	/**
	 * Held for callers through getSortOptions and setSortOptions; the sort methods here take their
	 * options as arguments instead.
	 */
	private SortOptions m_sortOptions;
	/**
	 * Listeners told about cells added to the selection and about clicked cells, in the order they
	 * were registered.
	 */
	private Vector<PLTableCellListener> m_cellSelectionListeners = new Vector<PLTableCellListener>();

	public PLTable( Window ownerFrame, PLWorksheet parent, DataModel dm, boolean createDefaultColumns,
			ColumnView columnView ) {
		// The column model is chosen by view before any field is assigned: the sample-only column
		// model for JUST_SAMPLES, the full column model otherwise. setDataModel makes the same
		// choice when the model is swapped.
		super( dm.getTableModel(),
				( columnView == ColumnView.JUST_SAMPLES )? dm.getSampleColumnModel() : dm.getColumnModel() );
		this.m_ownerFrame = ownerFrame;
		this.columnView = columnView;
		// note: it is critical to set data model member variable prior to calling createDefaultColumns..

		this.renderer = new CellRenderer( dm );

		recentSelection = new RecentSelection();

		m_dataModel = dm;
		m_parent = parent;
		// Links the data model back to the owning worksheet; setDataModel repeats this link for a
		// replacement model.
		m_dataModel.setPLWorksheet( parent );

		// When requested, every column already in the column model is discarded and rebuilt from
		// the data model.
		if ( createDefaultColumns ) {
			createDefaultColumnsFromModel();
		}

		// no autoresizing for worksheet-wide column view
		if ( columnView == ColumnView.JUST_SAMPLES ) {
			setAutoResizeMode( AUTO_RESIZE_ALL_COLUMNS );
		} else {
			setAutoResizeMode( AUTO_RESIZE_OFF );
		}
		setAutoscrolls( true );

		// Only JTable's own row model is limited to a single interval. The multi-cell selection
		// that is actually drawn lives in the worksheet's CellSelectionModel, which
		// changeSelection fills and isCellSelected reads.
		setSelectionMode( ListSelectionModel.SINGLE_INTERVAL_SELECTION );

		this.setCellSelectionEnabled( true );
		Color lightBlue = new Color( 0xB5D5FF );
		setSelectionBackground( lightBlue );
		setSelectionForeground( Color.BLACK );
		setGridColor( Color.GRAY );

		// One listener handles both drag selection of header ranges and clicks that show a cell's
		// sample.
		TableListener tl = new TableListener( this );
		addMouseMotionListener( tl );
		addMouseListener( tl );

		// The same popup serves the table body and its header.
		final PLPopupMenu popup = new PLPopupMenu( Workspace.getInstance().getMainFrame(), m_parent.getProjectWindow() );

		// Both press and release are forwarded because platforms differ in which of the two events
		// is the popup trigger.
		MouseAdapter popupListener = new MouseAdapter() {
			@Override
			public void mousePressed( MouseEvent evt ) {
				popup.showPopup( evt );
			}

			@Override
			public void mouseReleased( MouseEvent evt ) {
				popup.showPopup( evt );
			}
		};
		addMouseListener( popupListener );
		getTableHeader().addMouseListener( popupListener );

		// Have selected column widths resize in tandem
		MouseAdapter resizeListener = new MouseAdapter() {
			// Set on press only when the header shows an east or west resize cursor, which marks a
			// drag on a column edge; any other press clears it.
			private TableColumn resizingColumn;

			@Override
			public void mousePressed( MouseEvent e ) {
				JTableHeader source = (JTableHeader) e.getSource();
				// TODO Implement more elegant test for whether resizing cursor was in place
				if ( source.getCursor().equals( Cursor.getPredefinedCursor( Cursor.E_RESIZE_CURSOR ) )
						|| source.getCursor().equals( Cursor.getPredefinedCursor( Cursor.W_RESIZE_CURSOR ) ) ) {
					resizingColumn = getTableHeader().getResizingColumn();
				} else {
					resizingColumn = null;
				}
			}

			@Override
			public void mouseReleased( MouseEvent e ) {
				// On release, if the resized column is one of the worksheet's fully selected
				// columns, every other fully selected column takes its final width. For example,
				// with B, C and D selected, dragging C to 120 pixels gives B and D a preferred
				// width of 120.
				if ( resizingColumn != null
						&& m_parent.getFullySelectedColumnsCollection() != null
						&& m_parent.getFullySelectedColumnsCollection().size() > 0
						&& m_parent.getFullySelectedColumnsCollection().contains( resizingColumn ) ) {
					Collection<Column> cols = m_parent.getFullySelectedColumnsCollection();
					Iterator<Column> iterator = cols.iterator();
					while( iterator.hasNext() ) {
						TableColumn tableColumn = iterator.next();
						if ( tableColumn != resizingColumn ) {
							tableColumn.setPreferredWidth( resizingColumn.getWidth() );
						}
					}
				}

			}
		};
		getTableHeader().addMouseListener( resizeListener );

		// The same 25-pixel height is applied to inserted rows in tableChanged and to rows filled
		// by the paste, import and add-sample paths.
		final int DEFAULT_ROW_HEIGHT = 25;
		setRowHeight( DEFAULT_ROW_HEIGHT );

	}

	public String getProjectName() {
		return m_parent.getProjectWindow().getProjectName();
	}

	/**
	 * The selection belongs to the worksheet, so the sample table and the remaining-columns table
	 * share one CellSelectionModel indexed by worksheet-wide column.
	 */
	private CellSelectionModel getSelection() {
		return m_parent.getSelection();
	}

	@Override
	public boolean isCellSelected( int row, int column ) {
		// In REMAINING view, view column 0 is worksheet column 1, so the index is raised by one
		// before the shared selection is asked.
		if ( columnView == ColumnView.REMAINING ) {
			column++;
		}
		return getSelection().isCellSelected( row, column );
	}

	@Override
	public void clearSelection() {
		super.clearSelection();
		// The check covers calls that arrive while m_parent is still unset.
		if ( m_parent != null ) {
			getSelection().clear();
		}
	}

	/**
	 * Mirrors JTable's selection into the shared worksheet selection. A plain click clears it and
	 * selects one cell, a toggle flips one cell, and an extend fills the rectangle from the anchor
	 * to the clicked cell. For example, with the anchor at (2,1) a shift-click on (4,3) adds rows
	 * 2 to 4 by columns 1 to 3, which is nine cells, and fires one event per cell.
	 */
	@Override
	public void changeSelection( int rowIndex, int columnIndex, boolean toggle, boolean extend ) {
		super.changeSelection( rowIndex, columnIndex, toggle, extend );

		// if (toggle) selection will be added back in below
		// if (!extend && !toggle) then selection will be reset to just the new cell below

		// if remaining view, then account for sample column (index 0)
		if ( columnIndex >= 0 && columnView == ColumnView.REMAINING ) {
			columnIndex++;
		}

		if ( extend && recentSelection.mostRecent[0] == rowIndex && recentSelection.mostRecent[1] == columnIndex ) {
			// There is nothing to do. We shouldn't be trying to refresh unchanged selection.
			// This could happen if a scroll bar is driving...
			return;
		}

		// On the first selection ever made the anchor is still -1, so this cell becomes the
		// anchor.
		if ( recentSelection.anchor[0] < 0 ) {
			recentSelection.anchor[0] = rowIndex;
			recentSelection.anchor[1] = columnIndex;
		}
		recentSelection.mostRecent[0] = rowIndex;
		recentSelection.mostRecent[1] = columnIndex;

		int highRow = -1;
		int lowRow = -1;
		int highCol = -1;
		int lowCol = -1;
		// An extend spans the anchor and the new cell in whichever order they fall; any other kind
		// of change covers just the new cell.
		if ( extend ) {
			// anchor cell has been set so go by that
			if ( recentSelection.anchor[0] > rowIndex ) {
				highRow = recentSelection.anchor[0];
				lowRow = rowIndex;
			} else {
				highRow = rowIndex;
				lowRow = recentSelection.anchor[0];
			}
			if ( recentSelection.anchor[1] > columnIndex ) {
				highCol = recentSelection.anchor[1];
				lowCol = columnIndex;
			} else {
				highCol = columnIndex;
				lowCol = recentSelection.anchor[1];
			}
		} else {
			highRow = rowIndex;
			lowRow = rowIndex;
			highCol = columnIndex;
			lowCol = columnIndex;
		}

		// A plain click drops both the earlier cell selection and any column-header selection.
		if ( !extend && !toggle ) {
			getSelection().clear();
			m_parent.unselectAllColumnHeaders();
		}

		// A toggle leaves the anchor unchanged, and it fires an event only when the cell is added,
		// not when it is removed.
		if ( toggle ) {
			if ( getSelection().isCellSelected( rowIndex, columnIndex ) ) {
				getSelection().removeCell( rowIndex, columnIndex );
			} else {

				getSelection().addCell( rowIndex, columnIndex );
				fireCellSelectedEvent( new PLTableCellEvent( getCellAt( rowIndex, columnIndex ) ) );

			}

		} else {
			for ( int i = lowRow; i <= highRow; i++ ) {
				for ( int j = lowCol; j <= highCol; j++ ) {
					getSelection().addCell( i, j );
					fireCellSelectedEvent( new PLTableCellEvent( getCellAt( i, j ) ) );
				}
			}
		}

		// Only a plain click moves the anchor, so a run of shift-clicks all measure from the same
		// cell.
		if ( !extend && !toggle ) {
			recentSelection.anchor[0] = rowIndex;
			recentSelection.anchor[1] = columnIndex;
		}
		// The whole worksheet is repainted so that both of its tables show the shared selection.
		m_parent.repaint();
	}

	/**
	 * Only INSERT events reach JTable's own handler; for every other type this method does no more
	 * than resizeAndRepaint. The two custom event types are not passed on at all; they switch off
	 * the repaint flag instead.
	 */
	public void tableChanged( TableModelEvent event ) {
		final int PLTABLE_REPAINT_HEADER_VIA_RESIZE = 1717;
		final int PLTABLE_DELAY_REPAINT_HEADER_VIA_RESIZE = -1717;
		final int DEFAULT_ROW_HEIGHT = 25;

		int eventType = event.getType();

		if ( eventType == TableModelEvent.INSERT ) {
			TableModelEvent tableModelEvent = event;
			int firstRow = tableModelEvent.getFirstRow();
			int lastRow = tableModelEvent.getLastRow();
			// Heights for the inserted range are set before JTable processes the insert, so the
			// new rows appear 25 pixels tall.
			m_parent.setRowHeights( DEFAULT_ROW_HEIGHT, firstRow, lastRow );
			// A failure inside JTable's insert handling is logged and printed, and the repaint
			// step below still runs.
			try {
				super.tableChanged( event );
			} catch ( Exception exception ) {
				m_log.error( exception );
				exception.printStackTrace();
			}
		} else if ( eventType == PLTABLE_DELAY_REPAINT_HEADER_VIA_RESIZE ) {
			m_repaint = false;
		} else if ( eventType == PLTABLE_REPAINT_HEADER_VIA_RESIZE ) {
			m_repaint = false;
		}
		if ( m_repaint ) {
			resizeAndRepaint();
		}
	}

	public DataModel getDataModel() {
		return m_dataModel;
	}

	/**
	 * The listener is removed from the old model first so that it stops calling back. The table
	 * model and column model are then replaced, using the same view-dependent choice of column
	 * model as the constructor.
	 */
	public void setDataModel( DataModel dm ) {
		if ( m_dataModel != null ) {
			m_dataModel.removeTableModelListener( this );
		}
		m_dataModel = dm;
		m_dataModel.addTableModelListener( this );
		m_dataModel.setPLWorksheet( m_parent );
		setModel( m_dataModel.getTableModel() );
		if ( columnView == ColumnView.JUST_SAMPLES ) {
			setColumnModel( m_dataModel.getSampleColumnModel() );
		} else {
			setColumnModel( m_dataModel.getColumnModel() );
		}

	}

	public void setRowCount( int rowCount ) {
		m_dataModel.setRowCount( rowCount );
	}

	/**
	 * Fired when a column is moved
	 */
	public void columnMoved( TableColumnModelEvent e ) {
		// JTable's move is done first; from and to are then shifted to worksheet-wide numbers so
		// the selected cells follow the column. For example, in REMAINING view moving view column
		// 2 to 4 moves the selection from worksheet column 3 to 5.
		super.columnMoved( e );
		int columnShift = ( columnView == ColumnView.JUST_SAMPLES )? 0 : 1;
		if ( e.getFromIndex() != e.getToIndex() ) {
			getSelection().moveSelection( e.getFromIndex() + columnShift, e.getToIndex() + columnShift );
		}
		m_parent.revalidate();
	}

	/**
	 * Creates default columns for the receiver using the receiver's data model.
	 */
	public void createDefaultColumnsFromModel() {
		TableModel m = getModel();
		if ( m != null ) {
			// Remove any current columns
			TableColumnModel cm = getColumnModel();
			// Column 0 is removed repeatedly because the model shrinks by one with each removal.
			while ( ( cm.getColumnCount() > 0 ) ) {
				cm.removeColumn( cm.getColumn( 0 ) );
			}

			// Create new columns from the data model info
			boolean addColumnSelectionCheckbox = m_parent.getSubType() == SubType.QSAR;
			for ( int i = 0; i < m.getColumnCount(); i++ )
				if ( ( i == 0 ) && ( columnView == ColumnView.JUST_SAMPLES ) ) {
					Column rootCol = ColumnFactory.createColumn( m_ownerFrame,
							new ColumnDescriptor( new IndexElement( "chemical sample" ), new IndexElement(
									"chemical sample" ), new IndexElement( "Editor" ), new IndexElement( "Editor" ),
									null, null, null ), 0, m_dataModel, null, false );
					rootCol.setModelIndex( 0 );
					// note: must set this immediately lest rendering performed prior to it being set
					rootCol.setPreferredWidth( 250 );
					rootCol.setWidth( rootCol.getPreferredWidth() );
					addColumn( rootCol );
				} else if ( columnView != ColumnView.JUST_SAMPLES ) {
					Column newColumn = new DefaultColumn( m_dataModel, m_dataModel.getNextModelIndex(),
							addColumnSelectionCheckbox );
					addColumn( newColumn );
				}
		}
	}

	/**
	 * Returns the Cell object held by the column at this view index rather than a plain value, so
	 * editors and prepareForEdit work with Cell instances.
	 */
	@Override
	public Object getValueAt( int row, int column ) {
		TableColumn col = getColumnModel().getColumn( column );
		if ( col != null ) {
			return ( (Column) col ).getCellAt( row );
		}
		return null;
	}

	/**
	 * Backstop against direct moving of columns via table.
	 */
	public void moveColumn( int column, int targetColumn ) {
		CACheUndoManager um = Workspace.getInstance().getUndoManager();
		Document copyForUndo = m_parent.createDocumentForUndo();
		super.moveColumn( column, targetColumn );
		um.undoableEditHappened( new UndoableEditEvent( this, new WBUndoableEdit( ResourceManager.getResource( "MOVE_COLUMN" ),
				m_parent, copyForUndo ) ) );
	}

	/**
	 * Commits the editor's text. If there was an original cell and the text changed, the whole
	 * worksheet is snapshotted, the cell is cleared or set, and a worksheet undo is registered. If
	 * there was no original cell and the text is non-empty, the value is set and a marker undo is
	 * registered. In every case where an editor exists it is removed afterward; a null editor
	 * value stores nothing.
	 */
	public void editingStopped( ChangeEvent e ) {
		TableCellEditor editor = getCellEditor();
		if ( editor != null ) {
			Object value = editor.getCellEditorValue();
			if ( value != null ) {
				String val = value.toString();

				// Editing indexes are view indexes, so the data-model lookup adds the sample
				// column's offset in REMAINING view.
				int columnShift = ( columnView == ColumnView.JUST_SAMPLES )? 0 : 1;
				Column column = m_dataModel.getColumn( editingColumn + columnShift );

				if ( originalValue != null ) {
					String originalString = originalValue.toString();

					// Don't log noop edits that result in no change
					if ( originalString != null && !( originalString.equals( val ) ) ) {

						// The snapshot is taken before the cell changes, so undo brings back the
						// old value.
						Document copy = m_parent.createDocumentForUndo();

						Cell c = (Cell) m_dataModel.getTableModel().getValueAt( editingRow, editingColumn );

						// Empty text clears the cell rather than storing an empty string.
						if ( StringUtils.isEmpty( val ) ) {
							( c ).clear();
						} else {
							setValueAt( value, editingRow, editingColumn ); // note: can be used as a post method for
																			// handling variable edits
						}

						Workspace.getInstance().getUndoManager()
								.undoableEditHappened(
										new UndoableEditEvent( e.getSource(), new WBUndoableEdit( ResourceManager.getResource( "EDIT_CELL" ),
												m_parent, copy ) ) );

						// For an MD variable column the number is also pushed into the parent
						// sample. If the variable accepts it, the sample is saved and its sample
						// cell refreshed; if not, the cell gets its original value back.
						if ( column instanceof PropertyColumn ) {
							PropertyColumn propertyColumn = (PropertyColumn) column;
							if ( propertyColumn.getExperimentType() == ExperimentType.MD_VARIABLE ) {
								try {
									// Text that is not a number is ignored for the sample, but the
									// cell keeps the text and the undo recorded above stays in
									// place.
									double newValue = Double.parseDouble( val );
									Column sampleColumn = column.getParentColumn();
									ChemicalSample sample = ( sampleColumn.getCellAt( editingRow ) )
											.getChemicalSample();
									PLMDVariable variable = PLMDVariable.forProcedureID( propertyColumn.getProcedureID() );
									if ( sample != null && ( variable != null ) ) {
										boolean valid = variable.setValue( sample, newValue );
										if ( valid ) {
											MoleculeIO.save( sample );
											m_dataModel.fireCellChanged( editingRow, sampleColumn.getModelIndex(), true,
													true );
										} else {
											setValueAt( originalValue, editingRow, editingColumn );
										}
									}
								} catch ( NumberFormatException e1 ) {
									// not a number
									// just ignore
								} catch ( IOException ioe ) {
									m_log.error( "Failed to save the adjusted parent sample", ioe );
								}
							}
						}

						// Raised for both edit cases so that the edited cell's column repaints.
						m_dataModel.fireCellChanged( editingRow, column.getModelIndex(), true, true );
					}

				} else if ( !( StringUtils.isEmpty( val ) ) ) {

					// Care must be taken when just register this change for undo
					// If just cell undo is created, then when a column-wide undo is performed
					// then the cell edit will be restored. However, there is only
					// one unique cell at (editingRow,editingColumn)
					// and any cell updates may be lost.
					// So, create a simple undo marker to ensure that
					// undo action is envoked and let undo method deal with
					// just restoring the affected cell

					Cell marker = new DefaultCell( null );
					marker.setRowIndex( editingRow );
					marker.setColumn( (Column) m_dataModel.getColumnModel().getColumn( editingColumn ) );
					setValueAt( val, editingRow, editingColumn ); // note: can be used as a post method for handling
																	// variable edits
					m_undoManager.undoableEditHappened( new UndoableEditEvent( e.getSource(),
							new CellUndoableEdit( ResourceManager.getResource( "EDIT_CELL" ), m_parent, marker ) ) );
					m_dataModel.fireCellChanged( editingRow, column.getModelIndex(), true, true );
				}
			}
			// The editor is removed directly, without handing the stop event to JTable.
			removeEditor();
		}
	}

	/**
	 * The sample-cell check and the capture of originalValue happen before JTable starts the
	 * editor, so sample cells never open one.
	 */
	public boolean editCellAt( int row, int column ) {
		if ( prepareForEdit( row, column ) ) {
			return super.editCellAt( row, column );
		} else {
			return false;
		}
	}

	/**
	 * Stores the current cell in originalValue for editingStopped and refuses editing of sample
	 * cells.
	 */
	private boolean prepareForEdit( int row, int column ) {
		originalValue = getValueAt( row, column );
		if ( ( originalValue instanceof SampleCell ) ) {
			// user should not be able to edit the "Sample..." column
			return false;
		} else {
			return true;
		}
	}

	/**
	 * In this form JTable starts editing first and prepareForEdit runs afterward, so originalValue
	 * is recorded only once the editor has been installed.
	 */
	public boolean editCellAt( int row, int column, EventObject e ) {
		if ( super.editCellAt( row, column, e ) ) {
			return prepareForEdit( row, column );
		} else {
			return false;
		}
	}

	/**
	 * Keystrokes with Control or Meta held are not processed here; returning false leaves them
	 * unconsumed so the key can go on to handlers further out, such as menus.
	 */
	protected boolean processKeyBinding( KeyStroke ks, KeyEvent e, int condition, boolean pressed ) {

		if ( !( e.isMetaDown() || e.isControlDown() ) ) {
			return super.processKeyBinding( ks, e, condition, pressed );
		} else {
			return false;
		}
	}

	/**
	 * The column returns its cells ordered under the given options, each mapped to its row index,
	 * and the data model rearranges its rows to follow that order.
	 */
	public void sortColumnAscending( Column tc, SortOptions options ) {
		TreeMap<Cell, Integer> treeMap = tc.getAscendingSortOrder( options );
		m_dataModel.reorderRows( treeMap );
	}

	public void sortColumnDescending( Column tc, SortOptions options ) {
		TreeMap<Cell, Integer> treeMap = tc.getDescendingSortOrder( options );
		m_dataModel.reorderRows( treeMap );
	}

	public void sortTable( TreeMap treeMap ) {
		m_dataModel.reorderRows( treeMap );
	}

	/**
	 * Puts a sample into a row of a sample column; any other column type is refused with false. If
	 * the sample is open in the workspace but its file does not exist yet, the open document is
	 * saved first so a file is there to reference. An existing cell gets the new reference; an
	 * empty row goes through addCellFromFile. The resulting reference is then pooled, marked as
	 * editing with the sample's digest, and shown in the model explorer and the sketcher.
	 */
	public boolean pasteChemicalSample( ChemicalSample pasteChemSamp, Column tc, int row ) {
		if ( !( tc instanceof SampleColumn ) ) {
			return false;
		}

		final String path = pasteChemSamp.getPath();

		ChemicalSampleDocument doc = Workspace.getInstance().getOpenChemicalSampleDocument( path );
		File file = new File( pasteChemSamp.getPath() );
		if ( doc != null && ( !file.exists() ) ) {
			try {
				doc.save();
				pasteChemSamp = doc.getChemicalSample();
			} catch ( IOException ex ) {
				// A failed save returns false before any cell has changed.
				return false;
			}
		}

		SampleCell cell = (SampleCell) tc.getCellAt( row ); // type checked by now, so assume Cell
		if ( cell != null ) {
			ChemicalSampleReference ref = ChemicalSamplePool.getInstance()
					.getOrMakeChemicalSampleReference( pasteChemSamp.getPath() );
			cell.updateSampleReference( ref );
		} else {
			// Ensure path is valid
			ArrayList<String> comments = new ArrayList<String>();
			addCellFromFile( tc, row, new File( pasteChemSamp.getPath() ), comments );
			// Import notes are joined one per line into a single dialog; for example, the notes
			// "a" and "b" become "a", a newline, and "b".
			if ( comments.size() > 0 ) {
				String message = "";
				for ( String comment : comments ) {
					message += ( ( message.length() > 0 )? "\n" : "" ) + comment;
				}
				JOptionPane.showMessageDialog( Workspace.getInstance().getMainFrame(), message );
			}

			cell = (SampleCell) tc.getCellAt( row );
		}

		if ( cell != null ) {
			ChemicalSampleReference ref = cell.getChemicalSampleReference();
			ref.addListener( cell );
			ChemicalSamplePool.getInstance().addReference( ref );

			ChemicalSample chemicalSample = cell.getChemicalSample();
			ref.setEditing( true, ChemicalSampleUtil.getDigest( chemicalSample ) );

			ModelExplorer.getInstance().setChemicalSample( chemicalSample );
			StructureSketcherFrame.getInstance().setChemicalSample( chemicalSample, null );

		}

		m_dataModel.fireTableChanged();
		setRowHeights( 25 );
		return true;
	}

	/**
	 * Lets the user choose sample files for a sample column starting at the given row. Any result
	 * other than cancel goes ahead. One file is handled in place like a paste, except that its
	 * reference is marked as not editing; two or more go to the background import in
	 * addCellsFromFiles.
	 */
	public void populateSampleCell( Column tc, int row ) {
		CACheFileChooser chooser = new CACheFileChooser( Workspace.getInstance().getMainFrame(), false, false );

		chooser.setTitle( ResourceManager.getResource( "CHOOSE_CHEMSAMP" ) );

		// TODO: Test...
		chooser.setCurrentDirectory( WELVITIXPreferences.getCACheOpenFromPath() );

		int result = chooser.showOpenDialog();
		if ( result != JFileChooser.CANCEL_OPTION ) {
			File[] f = chooser.getSelectedFiles();
			chooser.dispose();
			chooser = null;

			// An empty selection also takes the multi-file path, where the loop does nothing.
			if ( f.length == 1 ) {
				SampleCell cell = (SampleCell) tc.getCellAt( row ); // type checked by now, so assume Cell
				File file = f[0];
				if ( cell != null ) {
					ChemicalSampleReference ref = ChemicalSamplePool.getInstance()
							.getOrMakeChemicalSampleReference( file.getAbsolutePath() );
					cell.updateSampleReference( ref );
				} else {
					// Ensure that path is valid
					ArrayList<String> comments = new ArrayList<String>();
					addCellFromFile( tc, row, file, comments );
					if ( comments.size() > 0 ) {
						String message = "";
						for ( String comment : comments ) {
							message += ( ( message.length() > 0 )? "\n" : "" ) + comment;
						}
						JOptionPane.showMessageDialog( Workspace.getInstance().getMainFrame(), message );
					}
					cell = (SampleCell) tc.getCellAt( row );
				}

				if ( cell != null ) {
					ChemicalSampleReference ref = cell.getChemicalSampleReference();
					ref.addListener( cell );
					ref.setEditing( false, null );
					ChemicalSamplePool.getInstance().addReference( ref );

					ChemicalSample chemicalSample = cell.getChemicalSample();
					ModelExplorer.getInstance().setChemicalSample( chemicalSample );
					StructureSketcherFrame.getInstance().setChemicalSample( chemicalSample, null );
				}
			} else {
				// Synchronized because the worker thread adds notes while the event thread later
				// reads them in finished.
				List<String> comments = Collections.synchronizedList( new ArrayList<String>() );
				addCellsFromFiles( tc, row, f, comments );
			}

			// On the multi-file path this refresh runs before the background import ends; the
			// worker's finished step refreshes again.
			m_dataModel.fireTableChanged();
			// Todo: find a way to intelligently set this
			setRowHeights( 25 );
		}
	}

	/**
	 * Imports several files on a worker thread, one per row starting at r. A row that already
	 * holds a cell has a row inserted at its index before the file goes there. The row advances by
	 * one per file, even for an unrecognised extension or an SDF that adds many samples. Notes and
	 * the 2D count are shown on the event thread once the whole loop ends.
	 */
	private void addCellsFromFiles( final Column col, final int r, final File[] f, final List<String> comments ) {

		m_num2D = 0;
		SwingWorkerThread swt = new SwingWorkerThread() {

			// Can take a while to read in samples...
			public Object construct() {
				int row = r;
				File file;
				SampleCell cell;
				for ( int i = 0; i < f.length; i++ ) {
					if ( (SampleCell) col.getCellAt( row ) != null ) {
						m_dataModel.insertRow( row );
					}
					file = f[i];
					cell = (SampleCell) col.getCellAt( row );
					// For a CSF, the cell is placed at once. A separate thread then checks whether
					// that sample is open in the workspace and, if it is, marks the reference as
					// editing with its digest.
					if ( CACheFileType.endsWithCSF( file.getName() ) ) {
						ChemicalSampleReference ref = ChemicalSamplePool.getInstance()
								.getOrMakeChemicalSampleReference( file.getAbsolutePath() );
						cell = new SampleCell( ref );
						col.setCellAt( cell, row );
						final Cell finalCell = cell;
						Thread runnable = new Thread() {
							public void run() {
								ChemicalSampleReference ref = ( (ChemicalSampleReference) finalCell.getValue() );
								ChemicalSample cs = Workspace.getInstance().getOpenChemicalSample( ref.getAbsolutePath() );
								if ( cs != null ) {
									ref.setEditing( true, ChemicalSampleUtil.getDigest( cs ) );
								}
							}
						};
						runnable.start();
					} else if ( CACheFileType.endsWithCamSoft( file.getName() ) ) {
						readCamSoft( file, row, col );
					} else if ( CACheFileType.endsWithMol( file.getName() ) ) {
						readMol( file, row, col );
					} else if ( CACheFileType.endsWithMol2( file.getName() ) ) {
						readMol2( file, row, col );
					} else if ( CACheFileType.endsWithSDF( file.getName() ) ) {
						addSDFToChemicalSampleColumn( file, row, col, comments );
					} else if ( CACheFileType.endsWithMAPCompatibleSuffix( file.getName() ) ) {
						try {
							readMap( file, row, col );
						} catch ( Exception e ) {
							e.printStackTrace();
						}
					}

					++row;
				}
				return null;
			}

			// Runs on the event thread after construct returns, so the dialogs and the table
			// refresh happen there.
			public void finished() {
				m_dataModel.fireTableChanged();
				if ( comments.size() > 0 ) {
					String message = "";
					for ( String comment : comments ) {
						message += ( ( message.length() > 0 )? "\n" : "" ) + comment;
					}
					JOptionPane.showMessageDialog( Workspace.getInstance().getMainFrame(), message );
				}
				if ( m_num2D > 0 ) {
					JOptionPane.showMessageDialog( Workspace.getInstance().getMainFrame(),
							Integer.toString( m_num2D ) + " " + ResourceManager.getResource( "TWO_D_STRUCTURES_FOUND" ) );
				}
			}
		};
		swt.start();

	}

	/**
	 * Same dispatch by extension as addCellsFromFiles, but run on the caller's thread. An
	 * unrecognised extension leaves the row unchanged and adds no note.
	 */
	private void addCellFromFile( Column tc, int row, File file, List<String> comments ) {
		SampleCell cell = (SampleCell) tc.getCellAt( row );
		if ( CACheFileType.endsWithCSF( file.getName() ) ) {
			ChemicalSampleReference ref = ChemicalSamplePool.getInstance()
					.getOrMakeChemicalSampleReference( file.getAbsolutePath() );
			cell = new SampleCell( ref );
			tc.setCellAt( cell, row );
			final Cell finalCell = cell;
			Thread runnable = new Thread() {
				public void run() {
					ChemicalSampleReference ref = ( (ChemicalSampleReference) finalCell.getValue() );
					ChemicalSample cs = Workspace.getInstance().getOpenChemicalSample( ref.getAbsolutePath() );
					if ( cs != null ) {
						ref.setEditing( true, ChemicalSampleUtil.getDigest( cs ) );
					}
				}
			};
			runnable.start();
		} else if ( CACheFileType.endsWithCamSoft( file.getName() ) ) {
			readCamSoft( file, row, tc );
		} else if ( CACheFileType.endsWithMol( file.getName() ) ) {
			readMol( file, row, tc );
		} else if ( CACheFileType.endsWithMol2( file.getName() ) ) {
			readMol2( file, row, tc );
		} else if ( CACheFileType.endsWithSDF( file.getName() ) ) {
			addSDFToChemicalSampleColumn( file, row, tc, comments );
		} else if ( CACheFileType.endsWithMAPCompatibleSuffix( file.getName() ) ) {
			try {
				readMap( file, row, tc );
			} catch ( Exception e ) {
				e.printStackTrace();
			}
		}
	}

	// Returns the first row at or after the given row that has no cell
	private int findNextEmptyRow( Column tc, int row ) {
		int rowIndex = row;
		while ( tc.getCellAt( rowIndex ) != null ) {
			++rowIndex;
		}

		return rowIndex;
	}

	/**
	 * Loads the map on a worker thread, then on the event thread asks for confirmation, grows the
	 * table if needed and starts a writer thread. The writer saves frame c as a zero-padded CSF
	 * next to the map file and places it at the shared row; for example, 150 frames give names 001
	 * to 150. A frame that fails to write is printed and skipped without advancing row.
	 */
	private void readMap( final File file, int rowIndex, final Column tc ) throws Exception {
		this.row = rowIndex;

		SwingWorkerThread swt = new SwingWorkerThread() {

			// Can take a while to read in samples...
			public Object construct() {
				MapProcessor map = null;
				try {
					map = new MapProcessor( file );
					return map;
				} catch ( Exception e ) {
					e.printStackTrace();
					return null;
				}
			}

			public void finished() {
				MapProcessor map = (MapProcessor) get();
				final String dir = file.getParent();
				// A map that failed to load gives an error dialog and nothing else.
				if ( map == null ) {
					JOptionPane.showMessageDialog( m_parent, ResourceManager.getResource( "FILE_OPEN_ERROR" ) + " " + file.getName(),
							ResourceManager.getResource( "MAP_READER" ), JOptionPane.ERROR_MESSAGE );
					return;
				}
				final int frames = map.getNumberOfFrames();
				// The user is asked to confirm extraction only when the map has more than 20 frames.
				int choice = JOptionPane.YES_OPTION;
				if ( frames > 20 ) {
					choice = JOptionPane
							.showConfirmDialog( m_parent,
									ResourceManager.getMessage( "CS_COUNT", new String[] { String.valueOf( frames ) } ),
									ResourceManager.getResource( "MAP_READER" ),
									JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE );
				}

					if ( choice == JOptionPane.YES_OPTION ) {

						// The comparison uses the frame count alone, not the starting row plus the
						// frame count. For example, 30 frames and 10 rows give 32 rows.
						if ( frames > m_parent.getDataModel().getRowCount() ) {
							m_parent.getDataModel().setRowCount( frames + 2 );
						}

						final ProgressMonitor monitor = new ProgressMonitor( m_parent,
								ResourceManager.getResource( "EXTRACTING_MAPS" ), "", 0, frames );
						// The monitor appears only if the work looks set to take longer than a
						// second.
						monitor.setMillisToDecideToPopup( 1000 );

						// Be sure to use 1-based counting here, so progress % will align with sample counts
						Thread writer = new Thread( new Runnable() {

							public void run() {
								// Need to pad names to proper length
								String frameString = String.valueOf( frames );
								// The width of the frame count sets the padding, so 9 frames give
								// one digit and 10 frames give two.
								final int digits = frameString.length();
								for ( int c = 1; c < frames + 1; c++ ) {
									// Cancelling stops the writer before the next frame, and the
									// monitor is closed on the event thread.
									if ( monitor.isCanceled() ) {
										SwingUtilities.invokeLater( new Runnable() {
											public void run() {
												monitor.close();
											}
										} );
										return;
									}
									final int progress = c;
									map.setChemicalSampleToMapFrame( c - 1 ); // map frames are zero based
									ChemicalSample cs = map.getChemSampSharedContainer().getChemicalSample();
									try {
										final String path = dir + Util.FILE_SEPARATOR
												+ StringUtils.leftPad( String.valueOf( c ), digits, "0" ) + ".csf";
										writeChemicalSample( cs, path );
										// Placing the cell and advancing row both happen on the
										// event thread, so cells land in consecutive rows in the
										// order the frames were posted.
										SwingUtilities.invokeLater( new Runnable() {
											public void run() {
												ChemicalSampleReference ref = ChemicalSamplePool.getInstance()
														.getOrMakeChemicalSampleReference( path );
												SampleCell cell = new SampleCell( ref );
												tc.setCellAt( cell, row );
												row++;
												monitor.setProgress( progress );
											}
										} );

									} catch ( Exception e ) {
										e.printStackTrace();
									}
								}

								SwingUtilities.invokeLater( new Runnable() {
									public void run() {
										monitor.close();
									}
								} );

							}
						} );
						writer.start();
					}
			}
		};
		swt.start();

	}

	private void writeChemicalSample( ChemicalSample chemSamp, String path ) throws Exception {

		MoleculeIO.write( chemSamp, path );
	}

	/**
	 * Every column's header renderer is cast to HeaderRenderer, so this requires all headers to
	 * use that renderer.
	 */
	public void setHeaderHeight( int rowHeight ) {
		Enumeration allCols = getColumnModel().getColumns();
		while ( allCols.hasMoreElements() ) {
			Column column = (Column) allCols.nextElement();
			HeaderRenderer hr = (HeaderRenderer) column.getHeaderRenderer();
			hr.setHeight( rowHeight );
		}
	}

	/**
	 * Reads only the first column's header height, or 0 when the table has no columns.
	 */
	public int getHeaderHeight() {
		int height = 0;
		Enumeration allCols = getColumnModel().getColumns();
		if ( allCols.hasMoreElements() ) {
			Column column = (Column) allCols.nextElement();
			HeaderRenderer hr = (HeaderRenderer) column.getHeaderRenderer();
			height = hr.getHeight();
		}
		return height;
	}

	/**
	 * Adds a sample at the column's next place, defaulting to data-model column 0 when it is a
	 * SampleColumn and doing nothing otherwise. The new row is set to 25 pixels and scrolled into
	 * view. The view index is found by an identity search of the data model's column model and
	 * stays 0 when the column is not found there.
	 */
	public void addChemicalSample( String chemicalSamplePath, SampleColumn sampleColumn ) {
		// TODO: add new row, as needed (for other than column-wide)

		if ( sampleColumn == null ) {
			Column column = m_dataModel.getColumnByModelIndex( 0 );
			if ( column instanceof SampleColumn ) {
				sampleColumn = (SampleColumn) column;
			}
		}

		if ( sampleColumn != null ) {
			SampleCell sampleCell = sampleColumn.addNewChemicalSample( chemicalSamplePath );
			m_parent.setRowHeight( sampleCell.getRowIndex(), 25 );

			int columnIndex = 0;
			for ( int i = 0; i < m_dataModel.getColumnModel().getColumnCount(); i++ ) {
				Column column = (Column) m_dataModel.getColumnModel().getColumn( i );
				if ( column == sampleColumn ) {
					columnIndex = i;
					break;
				}
			}

			scrollRectToVisible( getCellRect( sampleCell.getRowIndex(), columnIndex, false ) );
		}
	}

	/**
	 * Reads every molecule of a MOL2 file into the sample column 0, starting at its next all-empty
	 * row. The 2D count is added to m_num2D without resetting it first, and an IOException is
	 * logged with nothing added.
	 */
	public void addMol2Samples( File mol2File ) {
		String chemicalSamplePath = mol2File.getPath();
		String lowerCaseName = chemicalSamplePath.toLowerCase();
		chemicalSamplePath = chemicalSamplePath.substring( 0, lowerCaseName.lastIndexOf( ".mol2" ) )
				+ CACheFileType.CSFsuffix;

		Column column = m_dataModel.getColumnByModelIndex( 0 );
		if ( column instanceof SampleColumn ) {
			SampleColumn sampleColumn = (SampleColumn) column;

			HashMap filesAdded = new HashMap();
			URL url;
			try {
				url = new URL( "file:" + mol2File.getAbsolutePath() );
				InputStream inStream = url.openStream();
				InputStreamReader inputStream = new InputStreamReader( inStream );
				int[] rowIndexArray = new int[1];
				rowIndexArray[0] = sampleColumn.nextAllEmptyLocation();
				m_num2D = m_num2D
						+ sampleColumn.addMol2FileToSampleColumn( inputStream, rowIndexArray, filesAdded,
								mol2File, 1, false, false );
			} catch ( IOException e ) {
				m_log.error( e );
				e.printStackTrace();
			}
		}
	}

	/**
	 * Turns a mouse x position into a worksheet-wide column number; -1, meaning no column, is left
	 * as it is.
	 */
	public int getWorksheetWideColumnIndex( MouseEvent e ) {
		// if worksheet-wide column view, then shift appropriately by one to account for sample column
		int index = getColumnModel().getColumnIndexAtX( e.getX() );
		if ( ( index >= 0 ) && ( columnView == ColumnView.REMAINING ) ) {
			index++;
		}
		return index;
	}

	/** Handle all the mouse events for JTable cells. */
	private class TableListener extends MouseInputAdapter {

		private PLTable owner;
		/**
		 * Worksheet-wide column under the last press. Release sets it to -2, which marks that no
		 * drag is in progress.
		 */
		private int startColumn;

		public TableListener( PLTable pOwner ) {

			owner = pOwner;

		}

		public void mousePressed( MouseEvent e ) {
			// A popup-trigger press does not start a range, so the popup menu and header selection
			// do not interfere.
			if ( e.isPopupTrigger() ) {
				return;
			}

			startColumn = owner.getColumnModel().getColumnIndexAtX( e.getX() );

			// if worksheet-wide column view, then shift appropriately by one to account for sample column
			if ( ( startColumn >= 0 ) && ( columnView == ColumnView.REMAINING ) ) {
				startColumn++;
			}

		}

		public void mouseReleased( MouseEvent e ) {
			startColumn = -2;

		}

		/**
		 * Shift or Meta drags are left to cell selection. The point is moved down by the header
		 * height so that small y values mean the header band; there the headers from the press
		 * column to the current column are selected. For example, a press on column 2 and a drag
		 * to 5 select headers 2 through 5. Dragging below the band clears all header selections.
		 */
		public void mouseDragged( MouseEvent e ) {

			if ( e.isShiftDown() || e.isMetaDown() ) {
				return;
			}

			e.translatePoint( 0, owner.getTableHeader().getHeight() );
			int y = e.getY();
			int currentColumn;

			if ( y < 66 ) {
				// translate event to the header and get the appropriate coordinate
				currentColumn = getWorksheetWideColumnIndex( e );
				if ( startColumn != -2 ) {
					int high;
					int low;
					if ( currentColumn > startColumn ) {
						high = currentColumn;
						low = startColumn;
					} else {
						high = startColumn;
						low = currentColumn;
					}

					m_parent.unselectAllColumnHeaders();
					for ( int i = low; i <= high; i++ ) {

						m_parent.selectColumnHeader( i, false );
					}
				}

			} else {
				m_parent.unselectAllColumnHeaders();
			}

		}

		/* Handle placement of selectors */
		public void mouseClicked( MouseEvent e ) {
			boolean isRightButton = e.getButton() == MouseEvent.BUTTON3;
			if ( isRightButton ) {
				return;
			}

			int index = getColumnModel().getColumnIndexAtX( e.getX() );

			Column tc = (Column) getColumnModel().getColumn( index );

			// Nothing to do for an empty cell
			int row = getSelectedRow();
			Cell cell = tc.getCellAt( row );
			if ( cell == null ) {
				return;
			}

			fireCellSelectedEvent( new PLTableCellEvent( cell ) );

			ChemicalSampleReference sampleRef = cell.getChemicalSampleReference();
			ChemicalSample chemicalSample = null;
			if ( sampleRef != null ) {
				chemicalSample = ChemicalSamplePool.getInstance().getChemicalSample( sampleRef );
			}

			ModelExplorer.getInstance().setChemicalSample( chemicalSample );
			StructureSketcherFrame.getInstance().setChemicalSample( chemicalSample, null );

		}
	}

	/**
	 * Takes a view column index of this table, unshifted, unlike the worksheet selection indexes.
	 */
	public Cell getCellAt( int row, int col ) {
		Cell cell;
		Column tc = (Column) getColumnModel().getColumn( col );
		if ( tc != null ) {
			cell = ( tc.getCellAt( row ) );
		} else {
			cell = null;
		}
		return cell;
	}

	// Creates a QSAR test column from the data-to-predict column and clears
	// the rows it keeps from the training column
	private PropertyColumn createQSARTestColumnAndAdjustTrainingColumn(
			Column dataToPredictColumn,
			int nextModelIndex,
			PropertyColumn trainingColumn ) {

		// The copy keeps its heading when it already contains "Test data" and otherwise gains that
		// prefix. It gets the given model index; the increment that follows does not reach the
		// caller.
		PropertyColumn testColumn = (PropertyColumn) dataToPredictColumn.copy( m_dataModel );
		if ( !StringUtils.contains( testColumn.getHeading( true ), "Test data" ) ) {
			testColumn.setUserDefinedHeading( "Test data " + testColumn.getHeading( true ) );
		}
		testColumn.setModelIndex( nextModelIndex++ );

		// Rows whose index modulo the sampling frequency is 1 stay in the test column and are
		// cleared from the training column; every other row is cleared from the test column. With
		// a frequency of 5, rows 1, 6 and 11 would be test rows. The last row is left out of the
		// loop.
		int n = getRowCount() - 1; // last row is handled below
		for ( int i = 0; i < n; i++ ) {
			if ( ( ( i % AutoQSARColumn.QSAR_TEST_SAMPLING_FREQUENCY ) == 1 ) ) {
				Cell cell = trainingColumn.getCellAt( i );
				if ( ( cell != null ) && ( !cell.isEmpty() ) ) {
					cell.clear();
				}
			} else {
				Cell cell = testColumn.getCellAt( i );
				if ( ( cell != null ) && ( !cell.isEmpty() ) ) {
					cell.clear();
				}
			}
		}

		// The last row is always cleared from the test column and never from the training column.
		Cell cell = testColumn.getCellAt( getRowCount() - 1 );
		if ( ( cell != null ) && ( !cell.isEmpty() ) ) {
			cell.clear();
		}

		return testColumn;
	}

	/**
	 * Opens the procedure browser as a modal dialog limited to QSAR wizard entries and builds the
	 * chosen column. The column goes just right of the first dependent column, or at view index 2
	 * when there are no dependents. Only an AutoQSARColumn is evaluated; that runs on a worker
	 * thread over every row, and the worker's pre-evaluation snapshot is registered as one undo
	 * step on the event thread.
	 */
	void doQSARWizard() {
		DataModel dataModel = getDataModel();
		ColumnDescriptor chosenColumnDescriptor = null;
		PLProcedureBrowser procedureBrowser = PLProcedureBrowser.getInstance();
		procedureBrowser.setModal( true );

		Util.setWaitCursor( Workspace.getInstance().getMainFrame(), true );
		procedureBrowser.setDataModel( dataModel );
		String xpath = "//category[@name='QSAR']/property[@name='wizardQSAR']";
		procedureBrowser.initializeJListSelection( PLProcedureBrowser.Kind.QSAR, xpath );
		procedureBrowser.setVisible( true );
		Util.setWaitCursor( Workspace.getInstance().getMainFrame(), false );
		if ( procedureBrowser.wasCancelled() ) {
			// Nothing to do...
		} else {
			chosenColumnDescriptor = procedureBrowser.getColumnDescriptor();
			procedureBrowser.dispose();
			procedureBrowser.setModal( false );

			if ( chosenColumnDescriptor != null ) {
				int newViewIndex;
				ArrayList<Column> dependents = chosenColumnDescriptor.getDependents();
				if ( dependents != null ) {
					Column dataToPredictColumn = dependents.get( 0 );
					// For example, a data column with model index 5 shown at view index 3 puts the
					// new column at view index 4.
					newViewIndex = convertColumnIndexToView( dataToPredictColumn.getModelIndex() ) + 1;
				} else {
					newViewIndex = 2;
				}
				Column column;

				// Generate the regression column...
				boolean addColumnSelectionCheckbox = m_parent.getSubType() == SubType.QSAR;
				column = ColumnFactory.createColumn( m_ownerFrame, chosenColumnDescriptor, newViewIndex, dataModel,
						null, addColumnSelectionCheckbox );
				dataModel.insertColumn( column, newViewIndex++ );

				dataModel.fireTableChanged();

				final PLWorksheet worksheet = m_parent;
				if ( column instanceof AutoQSARColumn ) {
					AutoQSARColumn wizardQSARColumn = (AutoQSARColumn) column;
					wizardQSARColumn.setWaterModel( false );// Water Model or Mol Model no longer applicable
					final ArrayList<Column> columnsToEvaluate = new ArrayList<Column>();
					columnsToEvaluate.add( column );

					worksheet.fireTableChanged();
					SwingWorkerThread qsarThread = new SwingWorkerThread() {
						public Object construct() {
							// The evaluation thread runs at slightly lower than normal priority.
							Thread.currentThread().setPriority( Thread.NORM_PRIORITY - 1 );
							Document copy = null;
							try {
								copy = worksheet.createDocumentForUndo();
								// Selecting all rows makes evaluateColumns see every row as
								// selected.
								selectAll();
								evaluateColumns( columnsToEvaluate );
							} catch ( CACheException cre ) {
								m_log.error( "actionPerformed() --> Caught an exception: ", cre );
							} catch ( Exception cee ) {
								m_log.error( "actionPerformed() --> Caught an exception: ", cee );
							}
							return copy;
						}

						// Runs on the event-dispatching thread.
						public void finished() {
							Document copy = (Document) get();
							Workspace.getInstance().getUndoManager().undoableEditHappened(
									new UndoableEditEvent( this, new WBUndoableEdit( ResourceManager.getResource( "EVALUATE_CELL" ),
											worksheet, copy ) ) );
							worksheet.resizeAndRepaint();

							Util.setWaitCursor( Workspace.getInstance().getMainFrame(), false );
							worksheet.fireTableChanged();

							m_log.trace( "actionPerformed() --> End" );

						}
					};
					qsarThread.start();
				}
			}
		}
	}

	/**
	 * Creates an automatic QSAR column immediately right of the data column, with the data column
	 * first among its dependents, and evaluates it on the caller's thread. A qsarType that builds
	 * no column yields null, which evaluateColumns skips.
	 */
	public void doAutoQSAR( Column dataToPredictColumn, ArrayList additionalColumns, boolean waterModel,
			boolean previouslyPreconditioned,
			int qsarType, PropertyColumn testDataColumn ) {

		int newQSARViewIndex = dataToPredictColumn.getSpreadsheetViewIndex() + 1;

		ArrayList dependents = setupAutoQSARDependents( dataToPredictColumn, additionalColumns );
		AutoQSARColumn columnToEvaluate =
				setupAutoQSAR( newQSARViewIndex, waterModel, previouslyPreconditioned, qsarType, dependents,
						testDataColumn );

		ArrayList columnsToEvaluate = new ArrayList();
		columnsToEvaluate.add( columnToEvaluate );
		evaluateColumns( columnsToEvaluate );
		Util.setWaitCursor( Workspace.getInstance().getMainFrame(), false );
	}

	/**
	 * Collects the rows where the data column has a non-empty cell, for example rows 0, 2 and 5
	 * out of 6. It then inserts an error column right of the QSAR column, whose formula subtracts
	 * the QSAR column from the data column by identifier. Both columns are evaluated on just those
	 * rows, and statistics are added as footnotes to the error column.
	 */
	public FormulaColumn testQSAR( AutoQSARColumn QSARColumnToTest, Column dataToPredictColumn ) {
		int[] selectRows = new int[dataToPredictColumn.getSize()];
		int j = 0;
		int n = dataToPredictColumn.getSize();
		for ( int i = 0; i < n; i++ ) {
			Cell cell = dataToPredictColumn.getCellAt( i );
			if ( ( cell != null ) && ( !cell.isEmpty() ) ) {
				selectRows[j++] = i;
			}
		}

		// The oversized buffer is copied down to the number of rows actually found.
		int[] selectedRows = new int[j];
		for ( int i = 0; i < j; i++ ) {
			selectedRows[i] = selectRows[i];
		}
		selectRows = null;

		// Go ahead and test...

		int errorViewIndex = QSARColumnToTest.getSpreadsheetViewIndex() + 1;
		String columnLetter = (String) dataToPredictColumn.getIdentifier();
		String QSARLetter = (String) QSARColumnToTest.getIdentifier();
		FormulaColumn errorColumn;
		int errorModelIndex = m_dataModel.getNextModelIndex();
		boolean addColumnSelectionCheckbox = m_parent.getSubType() == SubType.QSAR;
		errorColumn = new FormulaColumn( m_dataModel, errorModelIndex, "Error = " + columnLetter + " - " + QSARLetter,
				addColumnSelectionCheckbox );
		String QSARToTestHeading = QSARColumnToTest.getHeading( true );
		errorColumn.setUserDefinedHeading( "Error in " + QSARToTestHeading );
		// The "Test of " prefix is added only once, so testing the same column again keeps its
		// heading.
		if ( !StringUtils.contains( QSARToTestHeading, "Test of " ) ) {
			QSARColumnToTest.setUserDefinedHeading( "Test of " + QSARToTestHeading );
		}
		m_dataModel.insertColumn( errorColumn, errorViewIndex );
		QSARColumnToTest.setSelectedRows( selectedRows );
		errorColumn.setSelectedRows( selectedRows );

		// TODO May not be necessary to unselect header cell, but it is a
		// good backstop...
		QSARColumnToTest.unSelectHeaderCell();
		QSARColumnToTest.evaluate( selectedRows, null, false );
		errorColumn.evaluate( selectedRows, null, false );
		errorColumn.footnoteStatistics();
		return errorColumn;
	}

	/**
	 * The data column is always first, followed by any additional columns in their given order.
	 */
	public ArrayList setupAutoQSARDependents( Column dataToPredictColumn, ArrayList additionalColumns ) {
		ArrayList dependents = new ArrayList();
		dependents.add( dataToPredictColumn );
		if ( additionalColumns != null ) {
			int n = additionalColumns.size();
			for ( int i = 0; i < n; i++ ) {
				dependents.add( additionalColumns.get( i ) );
			}
		}
		return dependents;
	}

	/**
	 * qsarType 1, 2 and 3 build quick, quick quantum and complete quantum QSAR columns at the
	 * given view index and return them. Type 4 changes nothing and returns null. Any other value
	 * still refreshes the table and selects all rows but returns null.
	 */
	public AutoQSARColumn setupAutoQSAR( int newQSARViewIndex,
			boolean waterModel, boolean previouslyPreconditioned, int qsarType, ArrayList dependents,
			PropertyColumn testDataColumn ) {
		AutoQSARColumn columnToEvaluate = null;
		int newQSARModelIndex;
		boolean addColumnSelectionCheckbox = m_parent.getSubType() == SubType.QSAR;
		if ( qsarType != 4 ) {
			if ( qsarType == 1 ) {
				newQSARModelIndex = m_dataModel.getNextModelIndex();
				AutoQSARColumn quickQSARColumn =
						new AutoQSARColumn( m_dataModel, newQSARModelIndex, dependents, "quickQSAR",
								"Quick QSAR", null, "Best-QSAR", "Best QSAR", testDataColumn,
								addColumnSelectionCheckbox );
				quickQSARColumn.setWaterModel( waterModel );
				quickQSARColumn.setPreviouslyPreconditioned( previouslyPreconditioned );
				m_dataModel.insertColumn( quickQSARColumn, newQSARViewIndex++ );
				m_dataModel.fireTableChanged();
				columnToEvaluate = quickQSARColumn;
			} else if ( qsarType == 2 ) {
				newQSARModelIndex = m_dataModel.getNextModelIndex();
				AutoQSARColumn quickQuantumQSARColumn =
						new AutoQSARColumn( m_dataModel, newQSARModelIndex, dependents,
								"quickQuantumQSAR",
								"Quick Quantum QSAR", null, "Best-QSAR", "Best QSAR", testDataColumn,
								addColumnSelectionCheckbox );
				quickQuantumQSARColumn.setWaterModel( waterModel );
				quickQuantumQSARColumn.setPreviouslyPreconditioned( previouslyPreconditioned );
				m_dataModel.insertColumn( quickQuantumQSARColumn, newQSARViewIndex++ );
				m_dataModel.fireTableChanged();
				columnToEvaluate = quickQuantumQSARColumn;
			} else if ( qsarType == 3 ) {
				newQSARModelIndex = m_dataModel.getNextModelIndex();
				AutoQSARColumn completeQSARColumn =
						new AutoQSARColumn( m_dataModel,
								newQSARModelIndex, dependents, "completeQuantumQSAR",
								"Complete Quantum QSAR", null, "Best-QSAR", "Best QSAR", testDataColumn,
								addColumnSelectionCheckbox );
				completeQSARColumn.setWaterModel( waterModel );
				completeQSARColumn.setPreviouslyPreconditioned( previouslyPreconditioned );
				m_dataModel.insertColumn( completeQSARColumn, newQSARViewIndex++ );
				m_dataModel.fireTableChanged();
				columnToEvaluate = completeQSARColumn;
			}
			m_dataModel.fireTableChanged();
			selectAll();
		}
		return columnToEvaluate;
	}

	/**
	 * Uses JTable's selected rows, not the worksheet cell selection, and lets each column trim
	 * those rows for itself. Null entries are skipped.
	 */
	public void evaluateColumns( ArrayList columnsToEvaluate ) {
		int[] selectedRows = getSelectedRows();
		int n = columnsToEvaluate.size();
		for ( int i = 0; i < n; i++ ) {
			Column columnToEvaluate = (Column) columnsToEvaluate.get( i );
			if ( columnToEvaluate != null ) {
				int[] trimmedSelectedRows = columnToEvaluate.trimSelectionForEvaluation( selectedRows );
				columnToEvaluate.evaluate( trimmedSelectedRows, null, false );
			}
		}
	}

	/**
	 * 
	 * @param file
	 * @return List of csf files, each of which can be used to construct an ChemicalSampleReference
	 */
	public List<File> readSDF( File file, List<String> comments ) {
		// View column 0 is cast to SampleColumn, so this requires the sample column to sit at view
		// index 0. The import runs through the options dialog starting at row 0.
		SampleColumn chemicalSampleColumn = (SampleColumn) getColumnModel().getColumn( 0 );
		return addSDFToChemicalSampleColumn( file, 0, chemicalSampleColumn, comments );
	}

	/**
	 * Reads the samples of an SDF into the sample column, with the data fields as property
	 * columns, named and prepared as chosen in the QSAR-from-SDF dialog.
	 * 
	 * @return list of the CSF files written, or null if the import was cancelled
	 */
	public List<File> readSDF( File file, String nameByString, boolean convert2Dto3D, boolean addMissingHydrogens,
			List<String> comments ) {
		// "Generated Name" and "MOL name" pick those naming modes; any other string names samples
		// by the property with that name. Data fields are always loaded, and no bonds are formed.
		NameSampleBy nameSampleBy = NameSampleBy.PROPERTY;
		if ( nameByString.equals( "Generated Name" ) ) {
			nameSampleBy = NameSampleBy.GENERATED;
		} else if ( nameByString.equals( "MOL name" ) ) {
			nameSampleBy = NameSampleBy.MDL_MOL_NAME;
		}
		return readSDFInSwingWorkerThread( (Frame) Application.getInstance().getMainFrame(), file,
				(SampleColumn) getColumnModel().getColumn( 0 ), 0, nameSampleBy, true, nameByString, convert2Dto3D,
				addMissingHydrogens, false, comments );
	}

	/**
	 * Offers the file's field names in a modal dialog, then imports with the options chosen there.
	 * A parse failure adds a note and returns null, and a cancel returns null without a note.
	 */
	private List<File> addSDFToChemicalSampleColumn( File f, int rowIndex, Column chemSampleColumn,
			List<String> comments ) {
		// Get list of fields from first few samples of input SDF for use in choosing how to name molecules
		// and auto-including Property Columns in the bulk sample column
		HashMap<String, SDFField> nameBy = new LinkedHashMap<String, SDFField>();
		String fieldName = "Generated Name";
		nameBy.put( "Generated Name", new SDFField( "Generated Name", "Sample_nnnn", 1,
				0 ) );
		try {
			MDLReader.getListOfDataFieldsFromSDF( f, nameBy );
		} catch ( IOException ioe ) {
			comments.add( ResourceManager.getMessage( "SDF_PARSE_ERROR",
					new String[] { f.getName(), ioe.getMessage() } ) );
			return null;
		}

		// Use the main frame as the parent of the import dialog
		Frame frame = (Frame) Application.getInstance()
				.getMainFrame();
		ImportSDFileDialog importSDFileDialog = new 
				ImportSDFileDialog( frame, f.getPath(), nameBy, true );

		UIUtils.centerComponent( importSDFileDialog, frame );
		importSDFileDialog.setModal( true );
		importSDFileDialog.setVisible( true );

		if ( importSDFileDialog.wasCancelled() ) {
			return null;
		}

		boolean loadAdditionalData = importSDFileDialog.getLoadAdditionalData();
		boolean convert2Dto3D = importSDFileDialog.getConvert2Dto3D();
		boolean addMissingHydrogens = importSDFileDialog.getAddMissingHydrogens();
		boolean formBonds = importSDFileDialog.isFormBonds();
		SDFField nameByField = (SDFField) importSDFileDialog.getNameBy();
		String nameByString = nameByField.getName();
		importSDFileDialog = null;
		NameSampleBy nameSampleBy = NameSampleBy.PROPERTY; // default is to set the name from a property
		// determine how the samples will be named
		if ( nameByString.equals( "Generated Name" ) ) {
			nameSampleBy = NameSampleBy.GENERATED;
		} else if ( nameByString.equals( "MOL name" ) ) {
			nameSampleBy = NameSampleBy.MDL_MOL_NAME;
		}

		List<File> savedFiles = readSDFInSwingWorkerThread( frame, f, chemSampleColumn, rowIndex, nameSampleBy,
				loadAdditionalData, nameByString, convert2Dto3D, addMissingHydrogens, formBonds, comments );
		return savedFiles;
	}

	/**
	 * Calls the private readSDF on the caller's thread after zeroing m_num2D and setting the
	 * shared row to the start row. It then appends a note with the 2D structure count when any
	 * were found.
	 */
	private List<File> readSDFInSwingWorkerThread( final Frame frame, final File f,
			final Column chemSampleColumn, final int rowIndex, final NameSampleBy nameBy,
			final boolean loadAdditionalData, final String nameByString, final boolean convert2Dto3D,
			final boolean addMissingHydrogens, final boolean formBonds, final List<String> comments ) {

		final File sdFile = f;
		this.m_num2D = 0;
		final Column chemicalSampleColumn = chemSampleColumn;
		this.row = rowIndex;
		List<File> savedFiles = readSDF( frame, sdFile, chemicalSampleColumn, row, nameBy, loadAdditionalData,
				nameByString, convert2Dto3D, addMissingHydrogens, formBonds, comments );

		if ( m_num2D > 0 ) {
			comments.add( Integer.toString( m_num2D ) + " "
					+ ResourceManager.getResource( "TWO_D_STRUCTURES_FOUND" ) );
		}
		return savedFiles;
	}

	/**
	 * Sets every row's height one at a time and then tells the data model the height that was
	 * used.
	 */
	public void setRowHeights( int rowHeight ) {
		DataModel dataModel = getDataModel();
		if ( dataModel != null ) {
			int n = dataModel.getRowCount();
			for ( int i = 0; i < n; i++ ) {
				setRowHeight( i, rowHeight );
			}
			m_dataModel.fireSetRowHeights( rowHeight );
		}
	}

	/**
	 * Reads the samples of an SDF into the sample column.
	 * 
	 * @return list of the CSF files written, or null if the import was cancelled
	 */
	private List<File> readSDF( Frame frame, File sdFile, Column chemicalSampleColumn, int startRowIndex,
			NameSampleBy nameBy,
			boolean loadAdditionalData, String nameByString, boolean convert2Dto3D,
			boolean addMissingHydrogens, boolean formBonds, List<String> comments ) {

		m_log.debug( "Start read of " + sdFile );
		List<File> savedFiles = new ArrayList<File>();

		try {
			// Map headings of the existing property columns of the sample column to the columns
			Map<String, Column> dataFields = Collections.synchronizedMap( new HashMap<String, Column>() );
			Enumeration<TableColumn> columns = m_dataModel.getColumnModel().getColumns();
			while ( columns.hasMoreElements() ) {
				Column aColumn = (Column) columns.nextElement();
				Column parentColumn = aColumn.getParentColumn();

				// column's parent must be the sample column
				if ( parentColumn == null || parentColumn != chemicalSampleColumn ) {
					continue;
				}
				String columnKey = aColumn.getHeading( true );
				dataFields.put( columnKey, aColumn );
			}

			File subDirectory = ChemicalSpreadsheetItem.getInternalFolder( sdFile );
			SDFMultithreadedImporter sdfImporter =
					new SDFMultithreadedImporter( frame, sdFile, convert2Dto3D, nameBy,
							subDirectory,
							nameByString, addMissingHydrogens, formBonds );
			sdfImporter.importSDF();

			if ( sdfImporter.isCancelled() ) {
				Util.deleteDirectory( subDirectory );
				savedFiles = null;
			} else {

				List<SDFSlice> csfSamples = sdfImporter.getImportedSamples();

				// Rows are added only when the sample count is larger than the current row count.
				// The count includes the rows above startRowIndex.
				int newRows = startRowIndex + csfSamples.size() - m_dataModel.getRowCount();
				if ( newRows > 0 ) {
					m_dataModel.addRows( newRows );
				}
				while ( !( csfSamples.isEmpty() ) ) {
					SDFSlice slice = csfSamples.remove( 0 );

					// EOF slices carry no sample and are skipped. A slice with an error is
					// reported and skipped, and later slices are still put in the table.
					if ( slice.getSDFLocation() == Location.EOF ) {
						continue;
					} else if ( slice.getErrorMessage() != null ) {
						String errorMessage = slice.getErrorMessage();
						comments.add( errorMessage );
						continue;
					}

					File csfFile = slice.getCSFFile();
					ChemicalSampleReference ref = ChemicalSamplePool.getInstance()
							.getOrMakeChemicalSampleReference( csfFile.getAbsolutePath() );
					SampleCell sampleCell = new SampleCell( ref );
					m_parent.setRowHeight( sampleCell.getRowIndex(), 25 );

					int rowIndex = startRowIndex + slice.getSampleNumber();
					if ( loadAdditionalData ) {
						// addedColumnIndex is one past the bulk sample column
						PropertyColumn column = null;
						// Recomputed for each slice, so columns first seen in a later sample are
						// inserted just right of the sample column, ahead of the ones added
						// earlier.
						int addedColumnIndex =
								m_dataModel.convertModelIndexToTableViewIndex( chemicalSampleColumn.getModelIndex() )
										+ 1;
						boolean addColumnSelectionCheckbox = m_parent.getSubType() == SubType.QSAR;

						// Fill in all of the fields in the Property Columns (create new columns as needed)
						Map<String, String> properties = slice.getProperties();
						// Iterate over the properties for this sample
						for ( String dataFieldName : properties.keySet() ) {
							// Name sample is by sometimes adds a property
							// if name is sample is by property
							if ( dataFieldName.equals( "MDL File Name" ) ) {
								// This field is never turned into a column.
								continue;
							}
							String inbuff = properties.get( dataFieldName );

							if ( dataFields.containsKey( dataFieldName ) ) {
								// Property column exists for this property
								column = (PropertyColumn) dataFields.get( dataFieldName );
							} else {
								// Need to create the the property column and add
								// property header
								column =
										new PropertyColumn( m_dataModel, m_dataModel.getNextModelIndex(),
												"chemicalSample", dataFieldName, dataFieldName, "Extract from SDF",
												"Extract from SDF",
												addColumnSelectionCheckbox );
								dataFields.put( dataFieldName, column );
								m_dataModel.insertColumn( column, addedColumnIndex++ );
								column.setParentColumnId( chemicalSampleColumn );

								SamplePropertyHeader header = null;
								// Sanity, for persons, who put in strings
								if ( inbuff.toLowerCase().equals( "blank" ) ) {
									inbuff = "";
								}

								// Only add a property header if the string is not empty
								if ( !StringUtils.isEmpty( inbuff ) ) {
									header = null;
									try {
										// numeric values get a FLOAT header, anything else a STRING header
										Util.parseDouble( inbuff );

										header =
												new SamplePropertyHeader( dataFieldName, "noUnits", 0,
														1, DataType.FLOAT );
									} catch ( NumberFormatException numFormatException ) {
										header =
												new SamplePropertyHeader( dataFieldName, "noUnits", 0,
														1, DataType.STRING );
									}
								}
								column.setPropertyHeader( header );

								// FLOAT columns default to 3 digits after the decimal point.
								if ( column.getDataType() == DataType.FLOAT ) {
									FormattingAttrs formatAttrs = column.getDefaultFormattingAttrs();
									formatAttrs.setDigitsAfterDecimal( 3 );

									formatAttrs.setAlignment( 2 );
									// TODO: implement auto column width for all cases
								}

							}
							Cell cell = column.createNewCell( sampleCell, "" );

							DataType type = column.getDataType();
							// A later value that does not parse in a FLOAT column is stored as
							// text and the column's property header is removed.
							if ( ( !StringUtils.isEmpty( inbuff ) ) && ( type == DataType.FLOAT ) ) {
								try {
									Double doubleValue = Double.parseDouble( inbuff );
									cell.setValue( doubleValue );
								} catch ( NumberFormatException numFormatException ) {
									// Switch header, and clear any cells that may have been added
									// this is only going to work with strings...

									cell.setValue( inbuff );
									column.setPropertyHeader( null );
								}
							} else {
								cell.setValue( inbuff );
							}

							column.setCellAt( cell, rowIndex );
						}
					}

					ChemicalSample chemicalSample = slice.getChemicalSample();

					if ( ( csfFile != null ) && ( chemicalSample != null ) ) {
						String structureWarnings = slice.getStructureWarnings();
						if ( !( StringUtils.isEmpty( structureWarnings ) ) ) {
							Footnote footnote = sampleCell.getFootnote();
							if ( footnote != null ) {
								String footnoteString = footnote.getText();
								// The existing footnote text is appended unless it already
								// contains the new warnings; for example, warnings "W" and a
								// footnote "F" become "WF".
								if ( !StringUtils.contains( footnoteString, structureWarnings ) ) {
									structureWarnings = structureWarnings + footnoteString;
								}
							}
							footnote = m_dataModel.getOrMakeFootnote( structureWarnings );
							sampleCell.setFootnote( footnote );
						}
					}
					chemicalSampleColumn.setCellAt( sampleCell, rowIndex );
					chemicalSample = null;
					// 2D structures are counted here and reported by readSDFInSwingWorkerThread.
					if ( slice.is2DStructure() ) {
						m_num2D++;
					}
				}

				HashMap<String, Integer> filesAdded = sdfImporter.getFilesAdded();
				for ( String path : filesAdded.keySet() ) {
					savedFiles.add( new File( subDirectory, path ) );
				}
			}
		} catch ( IOException ee ) {
			ee.printStackTrace();
		}
		return savedFiles;
	}

	/**
	 * Reads all molecules of a MOL2 file into the sample column from rowIndex onward, with no 2D
	 * to 3D conversion and no added hydrogens. A progress dialog parented to the ProjectLeader
	 * instance can appear while the stream is read, and the 2D count is added to m_num2D.
	 */
	private void readMol2( File f, int rowIndex, Column chemSampleColumn ) {
		boolean convert2Dto3D = false;
		boolean addMissingHydrogens = false;
		int nameSampleBy = 1;

		File mol2File = f;
		SampleColumn chemicalSampleColumn = (SampleColumn) chemSampleColumn;
		int[] rowIndexArray = new int[1];
		rowIndexArray[0] = rowIndex;

		m_log.debug( "Start read of " + mol2File );
		InputStream inStream = null;
		HashMap filesAdded = new HashMap();
		URL url;
		try {
			url = new URL( "file:" + mol2File.getAbsolutePath() );
			inStream = url.openStream();
			ProgressMonitorInputStream progressStream =
					new ProgressMonitorInputStream( ProjectLeader.getInstance(), 
							"Reading " + mol2File.getAbsolutePath(),
							inStream );
			InputStreamReader inputStream = new InputStreamReader( progressStream );

			m_num2D = m_num2D +
					chemicalSampleColumn.addMol2FileToSampleColumn( inputStream, rowIndexArray, filesAdded,
							mol2File, nameSampleBy, convert2Dto3D, addMissingHydrogens );
		} catch ( IOException ee ) {
			ee.printStackTrace();
		}

	}

	/**
	 * Reads the file with the installed reader for its path, extends its geometry, and saves it as
	 * a uniquely named CSF beside the source. That CSF is placed at rowIndex. A path with no
	 * reader, or with no ".cdx" in any letter case, ends in a caught exception that is printed,
	 * and no cell is placed.
	 */
	private void readCamSoft( File f, int rowIndex, Column chemSampleColumn ) {
		boolean convert2Dto3D = true;
		boolean addMissingHydrogens = true;

		File camSoftFile = f;
		Column chemicalSampleColumn = chemSampleColumn;
		int rowIndexFinal = rowIndex;

		m_log.debug( "Start read of " + camSoftFile );
		ChemicalSample chemicalSample = null;
		HashMap filesAdded = new HashMap();

		try {
			MoleculeReader reader = InstalledFormats.getMoleculeReader( camSoftFile.getAbsolutePath() );
			if ( reader == null ) {
				throw new CACheException( "Unrecognized file extension: " + camSoftFile.getAbsolutePath() );
			}

			chemicalSample = reader.read( camSoftFile.getAbsolutePath(), null );
			File csfFile = null;
			String csfName = camSoftFile.getAbsolutePath();
			String lowerCaseName = csfName.toLowerCase();
			// The CSF name replaces everything from the last ".cdx", matched case-insensitively,
			// so "Aspirin.CDX" becomes "Aspirin" plus the CSF suffix.
			csfName = csfName.substring( 0, lowerCaseName.lastIndexOf( ".cdx" ) ) + CACheFileType.CSFsuffix;
			csfFile = new File( csfName );

			ChemicalSampleReference ref = ChemicalSamplePool.getInstance()
					.getOrMakeChemicalSampleReference( csfFile.getAbsolutePath() );
			SampleCell sampleCell = new SampleCell( ref );

			if ( ( csfFile != null ) && ( chemicalSample != null ) ) {
				new Beautifier();
				chemicalSample.selectAll();
				Beautifier.extendGeometry( chemicalSample );

				// Need to make it unique
				csfFile = CACheFileType.getUniqueCSFFile( chemicalSample.getName(), camSoftFile, filesAdded );
				chemicalSample.setName( csfFile.getName() );
				chemicalSample.setPath( csfFile.getAbsolutePath() );
				MoleculeIO.save( chemicalSample );
			}
			sampleCell.updatePath( csfFile.getPath() );
			chemicalSampleColumn.setCellAt( sampleCell, rowIndexFinal );
			chemicalSample = null;

		} catch ( IOException ee ) {
			ee.printStackTrace();
		} catch ( Exception e ) {
			e.printStackTrace();
		}

	}

	/**
	 * Parses an MDL file into a new sample named after the file with its last ".mol" replaced by
	 * the CSF suffix. When the parse location is not INVALID, the sample's geometry is extended,
	 * it is saved as a unique CSF, and that CSF is placed at rowIndex. An invalid read places
	 * nothing.
	 */
	private void readMol( File f, int rowIndex, Column chemSampleColumn ) {
		boolean convert2Dto3D = false;
		boolean addMissingHydrogens = true;

		File mdlFile = f;
		Column chemicalSampleColumn = chemSampleColumn;
		int rowIndexFinal = rowIndex;

		m_log.debug( "Start read of " + mdlFile );
		InputStream inStream = null;
		ChemicalSample chemicalSample = null;
		HashMap filesAdded = new HashMap();

		try {
			URL url = new URL( "file:" + mdlFile.getAbsolutePath() );
			inStream = url.openStream();
			ProgressMonitorInputStream progressStream =
					new ProgressMonitorInputStream( ProjectLeader.getInstance(),
							"Reading " + mdlFile.getAbsolutePath(),
							inStream );
			InputStreamReader inputStream = new InputStreamReader( progressStream );
			BufferedReader bufferedReader = new BufferedReader( inputStream, 8194 );

			String csfName = mdlFile.getAbsolutePath();
			String lowerCaseName = csfName.toLowerCase();
			csfName = csfName.substring( 0, lowerCaseName.lastIndexOf( ".mol" ) ) + CACheFileType.CSFsuffix;
			File csfFile = new File( csfName );
			chemicalSample = new ChemicalSample( csfName, CACheFileType.CSF );

			Location sdfLocation = MoleculeIO.readMDLfile( chemicalSample, bufferedReader, csfName );

			if ( sdfLocation != Location.INVALID ) {

				ChemicalSampleReference ref = ChemicalSamplePool.getInstance()
						.getOrMakeChemicalSampleReference( csfFile.getAbsolutePath() );
				SampleCell sampleCell = new SampleCell( ref );

				if ( ( csfFile != null ) && ( chemicalSample != null ) ) {
					new Beautifier();
					chemicalSample.selectAll();

					// The 2D test runs before extendGeometry alters the sample.
					if ( chemicalSample.is2DinZ() ) {
						m_num2D++;
					}

					Beautifier.extendGeometry( chemicalSample );

					// Need to make it unique
					csfFile = CACheFileType.getUniqueCSFFile( chemicalSample.getName(), mdlFile, filesAdded );
					chemicalSample.setName( csfFile.getName() );
					chemicalSample.setPath( csfFile.getAbsolutePath() );
					MoleculeIO.save( chemicalSample );
				}
				sampleCell.updatePath( csfFile.getPath() );
				chemicalSampleColumn.setCellAt( sampleCell, rowIndexFinal );
				chemicalSample = null;

			}
		} catch ( IOException ee ) {
			ee.printStackTrace();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	// prepare for rendering
	public TableCellRenderer getCellRenderer( int row, int column ) {
		return renderer;
	}

	/**
	 * Strips every property change listener from the column and returns them in order, so
	 * addColumnListeners can put them back afterward.
	 */
	private List removeColumnListeners( TableColumn tc ) {
		List listeners = new ArrayList();
		PropertyChangeListener[] props = tc.getPropertyChangeListeners();
		for ( int i = 0; i < props.length; i++ ) {
			PropertyChangeListener prop = props[i];
			listeners.add( prop );
			tc.removePropertyChangeListener( prop );
		}
		return listeners;
	}

	private void addColumnListeners( List listeners, TableColumn tc ) {
		for ( int i = 0; i < listeners.size(); i++ ) {
			PropertyChangeListener listener = (PropertyChangeListener) listeners.get( i );
			tc.addPropertyChangeListener( listener );
		}
	}

	/**
	 * The custom UI is installed after the look-and-feel's own, so the custom renderer pane comes
	 * back whenever the UI is updated.
	 */
	public void updateUI() {
		super.updateUI();
		setUI( new CTTableUI() );
	}

	private static class CTTableUI extends BasicTableUI {

		@Override
		public void installUI( JComponent c ) {
			// BasicTableUI's renderer pane is swapped for the custom pane after the standard
			// install has added it.
			super.installUI( c );
			c.remove( rendererPane );
			rendererPane = new CTCellRendererPane();
			c.add( rendererPane );
		}

	}

	/**
	 * Paints renderer components straight through to the table. Its repaint methods do nothing, so
	 * renderer components held by the pane never request repaints. A null component paints the
	 * parent's background over the cell area.
	 */
	private static class CTCellRendererPane extends CellRendererPane {

		/**
		 * Reused by getClipBounds so that painting a cell does not allocate a new rectangle.
		 */
		private Rectangle tmpRect = new Rectangle();

		public void repaint() {
		}

		public void repaint( int x, int y, int width, int height ) {
		}

		public void paintComponent( Graphics g, Component c, Container p, int x, int y, int w, int h,
				boolean shouldValidate ) {
			if ( c == null ) {
				if ( p != null ) {
					Color oldColor = g.getColor();
					g.setColor( p.getBackground() );
					g.fillRect( x, y, w, h );
					g.setColor( oldColor );
				}
				return;
			}
			// The component is added to this pane only when it is not already a child.
			if ( c.getParent() != this ) {
				this.add( c );

			}
			c.setBounds( x, y, w, h );
			shouldValidate = false;

			if ( shouldValidate ) {
				c.validate();
			}

			boolean wasDoubleBuffered = false;
			JComponent jc = ( c instanceof JComponent )? (JComponent) c : null;

			// Save original double buffered state for this component, then set it to
			// false as we do *not* need to double-buffer since we're writing directly
			// through to the UI.
			if ( jc != null && jc.isDoubleBuffered() ) {
				wasDoubleBuffered = true;
				jc.setDoubleBuffered( false );
			}

			// Clip to the cell bounds, since a component may paint
			// outside the area it was given.
			Rectangle clip = g.getClipBounds( tmpRect );
			g.clipRect( x, y, w, h );
			g.translate( x, y );
			c.paint( g );
			g.translate( -x, -y );
			g.setClip( clip.x, clip.y, clip.width, clip.height );

			// Restore the original double buffered state.
			if ( wasDoubleBuffered ) {
				jc.setDoubleBuffered( true );
			}

			// Move the component out of view after painting
			c.setBounds( -w, -h, 0, 0 );
		}
	}

	public SortOptions getSortOptions() {
		return m_sortOptions;
	}

	public void setSortOptions( SortOptions options ) {
		m_sortOptions = options;
	}

	public void addCellSelectionListener( PLTableCellListener listener ) {
		m_cellSelectionListeners.add( listener );
	}

	public void removeCellSelectionListener( PLTableCellListener listener ) {
		m_cellSelectionListeners.remove( listener );
	}

	public Vector<PLTableCellListener> getCellSelectionListeners() {
		return m_cellSelectionListeners;
	}

	/**
	 * Calls listeners on the caller's thread in the order they were registered.
	 */
	private void fireCellSelectedEvent( PLTableCellEvent event ) {
		Iterator<PLTableCellListener> iterator = getCellSelectionListeners().iterator();

		PLTableCellListener listener = null;
		while( iterator.hasNext() ) {
			listener = iterator.next();
			listener.cellSelected( event );
		}

	}

	/**
	 * 
	 * Keeps track of most recent user mouse selection. Consecutive mouse (row or
	 * column) selections can be reconstructed via this method.
	 * 
	 * 
	 */
	private static class RecentSelection {
		/**
		 * Holds a row and a worksheet-wide column; -1 means that nothing has been selected yet.
		 */
		private int[] anchor;
		private int[] mostRecent;

		public RecentSelection() {
			anchor = new int[2];
			anchor[0] = -1;
			anchor[1] = -1;
			mostRecent = new int[2];
			mostRecent[0] = -1;
			mostRecent[1] = -1;
		}

	}

}
