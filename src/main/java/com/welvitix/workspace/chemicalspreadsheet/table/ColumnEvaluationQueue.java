package com.welvitix.workspace.chemicalspreadsheet.table;

import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.commonplatform.plugin.EngineInfo;
import com.welvitix.procedure.ProcedureDispatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A queue to manage column evaluation.
 */
public class ColumnEvaluationQueue implements TableModelListener {

	// BEGIN SINGLETON

	private static ColumnEvaluationQueue m_instance;
	private static Logger m_log = LogManager
			.getLogger(ColumnEvaluationQueue.class);

	private ColumnEvaluationQueue() {

	}

	/**
	 * Created lazily on the first call, without locking.
	 */
	public static ColumnEvaluationQueue getInstance() {
		if (m_instance == null) {
			m_instance = new ColumnEvaluationQueue();
		}
		return m_instance;
	}

	// END SINGLETON

	// MANAGED PROCEDURES ARE KEPT COUNT OF IN THE PROCEDURE DISPATCHER

	/**
	 * Add a collection of columns for evaluation. Keep a count of the managed
	 * procedures until all managed procedures are complete then clean up.
	 * 
	 * @param dataForEvaluation
	 *            contains information regarding what columns need to be
	 *            evaluated and the rows associated with the column that need to
	 *            be evaluated
	 * @param monitor
	 *            the monitor bar to show status
	 */
	public void addColumns(Map<Column, int[]> dataForEvaluation,
			EvaluationProgressMonitor monitor) {

		// Defaults: not detached, no engine info, and procedures are counted against "localhost".
		addColumns(dataForEvaluation, monitor, false, null, "localhost");
	}

