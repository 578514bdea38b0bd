package com.welvitix.workspace.window3d.actions;

import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.SwingWorkerThread;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GraphicsFiles;
import com.welvitix.chemicalsample.SurfaceAttributes;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Action that asks for a probe radius, builds the accessible surface on a worker thread, and
 * records the result as one undoable edit.
 */
public class W3DAnalyzeAccessibleSurfaceAction extends WorkspaceUndoableAction
{
	private static final long serialVersionUID = 1L;
	private static Logger m_log = LogManager.getLogger( W3DAnalyzeAccessibleSurfaceAction.class );
	private ActionEvent m_event;
	private W3DAnalyzeAccessibleSurfaceAction m_me;

	/**
	 * Constructor.
	 * 
	 * @param parentWindow
	 *            WorkspaceMainFrame, the parent window that contains the table view
	 * @param labelKey
	 *            String, the key into properties that holds the text for the menu
	 *            entry associated with this action
	 * @param tooltipKey
	 *            String, key into properties that holds
	 *            the tool tip text for the menu entry associated with this action
	 */
	public W3DAnalyzeAccessibleSurfaceAction( WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey )
	{
		super( parentWindow, labelKey, tooltipKey );
	}

	/**
	 * Drops the references to the parent window and to the undo snapshot held by this action.
	 */
	@Override
	public void destroy()
	{
		m_parentWindow = null;
		m_copyForUndo = null;
	}

	/**
	 * Perform the operation.
	 * 
	 * @param e
	 *            ActionEvent holds information about the event
	 */
	@Override
	public void actionPerformed( ActionEvent e )
	{
		m_log.trace( "actionPerformed() --> Start" );
		// The event and this instance are kept in fields because the worker's finished() reads
		// them later for the undo record's source and label.
		m_event = e;
		m_me = this;
		super.actionPerformed( e );
		m_log.trace( "actionPerformed() --> End" );
	}

	/**
	 * Perform the operation.
	 * 
	 * @param e
	 *            ActionEvent, holds information about the event
	 * @param chemicalSample
	 *            ChemicalSample, the sample to be used
	 * @param um
	 *            UndoManager, holds information required for undo and redo
	 */
	@Override
	protected void performAction( ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um ) throws Exception
	{
		// Dialog box with the text input field and return value

		String probeRadiusString = JOptionPane.showInputDialog( m_parentWindow, ResourceManager.getResource( "ACCESSIBLE_SURFACE_RADIUS" ), String
				.valueOf( 1.40 ) );

		// The dialog is prefilled with "1.4", the text String.valueOf(1.40) produces. A null
		// result means the user cancelled, so nothing is changed and no undo entry is made.
		if ( probeRadiusString == null )
		{
			return;
		}
		else
		{
			// This parse only validates the input. Text such as "1,4" shows a message and stops
			// before any snapshot is taken. Anything Double.parseDouble accepts passes, including
			// 0, negative values and "NaN".
			try
			{
				Double.parseDouble( probeRadiusString );
			}
			catch ( NumberFormatException nfe )
			{
				JOptionPane.showMessageDialog( m_parentWindow, ResourceManager.getResource( "INVALID_PROBE_RADIUS" ), "WELVITIX",
						JOptionPane.INFORMATION_MESSAGE );
				return;
			}
		}

		final double probeRadius = Double.parseDouble( probeRadiusString );

		// The snapshot is taken on the calling thread before the worker starts, so undo returns to
		// the state before the surface was added.
		final ChemicalSample copyForUndo = CACheUndoManager.copyAll( chemicalSample );
		Util.setWaitCursor( Workspace.getInstance().getMainFrame(), true );
		SwingWorkerThread swt = new SwingWorkerThread()
		{

			// Assigned in construct() and read in finished(). If construct() fails, finished()
			// reports the error and makes no changes.
			GraphicsFiles graphicsFiles;
			Exception error;

			@Override
			public Object construct()
			{
				try
				{
					// View the accessible surface.

					ChemicalSample chemSamp = m_chemicalSampleWindow.getDocument().getChemicalSample();
					graphicsFiles = (GraphicsFiles) chemSamp.getOrMakeSamplePart( DataDictionary.GRAPHICSFILESID );
					ProgressMonitor progMon = new ProgressMonitor( m_parentWindow, ResourceManager.getResource(
							"CREATING_ACCESSIBLE_SURFACE" ), null, 0, 10 );
					// With both delays at 10 ms the progress dialog appears almost at once,
					// instead of after the Swing defaults of 500 ms and 2 s.
					progMon.setMillisToPopup( 10 );
					progMon.setMillisToDecideToPopup( 10 );
					graphicsFiles.setProgressMonitor( progMon );
					graphicsFiles.viewAccessibleSurface( m_chemicalSampleWindow.getWindowPartRef(), WELVITIXPreferences
							.isSuppressHydrogens(), false, probeRadius, null );
				}
				catch ( IOException ex )
				{
					m_log.error( ex.toString() );
					error = ex;
				}
				catch ( Exception ex )
				{
					ex.printStackTrace();
					m_log.error( ex.toString() );
					error = ex;
				}
				return null;
			} // END OF construct()

			@Override
			public void finished()
			{
				try
				{
					if ( error instanceof IOException )
					{
						JOptionPane.showMessageDialog( m_parentWindow, "Cannot write surface file: " + error.getLocalizedMessage(), "WELVITIX",
								JOptionPane.ERROR_MESSAGE );
						return;
					}
					if ( error != null )
					{
						JOptionPane.showMessageDialog( m_parentWindow, error.toString(), "WELVITIX", JOptionPane.ERROR_MESSAGE );
						return;
					}
					ChemicalSample chemSamp = m_chemicalSampleWindow.getDocument().getChemicalSample();
					SurfaceAttributes surfaceAttributes = chemSamp.getSurfaceAttributes( m_chemicalSampleWindow.getWindowPartRef() );
					surfaceAttributes.setColorMappingStyle( 0 );
					surfaceAttributes.setInChemicalSample( chemSamp, m_chemicalSampleWindow.getWindowPartRef() );
					chemSamp.fireAllTablesDataChanged();
					CACheUndoManager um = Workspace.getInstance().getUndoManager();
					um.undoableEditHappened( new UndoableEditEvent( m_event.getSource(), new WorkspaceUndoableEdit( copyForUndo, m_me
							.getLabel(), m_chemicalSampleWindow ) ) );
				}
				catch ( Exception ex )
				{
					ex.printStackTrace();
					m_log.error( ex.toString() );
					JOptionPane.showMessageDialog( m_parentWindow, ex.toString(), "WELVITIX", JOptionPane.ERROR_MESSAGE );
				}
				finally
				{
					if ( graphicsFiles != null )
					{
						graphicsFiles.setProgressMonitor( null );
					}
					Util.setWaitCursor( Workspace.getInstance().getMainFrame(), false );
				}
			} // END OF finished()
		};

		swt.start();
	}
}
