/*
 * Switches the active window's display to an NCC trace backbone and makes the change undoable. A
 * full copy of the sample is taken before the display change and wrapped in a
 * WorkspaceUndoableEdit labelled with the action's label, which is registered after the window is
 * repainted. A wait cursor stays on from the first step to the last.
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
 * Display NCC backbone.
 */
public class W3DViewBackboneNCCTraceAction extends WorkspaceUndoableAction {

	private static Logger m_log;
	static {
		m_log = LogManager.getLogger(W3DViewBackboneNCCTraceAction.class);
	}

	public W3DViewBackboneNCCTraceAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
		super(parentWindow, labelKey, tooltipKey);
	}

	@Override
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception {

		Util.setWaitCursor(m_parentWindow, true);
		// The snapshot must precede the display change so undo returns to the earlier display.
		m_copyForUndo = CACheUndoManager.copyAll(chemicalSample);
		// The display type is applied to the part reference that the window's view reports.
		ChemicalSampleDisplayTypeSetter.displayAsNCCTraceBackbone(chemicalSample,m_chemicalSampleWindow.getView().getWindowPartRef());
		m_chemicalSampleWindow.repaint();
		m_chemicalSampleWindow.updateStatusLine();

		um.undoableEditHappened(new UndoableEditEvent(e.getSource(),
				new WorkspaceUndoableEdit(m_copyForUndo, super.getLabel(), m_chemicalSampleWindow)));
		// Only reached on normal completion; an exception propagates before this reset.
		Util.setWaitCursor(m_parentWindow, false);
	}


}
