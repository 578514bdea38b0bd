package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLAction;
import com.welvitix.workspace.chemicalspreadsheet.actions.WBUndoableEdit;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.table.HeaderRenderer;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Toggles the display of the labels of all the columns in a
 * <code>PLWorkbook</code> object between TRUE and FALSE.
 */
public class WBViewColumnLabelsAction extends PLAction
{
	/**
	 * Create a logger
	 */
	private static Logger m_log = LogManager
			.getLogger( WBViewColumnLabelsAction.class );

	/**
	 * Saved parent window, to be passed to other objects.
	 */
	private WorkspaceMainFrame m_parentWindow;

	/**
	 * Ctor that creates the object and sets the label and tooltip keys.
	 */
	public WBViewColumnLabelsAction( final WorkspaceMainFrame parentWindow,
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

		try
		{
			final Component c = Workspace.getInstance().getActiveProjectWindow()
					.getActiveTab();
			if( c instanceof PLWorksheet )
			{
				final PLWorksheet wb = (PLWorksheet) c;
				// Each column's header is flipped on its own rather than set to one value, so a
				// mix of shown and hidden headers stays mixed but swapped.
				final Enumeration columns = wb.getAllColumns();
				while( columns.hasMoreElements() )
				{
					final Column column = (Column) columns.nextElement();
					// Assumes every column's header renderer is a HeaderRenderer. Any other
					// renderer causes a ClassCastException, which the generic handler reports.
					final HeaderRenderer renderer = (HeaderRenderer) column
							.getHeaderRenderer();
					renderer.setHeaderVisible( !renderer.isHeaderVisible() );
				}
				// Resizes and repaints so the table reflects the new header state.
				wb.resizeAndRepaint();

				final CACheUndoManager um = Workspace.getInstance()
						.getUndoManager();
				// Recorded after the toggle. The edit carries no snapshot because undo simply
				// toggles again.
				um.undoableEditHappened( new UndoableEditEvent( e.getSource(),
						new UndoableColumnLabelsAction( "Toggle Column Labels",
								wb ) ) );
			}
		}
		catch( final CACheException cre )
		{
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

	/**
	 * Extends the <code>WBUndoableEdit</code> so the undo and redo actions can
	 * be defined.
	 * 
	 */
	private class UndoableColumnLabelsAction extends WBUndoableEdit
	{
		/**
		 * Ctor that creates an object with a label and the parent worksheet.
		 */
		public UndoableColumnLabelsAction( final String label,
				final PLWorksheet parent )
		{
			// A null document: undo and redo restore no snapshot and rely on toggleAction().
			super( label, parent, null );
		}

		/**
		 * Toggles the display of the column labels between TRUE to FALSE.
		 */
		private void toggleAction()
		{
			// Toggling is its own inverse, so undo and redo both call it. This holds only while
			// the header states have not been changed by other means since.
			final Enumeration columns = getParent().getAllColumns();
			while( columns.hasMoreElements() )
			{
				final Column column = (Column) columns.nextElement();
				final HeaderRenderer renderer = (HeaderRenderer) column
						.getHeaderRenderer();
				renderer.setHeaderVisible( !renderer.isHeaderVisible() );
			}
			getParent().resizeAndRepaint();
		}

		/**
		 * Undoes the Toggle Column Labels Action.
		 */
		@Override
		public void undo()
		{
			// Flips every header back.
			toggleAction();
		}

		/**
		 * Redoes the Toggle Column Labels Action.
		 */
		@Override
		public void redo()
		{
			// Flips every header again.
			toggleAction();
		}
	}
}
