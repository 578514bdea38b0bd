/*
 * Inserts a chemical sample into the part of the active chemical sample window that the window
 * refers to, and records the insert as an undoable edit. actionPerformed is overridden to look up
 * the active sample and the undo manager from the workspace, call performAction and report any
 * failure. A CACheException is reported through its own error modal, and any other exception
 * through a message box showing its text. The shared m_copyForUndo field is cleared in finally on
 * every path, so a copy from one run never carries into the next.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class W3DFileInsertFragmentAction extends WorkspaceUndoableAction {
    private final static Logger m_log = LogManager.getLogger(W3DFileInsertFragmentAction.class);

    public W3DFileInsertFragmentAction(WorkspaceMainFrame parentWindow, String labelKey, String iconName, String iconPressedName, String tooltipKey) {
        super(parentWindow, labelKey, iconName, iconPressedName, tooltipKey);
        setDisableWhenLocked(true);
    }

    @Override
	public void actionPerformed(ActionEvent e) {
        m_log.trace("actionPerformed() --> Start");
        CACheUndoManager um = Workspace.getInstance().getUndoManager();
        try {
            // Any exception thrown while looking up the active sample is handled by the catches
            // below, in the same way as one thrown from performAction.
            ChemicalSample chemSamp = Workspace.getInstance().getMainFrame().getActiveChemicalSampleDocument().getChemicalSample();
            performAction(e, chemSamp, um);
        } catch (CACheException cre) {
            m_log.error("actionPerformed() --> Caught an exception: ", cre);
            cre.showErrorModal(m_parentWindow);
        } catch (Exception cee) {
            m_log.error("actionPerformed() --> Caught an exception: ", cee);
            JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), cee.getMessage(),
                    ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
        } finally {
            try {
                // This releases the snapshot once it has either been handed to the undo edit or
                // not been used.
                m_copyForUndo = null;
            } catch (CACheException cre) {
                m_log.error("actionPerformed() --> Caught an exception trying to recover from failed action: ", cre);
                cre.showErrorModal(m_parentWindow);
            }
        }
        m_log.trace("actionPerformed() --> End");
    }

    @Override
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception {
        if(chemicalSample.isWriteLocked()) {
            return;
        }
        // The copy is taken before the active window is checked, so it exists even when no insert
        // follows; actionPerformed clears it afterwards.
        m_copyForUndo = CACheUndoManager.copyAll(chemicalSample);
        MDIChildWindow activeWindow = m_parentWindow.getActiveChildWindow();
        // Only a chemical sample child window can take the insert, and for any other window, or
        // none, nothing is inserted and no undo edit is recorded. The window found here replaces
        // m_chemicalSampleWindow, so the undo edit refers to the same window the insert used.
        if (activeWindow!=null && activeWindow instanceof ChemicalSampleChildWindow) {
            m_chemicalSampleWindow = (ChemicalSampleChildWindow)activeWindow;
            if (m_chemicalSampleWindow.getDocument().insertChemicalSample(m_chemicalSampleWindow.getWindowPartRef()))
                um.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WorkspaceUndoableEdit(m_copyForUndo, super.getLabel(), m_chemicalSampleWindow)));
        }
    }
}