	public void addColumns(Map<Column, int[]> dataForEvaluation,
			EvaluationProgressMonitor monitor, boolean detach,
			Map<String, EngineInfo> enginesInfo, String selectedURL) {

		// Drops row events from before this batch, so only inserts and removals during this call
		// affect the rows of later groups.
		tableEvents.clear();

		ArrayList<Column> partColumns = new ArrayList<Column>();
		ArrayList<PropertyColumn> propertyColumns = new ArrayList<PropertyColumn>();
		ArrayList<Column> regressionColumns = new ArrayList<Column>();
		ArrayList<QSARColumn> qsarColumns = new ArrayList<QSARColumn>();
		ArrayList<Column> formulaColumns = new ArrayList<Column>();

		// Columns are sorted by type. Other types are ignored, and property columns that cannot be
		// queued are dropped.
		Iterator<Column> columnIterator = dataForEvaluation.keySet().iterator();

		// sort each column by its type
		while (columnIterator.hasNext()) {
			Column col = columnIterator.next();

			int[] rows = dataForEvaluation.get(col);

			// part columns: clear the cells to be evaluated
			if (col instanceof PartColumn) {
				// Part cells in the given rows are emptied now; the clean-up thread evaluates them
				// later.
				for (int j = 0; j < rows.length; j++) {
					int row = rows[j];

					Cell c = col.getCellAt(row);

					if (c != null) {
						col.setNull(row);
					}
				}
				partColumns.add(col);
			} else if (col instanceof PropertyColumn) {
				PropertyColumn propertyColumn = (PropertyColumn) col;

				if (propertyColumn.canBeEvaluatedInAQueue()) {
					propertyColumns.add(propertyColumn);
				}
			} else if (col instanceof RegressionColumn) {
				// Regression cells are marked as submitted now and evaluated later on the clean-up
				// thread.
				setWaitingStatus(rows, col);
				regressionColumns.add(col);
			} else if (col instanceof FormulaColumn) {
				formulaColumns.add(col);
			} else if (col instanceof QSARColumn) {
				qsarColumns.add((QSARColumn) col);
			}
		}

		List<PropertyColumn> propsToBeExtracted = new ArrayList<PropertyColumn>();

		// Grouping empties propertyColumns as it goes.
		Map<PropertyColumn, List<PropertyColumn>> groupedForEval = groupPropertyColumnsForEvaluation(propertyColumns);

		Iterator<PropertyColumn> columnIter2 = groupedForEval.keySet()
				.iterator();

		// another iteration to handle separately property columns
		// which are extracted from existing cell values which in turn
		// could be evaluated
		while (columnIter2.hasNext()) {
			PropertyColumn column = columnIter2.next();

			Column parent = column.getParentColumn();

			// A part column that is the parent of a queued property column is not evaluated on its
			// own.
			if (partColumns.contains(parent)) {
				partColumns.remove(parent);
			}

			// Sample extractions are taken out of the map through the iterator and evaluated on
			// the clean-up thread after the managed procedures finish.
			if ("ExtractFromSample".equalsIgnoreCase(column.getProcedureID())) {
				int[] rows = dataForEvaluation.get(column);

				setWaitingStatus(rows, column);

				propsToBeExtracted.add(column);

				if (groupedForEval.get(column).size() > 0) {
					m_log.error("Unexpected "
							+ groupedForEval.get(column).size()
							+ " related columns detected for "
							+ column.toString());
				}
				columnIter2.remove();
			}
		}

		if (monitor != null) {
			// One step per group key, not per related column, plus one for each column handed to
			// the clean-up thread.
			int columnsToBeEvaluated = groupedForEval.size()
					+ partColumns.size() + regressionColumns.size()
					+ qsarColumns.size() + formulaColumns.size()
					+ propsToBeExtracted.size();

			monitor.setColumnCount(columnsToBeEvaluated);
		}

		// iterate over the grouped selected columns
		for (PropertyColumn column : groupedForEval.keySet()) {
			if ((monitor != null) && monitor.isCanceled()) {
				break;
			}

			int[] rows = dataForEvaluation.get(column);

			// After table events, the original indices are replaced with the rows rebuilt from
			// those events. The queue is drained, so only this group sees them unless more events
			// arrive.
			if (tableEvents.size() > 0) {
				rows = getResultingSampleRows();
			}

			String procName = column.getProcedureID();

			// Skipped without advancing the monitor.
			if (procName == null) {
				continue;
			}

			// These procedures are not run here; only unexpected group members are logged.
			if (procName.equalsIgnoreCase("ManualEntry")
					|| procName.equalsIgnoreCase("Extract from SDF")) {
				if (groupedForEval.get(column).size() > 0) {
					m_log.error("Unexpected "
							+ groupedForEval.get(column).size()
							+ " related columns detected for "
							+ column.toString());
				}

			} else if ((procName.startsWith("PLeval"))
					|| (procName.startsWith("MDeval"))
					|| (column.getEvalClass() != null)) {

				if (groupedForEval.get(column).size() > 0) {
					m_log.error("Unexpected "
							+ groupedForEval.get(column).size()
							+ " related columns detected for "
							+ column.toString());
				}

				// Only the key column is evaluated; any related columns in its group are logged
				// and left out.
				column.evaluate(rows, monitor, false);

			} else if (column instanceof TransformedPropertyColumn) {

				if (groupedForEval.get(column).size() > 0) {
					m_log.error("Unexpected "
							+ groupedForEval.get(column).size()
							+ " related columns detected for "
							+ column.toString());
				}
				column.evaluate(rows, monitor, false);
			} else {

				// Only this branch passes the related columns on, so one procedure submission
				// covers the whole group.
				column.executeProcedures(rows, groupedForEval.get(column),
						monitor, 0, 1, detach, enginesInfo, selectedURL);
			}

			if (monitor != null) {
				monitor.nextColumn();
			}

		}// end for

		// check that no thread cancelled the evaluation - close the monitor in
		// that case
		if ((monitor != null) && monitor.isCanceled())

		{
			// On cancel the clean-up thread never starts, so deferred part, regression, formula,
			// QSAR and extract columns are not evaluated.
			if (monitor != null) {
				monitor.close();
			}
		} else {

			// Runs off the calling thread and first waits for the managed procedures on
			// selectedURL.
			Runnable cleanUpThread = new CleanUpThread(partColumns,
					regressionColumns, formulaColumns, qsarColumns,
					propsToBeExtracted, dataForEvaluation, selectedURL, monitor);

			Thread cleaner = new Thread(cleanUpThread,
					"ColumnEvaluationQueue CleanUp Thread");
			// An exception on the clean-up thread closes the monitor and is reported against the
			// monitor's parent component.
			Thread.UncaughtExceptionHandler excHandlder = new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread th, Throwable ex) {
					m_log.error("Spreadsheet evaluation error", ex);
					if (monitor != null) {
						monitor.close();
					}
					new AWTExceptionHandler().handle(monitor != null ? monitor.getParentComponent() : null, ex, "Spreadsheet evaluation error");

				}
			};
			cleaner.setUncaughtExceptionHandler(excHandlder);
			cleaner.start();
		}
	}

	/**
	 * Used to group the columns so that columns that can be done at the same
	 * time are kept together.
	 * 
	 * @param submittedColumns
	 *            the columns to be organized
	 * @return a map of groups of columns. The key is the column that holds the
	 *         StatusEvaluator, and the value is a list of related columns
	 */
	private Map<PropertyColumn, List<PropertyColumn>> groupPropertyColumnsForEvaluation(
			ArrayList<PropertyColumn> submittedColumns) {

		// build up the map for the submitted columns so that only the
		// top parent gets evaluated
		Map<PropertyColumn, List<PropertyColumn>> grouped = new LinkedHashMap<PropertyColumn, List<PropertyColumn>>();

		// Each pass takes the first remaining column as key and moves every later column that
		// evalMatches it into its group. Example: [A,B,C] with A matching C gives {A:[C], B:[]}.
		while (submittedColumns.size() > 0) {
			// let's assume the pattern is the first one
			PropertyColumn pattern = submittedColumns.remove(0);
			// now compare the pattern to the other columns
			ArrayList<PropertyColumn> matching = new ArrayList<PropertyColumn>();

			// now let make sure we go through each one to see whether it
			// matches the pattern - remove if it does
			ListIterator<PropertyColumn> otherColumnIter = submittedColumns
					.listIterator();

			while (otherColumnIter.hasNext()) {

				PropertyColumn otherColumn = otherColumnIter.next();

				if (pattern.evalMatches(otherColumn)) {
					// there was a match use the current column then remove it
					// from the list.
					matching.add(otherColumn);
					otherColumnIter.remove();
				}
			}
			// pack the info into the map
			grouped.put(pattern, matching);
		}

		PropertyColumn[] sortedKeys = grouped.keySet().toArray(
				new PropertyColumn[grouped.size()]);
		// Keys are sorted so a column comes after any column in its parent chain.
		Arrays.sort(sortedKeys, new CalculationOrderComparator());

		// LinkedHashMap keeps the sorted order for iteration in addColumns.
		Map<PropertyColumn, List<PropertyColumn>> sortedResult = new LinkedHashMap<PropertyColumn, List<PropertyColumn>>();

		for (PropertyColumn entry : sortedKeys) {
			sortedResult.put(entry, grouped.get(entry));
		}

		return sortedResult;
	}

	/**
	 * With a parent column, rows whose parent cell is missing or empty are skipped, and a missing
	 * own cell is created when the parent has content. Without a parent, only existing cells are
	 * marked.
	 */
	private void setWaitingStatus(int[] rows, Column column) {
		Column parentColumn = column.getParentColumn();

		for (int j = 0; j < rows.length; j++) {
			int row = rows[j];

			Cell cell = column.getCellAt(row);

			// handle the case when parent is not null, but the parent cell is
			// empty or the cell is null
			if (parentColumn != null) {
				Cell parentCell = parentColumn.getCellAt(row);

				if (parentCell == null) {
					continue;
				}

				if (!parentCell.isEmpty()) {
					if (cell == null) {
						cell = column.createNewCell(null, null);
						column.setCellAt(cell, row);
					}
				} else {
					continue;
				}

			}

			if (cell != null) {
				cell.procedureSubmitted(null);

			}

		}
	}

	/**
	 * Clean up thread to ensure everything was evaluated and release resources
	 */
	class CleanUpThread implements Runnable {

		List<Column> partColumns;

		List<Column> regressionColumns;

		List<QSARColumn> qsarColumns;

		List<Column> functionColumns;

		List<PropertyColumn> propertyColumns;

		DataModel model;
		String serviceUrl;
		private EvaluationProgressMonitor monitor;
		Map<Column, int[]> dataForEvaluation;

		/**
		 * 
		 * @param partCols
		 * @param regressionCols
		 * @param functionCols
		 * @param qsarCols
		 * @param propCols
		 * @param dataForEvaluation
		 * @param serviceUrl
		 * @param monitor
		 */
		public CleanUpThread(List<Column> partCols,
				List<Column> regressionCols, List<Column> functionCols,
				List<QSARColumn> qsarCols, List<PropertyColumn> propCols,
				Map<Column, int[]> dataForEvaluation, String serviceUrl,
				EvaluationProgressMonitor monitor) {

			this.partColumns = partCols;
			this.regressionColumns = regressionCols;
			this.qsarColumns = qsarCols;
			this.functionColumns = functionCols;
			this.propertyColumns = propCols;
			this.dataForEvaluation = dataForEvaluation;
			this.serviceUrl = serviceUrl;
			this.monitor = monitor;

			// get the data model from the first non-empty column list
			if ((partColumns != null) && (partColumns.size() > 0)) {
				model = partColumns.get(0).getDataModel();
			} else if ((regressionColumns != null)
					&& (regressionColumns.size() > 0)) {
				model = regressionColumns.get(0).getDataModel();
			} else if ((qsarColumns != null) && (qsarColumns.size() > 0)) {
				model = qsarColumns.get(0).getDataModel();
			} else if ((functionColumns != null) && (functionColumns.size() > 0)) {
				model = functionColumns.get(0).getDataModel();
			} else if ((propCols != null) && (propCols.size() > 0)) {
				model = propertyColumns.get(0).getDataModel();
			}

		}

		@Override
		public void run() {

			// Polls every 200 ms until the dispatcher reports no managed procedures for this URL.
			// An interrupt is logged and polling continues.
			if (serviceUrl != null) {
				int procCount = ProcedureDispatcher.getInstance()
						.getManagedProceduresCount(serviceUrl);

				// continuously check the procedure count to see when all the
				// managed procedures are complete.
				while (procCount > 0) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						m_log.warn("Exception while waiting", e);
					}

					procCount = ProcedureDispatcher.getInstance()
							.getManagedProceduresCount(serviceUrl);
				}
			}

			// property columns
			for (int i = 0; i < propertyColumns.size(); i++) {
				final Column column = propertyColumns.get(i);

				column.evaluate(dataForEvaluation.get(column), monitor, false);

				if (monitor != null) {
					monitor.nextColumn();
				}

				// update widget
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						column.getDataModel().fireTableChanged();
					}
				});

			}

			// part columns
			for (int i = 0; i < partColumns.size(); i++) {
				final Column column = partColumns.get(i);

				column.evaluate(dataForEvaluation.get(column), monitor, false);

				if (monitor != null) {
					monitor.nextColumn();
				}
			}

			// models
			for (int i = 0; i < regressionColumns.size(); i++) {
				final Column column = regressionColumns.get(i);

				column.evaluate(dataForEvaluation.get(column), monitor, false);

				if (monitor != null) {
					monitor.nextColumn();
				}
			}

			// functions

			for (int i = 0; i < functionColumns.size(); i++) {
				final Column column = functionColumns.get(i);

				column.evaluate(dataForEvaluation.get(column), monitor, false);

				if (monitor != null) {
					monitor.nextColumn();
				}
			}

			for (int i = 0; i < qsarColumns.size(); i++) {
				final QSARColumn column = qsarColumns.get(i);

				column.evaluate(dataForEvaluation.get(column), monitor, false);

				if (monitor != null) {
					monitor.nextColumn();
				}
			}

			// The final refresh and the monitor close run on the Swing event thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (model != null) {
						model.fireTableChanged();
					}

					if (monitor != null) {
						monitor.close();
					}
				}
			});

		}
	}

	// END CLEANUP CLASS

	/**
	 * A comparator helper class that takes two PropertyColumns and compares
	 * their parentage to see if one is a deep parent of the other.
	 */
	private static class CalculationOrderComparator implements
			Comparator<PropertyColumn> {

		public CalculationOrderComparator() {

		}

		/**
		 * Positive when o2 is an ancestor of o1, negative in the reverse case, and for unrelated
		 * columns the order of their parent chain depths.
		 */
		public int compare(PropertyColumn o1, PropertyColumn o2) {
			if (isDeepParent(o1, o2)) {
				return 1; // bigger
			} else if (isDeepParent(o2, o1)) {
				return -1; // smaller
			} else {
				return Integer.compare(depth(o1), depth(o2));
			}
		}

		private static int depth(Column c) {
			int d = 0;
			Column parent = c.getParentColumn();
			while (parent != null) {
				d++;
				parent = parent.getParentColumn();
			}
			return d;
		}

		/**
		 * Walks o1's parent chain by identity and is true when o2 is any ancestor. The chain must
		 * not loop.
		 */
		private boolean isDeepParent(PropertyColumn o1, PropertyColumn o2) {
			Column parent = o1.getParentColumn();
			while (parent != null) {
				if (parent == o2) {
					return true;
				}
				parent = parent.getParentColumn();
			}
			return false;
		}
	}

	/**
	 * Filled by tableChanged and drained by getResultingSampleRows.
	 */
	private LinkedBlockingQueue<TableEvent> tableEvents = new LinkedBlockingQueue<TableEvent>();

	/**
	 * Adds one entry per row, for inserts and for events of type -1314; other event types are
	 * ignored.
	 */
	public void tableChanged(TableModelEvent e) {
		if (e.getType() == TableModelEvent.INSERT) {
			for (int i = e.getFirstRow(); i <= e.getLastRow(); i++) {
				tableEvents.add(new TableEvent(i, true));
			}
		} else
			if (e.getType() == DataModel.SAMPLE_INSERTED_EVENT_TYPE) {
			for (int i = e.getFirstRow(); i <= e.getLastRow(); i++) {
				tableEvents.add(new TableEvent(i, false));
			}
		}
	}

	/**
	 * Builds a sorted list of the rows from type -1314 events, shifted by later inserts. Example:
	 * -1314 at 3, -1314 at 7, then insert at 5 gives [3, 8].
	 */
	private int[] getResultingSampleRows() {

		LinkedList<Integer> list = new LinkedList<Integer>();

		TableEvent event = null;

		while ((event = tableEvents.poll()) != null) {

			ListIterator<Integer> rowIter;
			boolean sampleInserted;
			Integer previous;

			previous = -1;

			rowIter = list.listIterator();

			boolean rowInserted = false;

			sampleInserted = false;

			while (rowIter.hasNext()) {

				Integer next = rowIter.next();

				if (rowInserted) {
					rowIter.set(next + 1);

				} else {

					// A repeated row from a type -1314 event is ignored.
					if (!event.rowAdded && event.row == next) {
						sampleInserted = true;
						break;

					}
					// At the first entry at or above the row, a type -1314 row is placed before it
					// to keep the list sorted; an insert shifts that entry and all later ones up
					// by one.
					if (event.row > previous && event.row <= next) {
						rowIter.previous();

						if (!event.rowAdded) {
							rowIter.add(event.row);
							sampleInserted = true;
							break;
						} else {
							rowInserted = true;

						}
					}
				}

				previous = next;

			}

			// A type -1314 row above every entry, or arriving on an empty list, is appended. An
			// insert past the end changes nothing.
			if (!sampleInserted && !event.rowAdded) {
				list.add(event.row);
			}
		}

		int[] updatedRows = new int[list.size()];

		int position = 0;

		for (Iterator<Integer> rowsIter = list.iterator(); rowsIter.hasNext();) {
			updatedRows[position++] = rowsIter.next();
		}

		return updatedRows;

	}

	private static class TableEvent {
		private int row;
		private boolean rowAdded;

		public TableEvent(int row, boolean added) {
			this.row = row;
			this.rowAdded = added;
		}
	}
}
