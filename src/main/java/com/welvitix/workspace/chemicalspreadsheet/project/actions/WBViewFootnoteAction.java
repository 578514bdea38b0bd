package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLUndoableAction;
import com.welvitix.workspace.chemicalspreadsheet.actions.WBUndoableEdit;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Toggles the display of footnotes for a <code>PLWorkbook</code> object between
 * TRUE and FALSE.
 */
public class WBViewFootnoteAction extends PLUndoableAction
{
	/**
	 * Create a logger
	 */
	private static Logger m_log = LogManager
			.getLogger( WBViewFootnoteAction.class );

	/**
	 * Saved parent window, to be passed to other objects.
	 */
	private WorkspaceMainFrame m_parentWindow;

	/**
	 * Ctor that creates the object and sets the label and tooltip keys.
	 */
	public WBViewFootnoteAction( final WorkspaceMainFrame parentWindow,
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
				// Flips the current footnote visibility.
				wb.setFootnotesVisible( !wb.getFootnotesVisible() );

				final CACheUndoManager um = Workspace.getInstance()
						.getUndoManager();
				// Recorded after the flip. The edit holds no snapshot because undo just flips
				// again.
				um.undoableEditHappened( new UndoableEditEvent( e.getSource(),
						new UndoableFootnoteAction( "Toggle Footnotes", wb ) ) );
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
	private class UndoableFootnoteAction extends WBUndoableEdit
	{
		/**
		 * Ctor that creates an object with a label and the parent worksheet.
		 */
		public UndoableFootnoteAction( final String label,
				final PLWorksheet parent )
		{
			// A null document: the undo and redo below toggle the current state instead of
			// restoring a snapshot.
			super( label, parent, null );
		}

		/**
		 * Undoes the view footnote action, resetting this option to its
		 * previous value.
		 * 
		 * @see javax.swing.undo.UndoableEdit#undo()
		 */
		@Override
		public void undo()
		{
			// Flips the current state, exactly as redo does. This pairs correctly only while undo
			// and redo alternate and nothing else changes footnote visibility in between.
			getParent().setFootnotesVisible( !getParent().getFootnotesVisible() );
		}

		/**
		 * Redoes the view footnote action, resetting this option to its
		 * previous value.
		 * 
		 * @see javax.swing.undo.UndoableEdit#redo()
		 */
		@Override
		public void redo()
		{
			// Same flip as undo.
			getParent().setFootnotesVisible( !getParent().getFootnotesVisible() );
		}
	}
}
