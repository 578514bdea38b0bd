/*
 * Shows the axis attributes of the SpectraViewWindow the action was built for. It extends plain
 * CACheAction rather than the undoable base, and it calls straight into the stored window. A
 * CACheException reports itself through its own error modal. Any other exception is shown in a
 * JOptionPane error dialog with the ERROR_TITLE_KEY title. Both are logged first and owned by the
 * workspace main frame.
 */
package com.welvitix.workspace.spectra.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.spectra.SpectraViewWindow;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SPECViewAxisAttributesAction extends CACheAction
{
	private static final long serialVersionUID = 1L;

	private static Logger m_log = LogManager.getLogger(SPECViewAxisAttributesAction.class);

	private SpectraViewWindow m_parentWindow;

	public SPECViewAxisAttributesAction( SpectraViewWindow parentWindow, String labelKey, String tooltipKey )
	{
		super( labelKey, tooltipKey );
		m_parentWindow = parentWindow;
	}

	/**
	 * With the reference gone, a later firing throws a NullPointerException inside the try, which
	 * the generic handler turns into an error dialog.
	 */
	public void destroy()
	{
		m_parentWindow = null;
	}

	public void actionPerformed( ActionEvent e )
	{
		m_log.trace( "actionPerformed() --> Start" );

		try
		{
			// All work and all failure cases come from the window's own method. This action only
			// decides how errors are logged and where their dialogs appear.
			m_parentWindow.showAxisAttributes();
		}
		catch( CACheException cre )
		{
			m_log.error( "actionPerformed() --> Caught an exception: ", cre );
			cre.showErrorModal( Workspace.getInstance().getMainFrame() );
		}
		catch( Exception cee )
		{
			m_log.error( "actionPerformed() --> Caught an exception: ", cee );
			JOptionPane.showMessageDialog( Workspace.getInstance().getMainFrame(), cee.getMessage(), ResourceManager
					.getResource( "ERROR_TITLE_KEY" ), JOptionPane.ERROR_MESSAGE );
		}
		finally
		{
		}
		m_log.trace( "actionPerformed() --> End" );
	}

}
