/*
 * Opens the view settings dialog for the chemical sample window that is currently active. The
 * target window comes from the frame's active child window. If that window is not a chemical
 * sample child window, including when there is none, the method returns without doing anything.
 * The dialog is given the view and that window part's ViewSettings. performAction makes no change
 * of its own and records no undo entry.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.dialog.ViewSettingsDialog;

import java.awt.event.ActionEvent;

public class W3DViewSettingsAction extends WorkspaceUndoableAction
{
 	private static final long serialVersionUID = 1L;

	public W3DViewSettingsAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey)
	{
		super(parentWindow, labelKey, tooltipKey);
	}

	@Override
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception
	{
		// The target is looked up from the frame at call time rather than taken from
		// m_chemicalSampleWindow.
		MDIChildWindow window = m_parentWindow.getActiveChildWindow();
		// instanceof is false for null, so having no active child window also returns quietly.
		if ( !(window instanceof ChemicalSampleChildWindow) )
			return;

		ChemicalSampleChildWindow childWindow = (ChemicalSampleChildWindow)window;
		ViewSettings vs = chemicalSample.getViewSettings( childWindow.getWindowPartRef() );
		ViewSettingsDialog dialog = new ViewSettingsDialog( m_parentWindow, childWindow.getView(), vs );
		// Nothing is read back after setVisible returns. Whatever the dialog changes, it changes
		// directly on the view and settings objects passed to it.
		dialog.setVisible( true );
	}
}
