/*
 * Defines an undoable action that keeps a reference to its parent window and a workbook, and
 * clears both in destroy(). When triggered, actionPerformed raises a CACheException and shows it
 * in an error modal over the main frame. undo() and redo() decide what to do from the inherited
 * m_alive flag and from whether m_workbook is set. Failures that are not CACheExceptions propagate
 * to the caller.
 */
package com.welvitix.workspace.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.workbook.Workbook;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Only m_parentWindow is set at construction; m_workbook starts out null and is only ever set back
 * to null in this class.
 */
public class NewSamplePropertiesWindowAction extends UndoableCACheAction{
	private static Logger m_log = LogManager.getLogger( NewSamplePropertiesWindowAction.class );
	private WorkspaceMainFrame m_parentWindow;
	private Workbook m_workbook;


	public NewSamplePropertiesWindowAction( WorkspaceMainFrame parentWindow, String labelKey,
			String tooltipKey) {
		super( labelKey, tooltipKey );
		m_parentWindow = parentWindow;
	}
	@Override
	public void destroy() {
		// Dropping both references lets the window and workbook be collected once the action is
		// discarded.
		m_parentWindow = null;
		m_workbook = null;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
		m_log.trace( "actionPerformed() --> Start" );
		Workspace.getInstance().getUndoManager();
		try {
			try{
				// The exception raised here is caught by the first handler just below, so every
				// activation ends in the CACheException error modal.
				throw new CACheException("Need to implement this action with new Workspace");
			}catch(CACheException cre){
				m_log.error( "actionPerformed() --> Caught an exception: ", cre );
				cre.showErrorModal( Workspace.getInstance().getMainFrame() );
			}catch(Exception cee){
				m_log.error( "actionPerformed() --> Caught an exception: ", cee );
				JOptionPane.showMessageDialog( Workspace.getInstance().getMainFrame(), cee.getMessage(),
						ResourceManager.getResource( "ERROR_TITLE_KEY" ), JOptionPane.ERROR_MESSAGE );
			}
		}finally{
			
		}
		m_log.trace( "actionPerformed() --> End" );
	}
	/**
	 * Always reports true, even when undo() would refuse, so callers learn of a refusal only
	 * through the thrown exception.
	 */
	public boolean canUndo(){
		return true;
	}
	public void undo(){
		m_log.trace( "undo() --> Start" );
		try{
			// CannotUndoException is a javax.swing runtime exception, not a CACheException, so the
			// catch below does not take it and it reaches the caller.
			if( !m_alive || m_workbook == null ){
				throw new CannotUndoException( );
			}
			// A successful undo leaves m_workbook null, so a second undo throws
			// CannotUndoException.
			m_workbook = null;
		}catch(CACheException cre){
			cre.showErrorModal( Workspace.getInstance().getMainFrame() );
		}
		m_log.trace( "undo() --> End" );
	}

	public boolean canRedo(){
		return true;
	}

	public void redo(){
		m_log.trace( "redo() --> Start" );
		try{
			// Both branches throw: when alive with no workbook, a CACheException is shown modally;
			// otherwise CannotRedoException escapes to the caller.
			if( m_alive && m_workbook == null ){
				throw new CACheException("Need to implement this action with new Workspace");
			}else{
				throw new CannotRedoException( );
			}
			
		}catch(CACheException cre){
			cre.showErrorModal( Workspace.getInstance().getMainFrame() );
		}
		m_log.trace( "redo() --> End" );
	}
}
