/*
 * Disables items on a top-level menu as it opens while the active window's chemical sample is
 * write-locked. On each menuSelected it finds the active MDI child window and takes its document's
 * chemical sample. If that sample is write-locked, it turns off each item whose action is a
 * CACheAction flagged by isDisableWhenLocked. It only disables; nothing here re-enables items once
 * the lock is gone.
 */
package com.welvitix.workspace.menus;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.WorkspaceMainFrame;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base menu listener for top-level menus that will disable actions when a {@link JMenu} is selected after a write lock has been
 * applied. See {@link CACheAction#isDisableWhenLocked()}.
 */
public class CACheMenuListener implements MenuListener {

    /** The main frame */
    private WorkspaceMainFrame m_parent;

    /** Logger for the class. */
    private static Logger m_log = LogManager.getLogger(CACheMenuListener.class);

    /** Creates a new instance of CACheMenuListener. */
    public CACheMenuListener(WorkspaceMainFrame parent) {
        m_parent = parent;
    }

    public void destroy() {
        // After destroy, menuSelected must not be called, since it dereferences m_parent.
        m_parent = null;

    }

    @Override
    public void menuCanceled(MenuEvent e) {

    }

    @Override
    public void menuDeselected(MenuEvent e) {

    }

    @Override
    public void menuSelected(MenuEvent e) {
        MDIChildWindow activeWindow = m_parent.getActiveChildWindow();
        if (activeWindow == null) {
            return;
        }
        // Assumes the active child's document is a ChemicalSampleDocument; any other type fails
        // this cast.
        ChemicalSampleDocument document = (ChemicalSampleDocument) activeWindow.getDocument();
        if (document != null) {
            ChemicalSample cs = document.getChemicalSample();
            if (cs != null && cs.isWriteLocked()) {
                // The listener must be registered on a JMenu, since the event source is cast to
                // one.
                JMenu source = (JMenu) e.getSource();
                int menuCount = source.getItemCount();
                for (int i = 0; i < menuCount; i++) {
                    JMenuItem current = source.getItem(i);
                    // getItem returns null for separators, which are skipped.
                    if (current != null) {
                        Action action = current.getAction();
                        if (action instanceof CACheAction ca) {
                            if (ca.isDisableWhenLocked()) {
                                current.setEnabled(false);
                                // The shared action is disabled too, which disables every other
                                // component bound to it.
                                current.getAction().setEnabled(false);
                            }
                        }
                    }
                }
            }
        }

    }
}
