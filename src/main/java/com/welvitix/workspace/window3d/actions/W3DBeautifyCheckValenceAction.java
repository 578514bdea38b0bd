/*
 * Runs Beautifier.beautifyCheckValence on the sample under a wait cursor and shows an information
 * dialog when it returns true. It then fires table-change events and passes an edit to the undo
 * manager.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.chemistry.Beautifier;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

public class W3DBeautifyCheckValenceAction extends WorkspaceUndoableAction {

    /**
     * constructor
     * @param parentWindow parent window
     * @param labelKey key for menu text
     * @param tooltipKey key for tooltip text
     */
    public W3DBeautifyCheckValenceAction(WorkspaceMainFrame parentWindow, String labelKey,
                            String tooltipKey) {
        super(parentWindow, labelKey, tooltipKey);
        setDisableWhenLocked( true );
    }

    /**
     * perform the beautify check valence action.
     */
    protected void performAction ( ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um ) throws Exception {

        // The wait cursor stays on while the modal OK dialog is open, and is reset only after the
        // undo registration.
        Util.setWaitCursor( m_parentWindow, true );

        boolean noerr = Beautifier.beautifyCheckValence( chemicalSample );
        // A false result shows nothing here; the table events and undo registration below still
        // happen.
        if(noerr) {
   		 JOptionPane.showMessageDialog( Workspace.getInstance().getMainFrame(), "Valence is OK",
       			 "Beautify Check Valence", JOptionPane.INFORMATION_MESSAGE );
        }

        chemicalSample.fireAllTablesDataChanged();
        um.undoableEditHappened( new UndoableEditEvent( e.getSource(), new WorkspaceUndoableEdit( m_copyForUndo, super.getLabel(), m_chemicalSampleWindow ) ) );

        Util.setWaitCursor( m_parentWindow, false );

    }
}
