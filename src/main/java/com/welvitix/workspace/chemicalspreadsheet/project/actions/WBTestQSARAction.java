/*
 * Tests an existing QSAR column of the active worksheet against a column of values the user
 * chooses. A modal dialog offers the numeric columns of the right-hand table. After confirmation,
 * a background SwingWorkerThread snapshots the sheet, binds the chosen column to the first
 * selected AutoQSARColumn and runs the table's testQSAR on it. Any exception in the worker is held
 * in m_error and reported from finished(). finished() also records the undo edit, repaints, clears
 * the wait cursor and fires a table change.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.SwingWorkerThread;
import com.welvitix.Util;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLUndoableAction;
import com.welvitix.workspace.chemicalspreadsheet.actions.WBUndoableEdit;
import com.welvitix.workspace.chemicalspreadsheet.dialog.TestQSARFromPLTableDialog;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.table.AutoQSARColumn;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.table.PLTable;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implements the Test QSAR Menu item using data in the current tab of the
 * current Project Window <code>PLWorkbook</code> object and using an instance
 * of the <code>TestQSARFromPLTableDialog</code> class.
 */
public class WBTestQSARAction extends PLUndoableAction
{
	/**
	 * Create a logger
	 */
	private static Logger m_log = LogManager
			.getLogger( WBTestQSARAction.class );

	/**
	 * Saved parent window, to be passed to other objects.
	 */
	private WorkspaceMainFrame m_parentWindow;

	/**
	 * Ctor that creates the object and sets the label and tooltip keys.
	 */
	public WBTestQSARAction( final WorkspaceMainFrame parentWindow,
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

		final CACheUndoManager um = Workspace.getInstance().getUndoManager();
		try
		{
			final Component c = Workspace.getInstance().getActiveProjectWindow()
					.getActiveTab();
			if( c instanceof PLWorksheet )
			{
				final PLWorksheet worksheet = (PLWorksheet) c;

				final PLTable plTable = worksheet.getRightTableView();

				// Only numeric columns are offered as the data to predict.
				final ArrayList additionalData = plTable.getDataModel()
						.getNumericColumns();

				final TestQSARFromPLTableDialog testQsarFromPLTableDialog = new TestQSARFromPLTableDialog(
						additionalData );
				// Modal, so the code below runs only after the dialog closes; cancelling ends the
				// action with no worker and no undo edit.
				testQsarFromPLTableDialog.setModal( true );
				testQsarFromPLTableDialog.setVisible( true );

				if( !testQsarFromPLTableDialog.wasCancelled() )
				{
					final Column dataToPredictColumn = testQsarFromPLTableDialog
							.getDataToPredictColumn();
					// The selection is read here, before the worker starts, so the worker tests
					// the columns that were selected when the user confirmed.
					final Column[] columns = worksheet.getSelectedColumns();
					final SwingWorkerThread qsarThread = new SwingWorkerThread()
					{
						// Carries an exception from construct() to finished(), where it is
						// reported to the user rather than only logged.
						private Exception m_error = null;

						@Override
						public Object construct()
						{
							Thread.currentThread().setPriority( 4 );

							org.dom4j.Document copy = null;

							try
							{
								copy = worksheet.createDocumentForUndo();
								// Only the first selected QSAR column is tested
								for( int i = 0; i < columns.length; i++ )
								{
									final Column column = columns[i];
									// Null entries and columns of other types are skipped. With no
									// AutoQSARColumn selected, nothing is tested, yet the snapshot
									// is still returned and an edit recorded.
									if( column != null )
										if( (column instanceof AutoQSARColumn) )
										{
											final AutoQSARColumn qsarColumn = (AutoQSARColumn) column;
											// The chosen column is stored on the QSAR column as
											// well as passed to testQSAR.
											qsarColumn
													.setDataColumn( dataToPredictColumn );
											plTable.testQSAR( qsarColumn,
													dataToPredictColumn );
											break;
										}
								}
							}
							catch( final CACheException cre )
							{
								m_log.error(
										"actionPerformed() --> Caught an exception: ",
										cre );
								m_error = cre;
							}
							catch( final Exception cee )
							{
								m_log.error(
										"actionPerformed() --> Caught an exception: ",
										cee );
								m_error = cee;
							}

							return copy;
						}

						@Override
						public void finished()
						{
							final org.dom4j.Document copy = (org.dom4j.Document) this
									.get();
							// copy is null only when createDocumentForUndo itself threw, and in
							// that case no edit is recorded.
							if( copy != null )
								um.undoableEditHappened( new UndoableEditEvent(
										e.getSource(),
										new WBUndoableEdit( ResourceManager
												.getResource( "EVALUATE_CELL" ),
												worksheet, copy ) ) );
							worksheet.resizeAndRepaint();

							Util.setWaitCursor(
									Workspace.getInstance().getMainFrame(),
									false );

							// A CACheException uses its own modal error view; any other exception
							// is shown by its message in a standard error dialog.
							if( m_error instanceof CACheException )
								((CACheException) m_error)
										.showErrorModal( m_parentWindow );
							else if( m_error != null )
								JOptionPane.showMessageDialog( m_parentWindow,
										m_error.getMessage(),
										ResourceManager
												.getResource( "ERROR_TITLE_KEY" ),
										JOptionPane.ERROR_MESSAGE );

							worksheet.fireTableChanged();

							m_log.trace( "actionPerformed() --> End" );
						}
					};
					qsarThread.start();
				}
			}
		}
		catch( final CACheException cre )
		{
			// These handlers catch failures on the calling thread, such as opening the dialog;
			// failures inside the worker go through m_error instead.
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
