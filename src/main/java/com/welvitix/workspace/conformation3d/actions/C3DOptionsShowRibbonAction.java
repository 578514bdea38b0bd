/*
 * Action bound to a Conformation3D window. Its actionPerformed fetches the workspace undo manager
 * between two trace log entries. It declares no undo, redo, canUndo or canRedo methods of its own.
 */
package com.welvitix.workspace.conformation3d.actions;

import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.conformation3d.Conformation3D;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class C3DOptionsShowRibbonAction extends UndoableCACheAction {

    private static Logger m_log = LogManager.getLogger(C3DOptionsShowRibbonAction.class);
    private Conformation3D m_parentWindow;

    public C3DOptionsShowRibbonAction(Conformation3D parentWindow, String labelKey, String tooltipKey) {
        super(labelKey, tooltipKey);
        m_parentWindow = parentWindow;
    }

    /**
     * Drops the window reference so this action stops keeping the window reachable.
     */
    public void destroy() {
        m_parentWindow = null;
    }

    public void actionPerformed(ActionEvent e) {
        m_log.trace("actionPerformed() --> Start");

        Workspace.getInstance().getUndoManager();

        m_log.trace("actionPerformed() --> End");
    }
}
