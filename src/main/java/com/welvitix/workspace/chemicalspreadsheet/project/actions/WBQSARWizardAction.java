/*
 * Adds a QSAR prediction column to the active worksheet through the modal procedure browser, which
 * is opened on the QSAR list. The browser supplies a column descriptor, and ColumnFactory builds
 * the column from it. The column is inserted just right of its first dependent and recorded as one
 * undoable edit, using a sheet snapshot taken before the browser opened. When the new column is an
 * AutoQSARColumn, a background SwingWorkerThread takes a second snapshot and queues every column
 * the active tab reports for evaluation. On finishing, the worker records that as a separate edit,
 * repaints and clears the wait cursor. Cancelling the browser, or getting no descriptor from it,
 * leaves the sheet and undo history untouched.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.SwingWorkerThread;
import com.welvitix.Util;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderDocument;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLUndoableAction;
import com.welvitix.workspace.chemicalspreadsheet.actions.WBUndoableEdit;
import com.welvitix.workspace.chemicalspreadsheet.dialog.PLProcedureBrowser;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.table.AutoQSARColumn;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.table.ColumnDescriptor;
import com.welvitix.workspace.chemicalspreadsheet.table.ColumnEvaluationQueue;
import com.welvitix.workspace.chemicalspreadsheet.table.ColumnFactory;
import com.welvitix.workspace.chemicalspreadsheet.table.DataModel;
import com.welvitix.workspace.chemicalspreadsheet.table.PLTable;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implements the QSAR Wizard using data in the current, active tab of the
 * current, active Project Window <code>PLWorkbook</code> object and using an
 * instance of the <code>PLProcedureBrowser</code> class. Creates a new column
 * using the <code>ColumnFactory</code> class.
 */
public class WBQSARWizardAction extends PLUndoableAction
{
	/**
	 * Create a logger
	 */
	private static Logger m_log = LogManager
			.getLogger( WBQSARWizardAction.class );

	/**
	 * Saved parent window, to be passed to other objects.
	 */
	private WorkspaceMainFrame m_parentWindow;

	/**
	 * Ctor that creates the object and sets the label and tooltip keys.
	 */
	public WBQSARWizardAction( final WorkspaceMainFrame parentWindow,
			final ProjectWindow projectWindow, final String labelKey,
			final String tooltipKey )
	{
		super( labelKey, tooltipKey );
		m_parentWindow = parentWindow;
	}

