/*
 * Runs Beautifier.beautifyCheckHybridization on the sample under a wait cursor and, when it
 * returns true, tells the user the hybridization is OK. No copy is taken and no undo edit is
 * registered, though table listeners are still notified afterwards.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.chemistry.Beautifier;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class W3DBeautifyCheckHyridizationAction extends WorkspaceUndoableAction {

    /**
     * constructor
     * @param parentWindow parent window
     * @param labelKey key for menu text
     * @param tooltipKey key for tooltip text
     */
    public W3DBeautifyCheckHyridizationAction(WorkspaceMainFrame parentWindow, String labelKey,
                            String tooltipKey) {
        super(parentWindow, labelKey, tooltipKey);
        setDisableWhenLocked( true );
    }



	/**
     * perform the beautify hybridization action.
     */
    protected void performAction ( ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um ) throws Exception {

        Util.setWaitCursor( m_parentWindow, true );

		boolean noerr = Beautifier.beautifyCheckHybridization( chemicalSample );
        // Table listeners are notified before the result is looked at, whether or not the check
        // passed.
        chemicalSample.fireAllTablesDataChanged();
        // A false result shows no dialog from this method.
        if(noerr) {
    		 JOptionPane.showMessageDialog( Workspace.getInstance().getMainFrame(), "Hybridization is OK",
        			 "Beautify Check Hybridization", JOptionPane.INFORMATION_MESSAGE );
        }

        // The wait cursor is reset only after the modal OK message has been closed.
        Util.setWaitCursor( m_parentWindow, false );

    }
}
