/*
 * Menu action tied to a Conformation3D window. The constructor stores the window and destroy drops
 * that reference. actionPerformed fetches the workspace undo manager between start and end trace
 * entries, and undo and redo write only their own trace entries. canUndo and canRedo report true
 * whatever the state.
 */
package com.welvitix.workspace.conformation3d.actions;

import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.conformation3d.Conformation3D;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class C3DOptionsPeriodicTableSettingsAction extends UndoableCACheAction {
    private static Logger m_log = LogManager.getLogger(C3DOptionsPeriodicTableSettingsAction.class);
    /**
     * Set by the constructor and cleared by destroy, so after destroy it holds null.
     */
    private Conformation3D m_parentWindow;
    public C3DOptionsPeriodicTableSettingsAction(Conformation3D  parentWindow, String labelKey, String tooltipKey){
        super(labelKey,tooltipKey);
        m_parentWindow=parentWindow;
    }
    /**
     * Releases the window reference so this action no longer keeps the window reachable.
     */
    public void destroy(){
        m_parentWindow=null;
    }
    public void actionPerformed(ActionEvent e){
        m_log.trace("actionPerformed() --> Start");

        Workspace.getInstance().getUndoManager();

        m_log.trace("actionPerformed() --> End");

    }
    /**
     * Returns true unconditionally, whether or not actionPerformed has run.
     */
    public boolean canUndo(){
        return true;
    }
    public void undo(){
        m_log.trace("undo() --> Start");
        m_log.trace("undo() --> End");
    }

    public boolean canRedo(){
        return true;
    }
    public void redo(){
        m_log.trace("redo() --> Start");
        m_log.trace("redo() --> End");
    }

}
