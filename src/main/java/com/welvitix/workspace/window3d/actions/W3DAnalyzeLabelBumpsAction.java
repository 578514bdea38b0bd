/*
 * Labels bumps in the sample through ChemicalSampleRenderer, refreshes the window's status line
 * and tables, and registers an undo edit, all under a wait cursor on the parent window.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.visualization.ChemicalSampleRenderer;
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
 * The Class W3DAnalyzeLabelBumpsAction.
 */
public class W3DAnalyzeLabelBumpsAction extends WorkspaceUndoableAction {

	/** The logger. */
	private static Logger m_log = LogManager.getLogger(W3DAnalyzeLabelBumpsAction.class);
	
	/**
	 * Instantiates a new label bumps action.
	 *
	 * @param parentWindow the parent window
	 * @param labelKey the label key
	 * @param tooltipKey the tooltip key
	 */
	public W3DAnalyzeLabelBumpsAction( 
			WorkspaceMainFrame parentWindow, 
			String labelKey, 
			String tooltipKey) {
		super(parentWindow, labelKey, tooltipKey);
	}

	@Override
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample,
			CACheUndoManager um) throws Exception {

		Util.setWaitCursor(m_parentWindow, true);

		// The renderer works on the whole sample; no selection is set up beforehand.
		ChemicalSampleRenderer.labelBumps(chemicalSample);
		m_chemicalSampleWindow.updateStatusLine();
		chemicalSample.fireAllTablesDataChanged();
		// The edit wraps the m_copyForUndo field as it stands when this line runs; this method
		// assigns no new copy to it.
		um.undoableEditHappened(new UndoableEditEvent(e.getSource(),
				new WorkspaceUndoableEdit(m_copyForUndo, super.getLabel(), m_chemicalSampleWindow)));

		// The wait cursor is reset only after the edit is registered.
		Util.setWaitCursor(m_parentWindow, false);

	}

}