	/**
	 * Runs the procedure associated with this menu item.
	 */
	@Override
	public void actionPerformed( final ActionEvent e )
	{
		m_log.trace( "actionPerformed() --> Start" );

		// Held as a final local so the worker's finished() can register its edit with the same
		// undo manager.
		final CACheUndoManager um = Workspace.getInstance().getUndoManager();
		try
		{
			final Component c = Workspace.getInstance().getActiveProjectWindow()
					.getActiveTab();
			// Any other kind of active tab makes the action do nothing.
			if( c instanceof PLWorksheet )
			{
				final PLWorksheet workSheet = (PLWorksheet) c;

				// Snapshot of the sheet before the browser opens; it is handed to the WBQSARWIZARD
				// edit registered at the end.
				final org.dom4j.Document copy = workSheet
						.createDocumentForUndo();

				final DataModel dataModel = workSheet.getDataModel();
				final PLTable plTable = workSheet.getRightTableView();
				final PLProcedureBrowser procedureBrowser = PLProcedureBrowser
						.getInstance();
				// Modal, so setVisible below blocks until the browser is closed and the result is
				// read only afterwards.
				procedureBrowser.setModal( true );

				ColumnDescriptor chosenColumnDescriptor = null;

				// The wait cursor covers loading the data model and the list; it is switched off
				// as soon as the browser closes.
				Util.setWaitCursor(
						Workspace.getInstance().getMainFrame(), true );

				procedureBrowser.setDataModel( dataModel );

				final String xpath = "//category[@name='QSAR']" + "/property[@name='wizardQSAR']";

				procedureBrowser.initializeJListSelection(
						PLProcedureBrowser.Kind.QSAR, xpath );
				procedureBrowser.setVisible( true );
				Util.setWaitCursor(
						Workspace.getInstance().getMainFrame(), false );

				if( !procedureBrowser.wasCancelled() )
				{
					chosenColumnDescriptor = procedureBrowser
							.getColumnDescriptor();
					procedureBrowser.dispose();
					procedureBrowser.setModal( false );

					if( chosenColumnDescriptor != null )
					{
						final ArrayList dependents = chosenColumnDescriptor
								.getDependents();
						// The new column goes just right of the first dependent column (spreadsheet
						// view index, as insertColumn takes it). For example, a dependent at index 3
						// gives 4. With no dependents it goes to view index 2.
						int newViewIndex = 0;

						// A non-null list must hold at least one column: get(0) on an empty list
						// throws IndexOutOfBoundsException, which the outer catch reports in an
						// error dialog.
						if( dependents != null )
						{
							final Column dataToPredictColumn = (Column) dependents
									.get( 0 );
							newViewIndex = dataToPredictColumn
									.getSpreadsheetViewIndex() + 1;
						}
						else
						{
							newViewIndex = 2;
						}
						// The selection checkbox is requested only for worksheets of the QSAR
						// subtype.
						final boolean addColumnSelectionCheckbox = workSheet
								.getSubType() == ProjectLeaderDocument.SubType.QSAR;

						final Column column = ColumnFactory.createColumn(
								m_parentWindow, chosenColumnDescriptor,
								newViewIndex, dataModel, null,
								addColumnSelectionCheckbox );

						// The model notifies its listeners right after insertion, so views show
						// the new column before any evaluation starts.
						dataModel.insertColumn( column, newViewIndex++ );
						dataModel.fireTableChanged();

						// Only an AutoQSARColumn gets the background evaluation; other column
						// types are inserted and recorded without it.
						if( column instanceof AutoQSARColumn )
						{
							// This is whatever tab is active at this moment, cast without a type
							// check, so the active tab must still be a PLWorksheet here.
							final PLWorksheet activeTab = (PLWorksheet) Workspace
									.getInstance().getActiveProjectWindow()
									.getActiveTab();

							// Water-model parameters are switched off
							final AutoQSARColumn wizardQSARColumn = (AutoQSARColumn) column;
							wizardQSARColumn.setWaterModel( false );

							final SwingWorkerThread qsarThread = new SwingWorkerThread()
							{

								@Override
								public Object construct()
								{
									// Priority 4 is one step below Thread.NORM_PRIORITY (5), so
									// the evaluation runs below normal-priority threads.
									Thread.currentThread().setPriority( 4 );

									org.dom4j.Document copy = null;

									try
									{
										// Taken after the insertion, so this snapshot already
										// contains the new column, unlike the snapshot in the
										// enclosing method.
										copy = activeTab
												.createDocumentForUndo();
										final Map<Column, int[]> dataForEvaluation = activeTab
												.getDataForEvaluation();
										// An empty map queues nothing, but finished() still
										// records an edit.
										if( dataForEvaluation.size() > 0 )
										{
											final ColumnEvaluationQueue queue = ColumnEvaluationQueue
													.getInstance();
											queue.addColumns(
													dataForEvaluation, null );
										}
									}
									catch( final CACheException cre )
									{
										// Failures here are only logged and never shown to the
										// user; copy keeps whatever value it had when the
										// exception was thrown.
										m_log.error(
												"actionPerformed() --> Caught an exception: ",
												cre );
									}
									catch( final Exception cee )
									{
										m_log.error(
												"actionPerformed() --> Caught an exception: ",
												cee );
									}

									// The snapshot becomes the worker's result, which finished()
									// reads back through get().
									return copy;
								}

								@Override
								public void finished()
								{
									final org.dom4j.Document copy = (org.dom4j.Document) this
											.get();
									um.undoableEditHappened( new UndoableEditEvent(
											e.getSource(),
											new WBUndoableEdit(
													ResourceManager
															.getResource( "EVALUATE_CELL" ),
													activeTab, copy ) ) );
									activeTab.resizeAndRepaint();

									Util.setWaitCursor(
											Workspace.getInstance()
													.getMainFrame(), false );
									m_log.trace( "actionPerformed() --> End" );
								}
							};
							// start() returns at once, so the insertion edit below is registered
							// on this thread without waiting for the evaluation.
							qsarThread.start();
						}

						um.undoableEditHappened( new UndoableEditEvent(
								e.getSource(),
								new WBUndoableEdit( ResourceManager
										.getResource( "WBQSARWIZARD" ),
										workSheet, copy ) ) );

						workSheet.fireTableChanged();
					}
				}
			}
		}
		catch( final CACheException cre )
		{
			// A CACheException reports itself in its own modal error view; any other exception is
			// shown by its message in a standard error dialog.
			m_log.error( "actionPerformed() --> Caught an exception: ", cre );
			cre.showErrorModal( m_parentWindow );
		}
		catch( final Exception cee )
		{
			m_log.error( "actionPerformed() --> Caught an exception: ", cee );
			JOptionPane.showMessageDialog( m_parentWindow, cee.getMessage(),
					ResourceManager.getResource( "ERROR_TITLE_KEY" ),
					JOptionPane.ERROR_MESSAGE );
		}
		finally
		{
		}

		m_log.trace( "actionPerformed() --> End" );
	}
}
