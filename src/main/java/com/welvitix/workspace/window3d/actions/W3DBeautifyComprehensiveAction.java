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

/**
 * Runs the comprehensive beautify on the sample as one undoable step, asking first when the
 * selection is large.
 */
public class W3DBeautifyComprehensiveAction extends WorkspaceUndoableAction {

    /**
     * constructor
     * @param parentWindow parent window
     * @param labelKey key for menu text
     * @param iconName name of icon image
     * @param iconPressedName name of pressed icon image
     * @param tooltipKey key for tooltip text
     * @param accelerator accelerator key
     */
    public W3DBeautifyComprehensiveAction(WorkspaceMainFrame parentWindow, String labelKey,
    		String iconName, String iconPressedName,
                            String tooltipKey, char accelerator) {
        super(parentWindow, labelKey, iconName, iconPressedName, tooltipKey, accelerator);
        setDisableWhenLocked( true );
    }

    /**
     * perform the beautify comprehensive action.
     */
    protected void performAction ( ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um ) throws Exception {

        if ( chemicalSample.isWriteLocked() ) return;

        Util.setWaitCursor( m_parentWindow, true );

        //show warning if too many selected atoms
        int choice = JOptionPane.OK_OPTION;
        // Above 50 selected atoms the user must confirm. At 50 or fewer, choice stays 0, which
        // equals JOptionPane.OK_OPTION, so the action goes ahead without asking.
        if ( chemicalSample.getSelectedAtomCount() > 50 ) {
        	choice = JOptionPane.showConfirmDialog( m_parentWindow, ResourceManager.getResource("BEAUTIFY_COMPREHENSIVE_WARNING"), ResourceManager.getResource("BEAUTIFY_COMPREHENSIVE_WARNING_TITLE"), JOptionPane.OK_CANCEL_OPTION);
        }

        // Cancel or closing the dialog skips the change, but the wait cursor is still reset below.
        if ( choice == JOptionPane.OK_OPTION ) {

        	// The snapshot is taken before beautifying, so undo restores the prior state.
        	m_copyForUndo = CACheUndoManager.copyAll( chemicalSample );
        	Beautifier.beautifyComprehensive( chemicalSample );
        	chemicalSample.fireAllTablesDataChanged();
        	um.undoableEditHappened( new UndoableEditEvent( e.getSource(), new WorkspaceUndoableEdit( m_copyForUndo, super.getLabel(), m_chemicalSampleWindow ) ) );

        }

        Util.setWaitCursor( m_parentWindow, false );

    }
}
