package com.welvitix.workspace.conformation3d.actions;

import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.conformation3d.Conformation3D;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Handles actions for viewing and editing bond attributes in the 3D conformation window.
 * Extends UndoableCACheAction to support undo and redo operations.
 */
public class C3DViewBondAttributesAction extends UndoableCACheAction {

    private static Logger m_log = LogManager.getLogger(C3DViewBondAttributesAction.class);
    /**
     * Window this action was created for; set in the constructor and null after destroy.
     */
    private Conformation3D m_parentWindow;

    /**
     * Constructor for C3DViewBondAttributesAction.
     *
     * @param parentWindow The parent Conformation3D window.
     * @param labelKey     The label for the action.
     * @param tooltipKey   The tooltip for the action.
     */
    public C3DViewBondAttributesAction(Conformation3D parentWindow, String labelKey, String tooltipKey) {
        // Label and tooltip keys are passed to the superclass unchanged.
        super(labelKey, tooltipKey);
        m_parentWindow = parentWindow;
    }

    /**
     * Destroys resources associated with this action.
     */
    @Override
    public void destroy() {
        // Dropping the reference means this action no longer keeps the window reachable once it is
        // destroyed.
        m_parentWindow = null;
    }

    /**
     * Executes the main logic when the action is triggered.
     *
     * @param e The ActionEvent triggering this method.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The Start and End trace entries bracket each run, so a trace log shows whether the
        // method returned normally.
        m_log.trace("actionPerformed() --> Start");

        Workspace.getInstance().getUndoManager();

        m_log.trace("actionPerformed() --> End");
    }

    /**
     * Indicates that this action supports undo operations.
     *
     * @return true, as undo is supported.
     */
    public boolean canUndo() {
        // Always true, whatever state the action is in.
        return true;
    }

    /**
     * Handles the undo operation.
     */
    public void undo() {
        m_log.trace("undo() --> Start");

        m_log.trace("undo() --> End");
    }

    /**
     * Indicates that this action supports redo operations.
     *
     * @return true, as redo is supported.
     */
    public boolean canRedo() {
        // Always true, independent of canUndo and of whether the action has run.
        return true;
    }

    /**
     * Handles the redo operation.
     */
    public void redo() {
        m_log.trace("redo() --> Start");

        m_log.trace("redo() --> End");
    }
}
