/*
 * Recolors the active window's part of the sample by atom-specific colors and makes the change
 * undoable, with a wait cursor shown meanwhile. The steps run in a fixed order: snapshot the
 * sample, apply the coloring, mark the sample modified, repaint and refresh the status line, fire
 * table change events, then register an undo edit labelled "Color By" followed by the action
 * label.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.visualization.ChemicalSampleDisplayTypeSetter;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;

import java.awt.event.ActionEvent;

import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Display Atom specific color of the current 3-D window.
 */
public class W3DViewAtomSpecificColorAction extends WorkspaceUndoableAction {

	private static Logger m_log;
	static {
		m_log = LogManager.getLogger(W3DViewAtomSpecificColorAction.class);
	}


    public W3DViewAtomSpecificColorAction(WorkspaceMainFrame parentWindow, String labelKey,
            String tooltipKey) {
        super(parentWindow, labelKey, tooltipKey);
    }

    @Override
    protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um)
            throws Exception {

        Util.setWaitCursor(m_parentWindow, true);
        // The copy must be taken before colorbyAtomSpecificColor runs so that undo brings back the
        // previous colors.
        m_copyForUndo = CACheUndoManager.copyAll(chemicalSample);
        ChemicalSampleDisplayTypeSetter.colorbyAtomSpecificColor(chemicalSample,m_chemicalSampleWindow.getWindowPartRef());
        chemicalSample.setIsModified(true);
        m_chemicalSampleWindow.repaint();
        m_chemicalSampleWindow.updateStatusLine();
        // Table change events are fired after the coloring so that listeners read the new colors.
        chemicalSample.fireAllTablesDataChanged();


		um.undoableEditHappened(new UndoableEditEvent(e.getSource(),
				new WorkspaceUndoableEdit(m_copyForUndo, "Color By " + super.getLabel(), m_chemicalSampleWindow)));
		 // Reached only if every earlier step returns normally; an exception leaves performAction
		 // before the cursor is reset.
		 Util.setWaitCursor(m_parentWindow, false);
    }
}
