package com.welvitix.workspace.window3d.actions;

import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.window3d.Window3D;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Undoable action that holds no state of its own. actionPerformed only looks up the undo manager
 * and logs, and undo and redo only log.
 */
public class W3DOptions3DCursorAction extends UndoableCACheAction
{
    // Static class members
    private static Logger m_log =
        LogManager.getLogger( W3DOptions3DCursorAction.class );

    // Private instance members
    private Window3D m_parentWindow;

    public W3DOptions3DCursorAction( Window3D  parentWindow, 
                                  String    labelKey,
                                  String    tooltipKey )
    {
       super( labelKey, tooltipKey );
       
       m_parentWindow = parentWindow;
    }                                 

    public void destroy()
    {
       m_parentWindow = null;
    }

    /**
     * Handle the action
     * 
     * @param e  Action event to handle
     */
    public void actionPerformed( ActionEvent e )
    {
        // Trace markers only, bracketing the work done by this handler.
        m_log.trace( "actionPerformed() --> Start" );

        Workspace.getInstance().getUndoManager();

        m_log.trace( "actionPerformed() --> End" );
    }

    /**
     * Indicate that we can undo this action
     */
    public boolean canUndo()
    {
        // Always true, so undo is always offered even though undo() restores nothing.
        return true ;
    }

    /**
     * Undo this action; there is no state to restore
     */
    public void undo()
    {
        m_log.trace( "undo() --> Start" );

        m_log.trace( "undo() --> End" );
    }

    /**
     * Indicate that we can redo this action
     */
    public boolean canRedo()
    {
        // Always true as well; redo() reapplies nothing.
        return true ;
    }

    /**
     * Redo this action; there is no state to reapply
     */
    public void redo()
    {
        m_log.trace( "redo() --> Start" );

        m_log.trace( "redo() --> End" );
    }
}
