/*
 * Applies Beautifier.beautifyBonds to the chosen sample as one undoable edit. After a write-lock
 * check and a confirmation dialog, the action copies the whole sample and runs the beautifier. It
 * then notifies table listeners and registers a WorkspaceUndoableEdit that holds the copy under
 * the action's label.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.chemistry.Beautifier;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

public class W3DBeautifyBondsAction extends WorkspaceUndoableAction {

	private static final long serialVersionUID = 1L;

    /**
     * constructor
     * @param parentWindow parent window
     * @param labelKey key for menu text
     * @param tooltipKey key for tooltip text
     */
    public W3DBeautifyBondsAction(WorkspaceMainFrame parentWindow, String labelKey,
                            String tooltipKey) {
        super(parentWindow, labelKey, tooltipKey);
        setDisableWhenLocked( true );
    }

    /**
     * perform the beautify bonds action.
     */
    protected void performAction ( ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um ) throws Exception {

        // performAction repeats the write-lock check itself, so a locked sample is never changed.
        if ( chemicalSample.isWriteLocked() ) return;

        int reply = JOptionPane.showConfirmDialog( m_parentWindow, ResourceManager.getResource("BEAUTIFY_BONDS_WARNING"), ResourceManager.getResource("MENU_BEAUTIFY"), JOptionPane.OK_CANCEL_OPTION);
        // Any reply other than OK, including closing the dialog, cancels before anything is copied
        // or changed.
        if ( reply != JOptionPane.OK_OPTION ) return;

        Util.setWaitCursor( m_parentWindow, true );
        // The copy has to be taken before beautifyBonds runs, because it is the pre-change state
        // handed to the undo edit.
        m_copyForUndo = CACheUndoManager.copyAll( chemicalSample );

        Beautifier.beautifyBonds( chemicalSample );

        chemicalSample.fireAllTablesDataChanged();
        um.undoableEditHappened( new UndoableEditEvent( e.getSource(), new WorkspaceUndoableEdit( m_copyForUndo, super.getLabel(), m_chemicalSampleWindow ) ) );

        Util.setWaitCursor( m_parentWindow, false );

    }
}
