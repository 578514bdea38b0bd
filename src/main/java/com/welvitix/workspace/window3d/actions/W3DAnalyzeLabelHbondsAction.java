/*
 * Labels hydrogen bonds across the sample as one undoable edit. A write-locked sample is left
 * untouched. Otherwise a full copy is taken, the labels are added, the sample is flagged as
 * modified, and the status line, table listeners and undo manager are notified.
 */
package com.welvitix.workspace.window3d.actions;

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
 * The Class W3DAnalyzeLabelHbondsAction.
 */
public class W3DAnalyzeLabelHbondsAction extends WorkspaceUndoableAction {

	/** The logger. */
	private static Logger m_log = LogManager.getLogger(W3DAnalyzeLabelHbondsAction.class);
	
	/**
	 * Instantiates a new label H-bonds action.
	 *
	 * @param parentWindow the parent window
	 * @param labelKey the label key
	 * @param tooltipKey the tooltip key
	 */
	public W3DAnalyzeLabelHbondsAction( 
			WorkspaceMainFrame parentWindow, 
			String labelKey, 
			String tooltipKey) {
		super(parentWindow, labelKey, tooltipKey);
	}

	@Override
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample,
			CACheUndoManager um) throws Exception {

		// if locked, don't evaluate
		if (chemicalSample.isWriteLocked()) { return; }

		Util.setWaitCursor(m_parentWindow, true);
		// The copy must be taken before labelHBonds so it holds the sample without the new labels.
		m_copyForUndo = CACheUndoManager.copyAll(chemicalSample);
		chemicalSample.labelHBonds();
		chemicalSample.setIsModified(true);
		// The status line and tables are refreshed after labeling so they reflect the new labels.
		m_chemicalSampleWindow.updateStatusLine();
		chemicalSample.fireAllTablesDataChanged();
		um.undoableEditHappened(new UndoableEditEvent(e.getSource(),
				new WorkspaceUndoableEdit(m_copyForUndo, super.getLabel(), m_chemicalSampleWindow)));
		// The wait cursor is cleared only after the edit has been registered.
		Util.setWaitCursor(m_parentWindow, false);
	}
	
}
