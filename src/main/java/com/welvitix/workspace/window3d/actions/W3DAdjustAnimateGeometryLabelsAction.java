/*
 * Shows the AnimateGeometryLabels dialog for the current sample window, placed relative to the
 * parent frame and brought to the front. The dialog receives the window and the triggering event.
 * The sample argument is not used, and nothing is copied or recorded for undo here.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.dialog.AnimateGeometryLabels;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings("serial")
public class W3DAdjustAnimateGeometryLabelsAction extends WorkspaceUndoableAction {

	private static Logger m_log = LogManager.getLogger(W3DAdjustAnimateGeometryLabelsAction.class);

	public W3DAdjustAnimateGeometryLabelsAction(final WorkspaceMainFrame parentWindow, final String labelKey, final String tooltipKey) {
		super(parentWindow, labelKey, tooltipKey);
	}

	
	@Override
	protected void performAction(final ActionEvent e, final ChemicalSample sample, final CACheUndoManager um) throws Exception {
		final AnimateGeometryLabels dialog = new AnimateGeometryLabels(m_chemicalSampleWindow, e);
		dialog.setLocationRelativeTo(m_parentWindow);
		dialog.setVisible(true);
		dialog.toFront();
	}
	}
