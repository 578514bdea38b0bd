/*
 * Menu action that asks its spectra view window to show transition attributes and reports any
 * failure in a dialog over the workspace main frame. The window reference is kept until destroy()
 * clears it. Undo and redo report themselves available but only write trace log messages.
 */
package com.welvitix.workspace.spectra.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.spectra.SpectraViewWindow;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SPECViewTransitionAttributesAction extends UndoableCACheAction {
    private static Logger m_log = LogManager.getLogger(SPECViewTransitionAttributesAction.class);

    private SpectraViewWindow m_parentWindow;

    public SPECViewTransitionAttributesAction(SpectraViewWindow parentWindow, String label, String tooltip) {
        super(label, tooltip);
        m_parentWindow = parentWindow;
    }

    @Override
    public void destroy() {
        m_parentWindow = null;
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent e) {
        m_log.trace("actionPerformed() --> Start");
        Workspace.getInstance().getUndoManager();

        try {
            // This uses the window set by the constructor, so it must not run after destroy().
            // CACheException is caught first because it shows its own error modal; any other
            // exception falls through to a plain message dialog.
            m_parentWindow.showTransitionAttributes();
        }
        catch (CACheException cre) {
            m_log.error("actionPerformed() --> Caught an exception: ", cre);
            cre.showErrorModal(Workspace.getInstance().getMainFrame());
        }
        catch (Exception cee) {
            m_log.error("actionPerformed() --> Caught an exception: ", cee);

            // The dialog text is the exception's own message, under the localized ERROR_TITLE_KEY
            // title.
            JOptionPane.showMessageDialog(
                    Workspace.getInstance().getMainFrame(),
                    cee.getMessage(),
                    ResourceManager.getResource("ERROR_TITLE_KEY"),
                    JOptionPane.ERROR_MESSAGE);
        }

        m_log.trace("actionPerformed() --> End");
    }

    public boolean canUndo() {
        return true;
    }

    public void undo() {
        m_log.trace("undo() --> Start");

        m_log.trace("undo() --> End");
    }

    public boolean canRedo() {
        return true;
    }

    public void redo() {
        m_log.trace("redo() --> Start");

        m_log.trace("redo() --> End");
    }
}
