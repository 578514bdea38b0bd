/*
 * Edits the selected cell of the active worksheet through the CellInfo dialog and applies its text
 * and footnote when they changed. The cell's text and footnote are captured, and a sheet snapshot
 * taken, before the dialog opens. After confirmation the text is compared exactly, while footnote
 * text is trimmed and compared ignoring case. Either change marks an edit, and only then is one
 * EDIT_CELL undo edit recorded with that snapshot and the table refreshed.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLAction;
import com.welvitix.workspace.chemicalspreadsheet.actions.WBUndoableEdit;
import com.welvitix.workspace.chemicalspreadsheet.dialog.CellInfo;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.table.Cell;
import com.welvitix.workspace.chemicalspreadsheet.workbook.Footnote;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Creates a dialog box using the <code>CellInfo</code> class and specifies what
 * value is to be placed within each cell of a <code>PLWorkbook</code> object.
 */
public class WBViewCellInformationAction extends PLAction
{
	/**
	 * Create a logger
	 */
	private static Logger m_log = LogManager
			.getLogger( WBViewCellInformationAction.class );

	/**
	 * Saved parent window, to be passed to other objects.
	 */
	private WorkspaceMainFrame m_parentWindow;

	/**
	 * Ctor that creates the object, sets the name of the procedure and sets the
	 * value of the accelerator key.
	 */
	public WBViewCellInformationAction( final WorkspaceMainFrame parentWindow,
			final ProjectWindow projectWindow, final String labelKey,
			final String tooltipKey, final char accelerator )
	{
		super( labelKey, tooltipKey, accelerator );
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
				final PLWorksheet wb = (PLWorksheet) c;
				// With no selected cell the action does nothing.
				final Cell cell = wb.getSelectedCell( true );
				if( cell != null )
				{
					final String originalVal = cell.getText();
					final Footnote originalFootnote = cell.getFootnote();
					final org.dom4j.Document copy = wb.createDocumentForUndo();
					final CellInfo dialog = new CellInfo( cell );
					dialog.setLocationRelativeTo( m_parentWindow );
					dialog.setVisible( true );

					if( !dialog.wasCancelled() )
					{
						boolean editHappened = false;
						// The comparison is exact, so a change of case alone counts as an edit;
						// both the stored value and the displayed text take the new string.
						if( !originalVal.equals( dialog.getText() ) )
						{
							editHappened = true;
							cell.setValue( dialog.getText() );
							cell.setText( dialog.getText() );
						}
						String footnoteText = dialog.getFootnoteText();
						boolean footNoteChanged = false;

						// For an existing footnote, the trimmed dialog text is compared ignoring
						// case, so "Note A" against " note a " is no change. Blank text trims to
						// an empty string and does differ, which later removes the footnote.
						if( (originalFootnote != null)
								&& (footnoteText != null) )
						{
							footnoteText = footnoteText.trim();
							if( originalFootnote.getText()
									.compareToIgnoreCase( footnoteText ) != 0 )
								footNoteChanged = true;
						}

						// Same test against the cell's current footnote, but skipped when the
						// dialog text is empty.
						if( (cell.getFootnote() != null) && (footnoteText != null)
								&& !StringUtils.isEmpty( footnoteText ) )
						{
							footnoteText = footnoteText.trim();
							if( cell.getFootnote().getText()
									.compareToIgnoreCase( footnoteText ) != 0 )
								footNoteChanged = true;
						}

						// With no footnote before or now, any non-blank text adds one, whereas
						// text such as three spaces is ignored.
						if( (originalFootnote == null)
								&& (cell.getFootnote() == null)
								&& (footnoteText != null)
								&& !StringUtils.isBlank( footnoteText ) )
						{
							footnoteText = footnoteText.trim();
							footNoteChanged = true;
						}

						if( footNoteChanged )
						{
							editHappened = true;
							// An empty trimmed text removes the footnote; otherwise the data model
							// supplies the footnote for that text through getOrMakeFootnote.
							if( StringUtils.isEmpty( footnoteText ) )
							{
								cell.setFootnote( null );
							}
							else
							{
								cell.setFootnote( wb.getDataModel()
										.getOrMakeFootnote( footnoteText ) );
							}
						}

						// When neither the text nor the footnote changed, the undo history and
						// table are left untouched.
						if( editHappened )
						{
							um.undoableEditHappened( new UndoableEditEvent(
									e.getSource(),
									new WBUndoableEdit( ResourceManager
											.getResource( "EDIT_CELL" ), wb,
											copy ) ) );
							wb.fireTableChanged();
						}
					}
				}
			}
		}
		catch( final CACheException cre )
		{
			// A CACheException shows its own modal error view; other exceptions are shown by their
			// message in a standard error dialog.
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
