/*
 * Builds a two-pane spreadsheet view over a DataModel: a fixed sample table on the left and a
 * scrollable data table on the right, held in a horizontal split pane. Both tables share one
 * vertical scroll bar, so their rows stay aligned. The same DataModelCellRenderer draws every cell
 * in both tables, and a column-model listener gives it to data columns added later. Clicking a
 * data-table header selects that column, and getSelectedDataColumn turns the selection into the
 * DataColumn a caller should act on.
 */
package com.welvitix.workspace.cheminfospreadsheet;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

public class ChemInformaticsWorksheet extends JPanel implements ChemInformaticsTab {
	private static final int SAMPLE_COLUMN_PREF_WIDTH = 100;
	private static final int SMILES_COLUMN_PREF_WIDTH = 120;

	private DataModel dataModel;
	private JTable sampleTable;
	private JTable dataTable;
	private DataModelCellRenderer dataCellRenderer;

	public ChemInformaticsWorksheet(DataModel dataModel) {
		super();
		this.dataModel = dataModel;
		this.dataCellRenderer = new DataModelCellRenderer(this.dataModel);
		this.sampleTable = new JTable(dataModel.getSampleTableModel());
		this.dataTable = new JTable(dataModel.getDataTableModel());
		
		// Header reordering is off in both tables, so view column indexes match model indexes;
		// getSelectedDataColumn passes the view index straight to the model and relies on this.
		sampleTable.setColumnSelectionAllowed(false);
		sampleTable.setRowSelectionAllowed(false);
		sampleTable.getTableHeader().setReorderingAllowed(false);
		dataTable.setColumnSelectionAllowed(true);
		dataTable.setRowSelectionAllowed(false);
		dataTable.getTableHeader().setReorderingAllowed(false);
		dataTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Clicking a header selects the whole column under the pointer; columnAtPoint returns -1
		// past the last column, and that click is ignored.
		dataTable.getTableHeader().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int columnIndex = dataTable.getTableHeader().columnAtPoint(e.getPoint());
				
				if(columnIndex != -1) {
					dataTable.setColumnSelectionInterval(columnIndex, columnIndex);
				}
			}
		});
		
		JScrollPane samplePane = new JScrollPane();
		samplePane.setViewportView(sampleTable);
		samplePane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// This pane never shows its own vertical bar; the same scroll bar object is installed in
		// the data pane below, where it becomes visible and moves both viewports.
		samplePane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		// Indexes 0 and 1 are fixed, so the sample table model must have at least two columns.
		sampleTable.getColumnModel().getColumn(0).setPreferredWidth(SAMPLE_COLUMN_PREF_WIDTH);
		sampleTable.getColumnModel().getColumn(1).setPreferredWidth(SMILES_COLUMN_PREF_WIDTH);
		// Auto-resize is off so the preferred widths hold and extra width scrolls horizontally
		// instead of squeezing the columns.
		sampleTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		sampleTable.setAutoscrolls(true);
		for(int i = 0; i < sampleTable.getColumnCount(); i++) {
			sampleTable.getColumnModel().getColumn(i).setCellRenderer(dataCellRenderer);
		}

		JScrollPane dataPane = new JScrollPane();
		dataPane.setViewportView(dataTable);
		dataPane.setViewportBorder(null);
		// both panes scroll vertically together through the shared scroll bar
		dataPane.setVerticalScrollBar(samplePane.getVerticalScrollBar());
		dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		dataTable.setAutoscrolls(true);

		// The renderer loop below covers only the columns that exist now; the listener handles
		// columns added to the model afterwards.
		dataTable.getColumnModel().addColumnModelListener(new DataColumnListener());
		for(int i = 0; i < dataTable.getColumnCount(); i++) {
			dataTable.getColumnModel().getColumn(i).setCellRenderer(dataCellRenderer);
		}
		
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, samplePane, dataPane);
		splitPane.setDividerSize(3);
		splitPane.setDividerLocation(220);
		splitPane.setOneTouchExpandable(false);

		setLayout(new BorderLayout());
		add(splitPane, BorderLayout.CENTER);
	}
	
	/**
	 * Uses the header-selected column when there is one. With nothing selected and exactly one
	 * data column, that column is returned, so single-column models need no click; otherwise the
	 * result is null.
	 */
	public DataColumn getSelectedDataColumn() {
		int selectedColumn = dataTable.getSelectedColumn();
		
		if(selectedColumn >= 0) {
			return dataModel.getDataColumn(selectedColumn);
		}
		else if(dataModel.getDataColumnCount() == 1) {
			return dataModel.getDataColumn(0);
		}
		else return null;
	}

	/**
	 * Only columnAdded does work here; it gives every newly added column, from fromIndex to
	 * toIndex inclusive, the shared renderer.
	 */
	private class DataColumnListener implements TableColumnModelListener {

		@Override
		public void columnAdded(TableColumnModelEvent e) {
			for(int i = e.getFromIndex(); i <= e.getToIndex(); i++) {
				dataTable.getColumnModel().getColumn(i).setCellRenderer(dataCellRenderer);
			}
		}

		@Override
		public void columnRemoved(TableColumnModelEvent e) {
		}

		@Override
		public void columnMoved(TableColumnModelEvent e) {
		}

		@Override
		public void columnMarginChanged(ChangeEvent e) {
		}

		@Override
		public void columnSelectionChanged(ListSelectionEvent e) {
		}
	}
}
