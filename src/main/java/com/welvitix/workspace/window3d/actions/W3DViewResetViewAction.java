/*
 * Resets the 3D view of one chemical sample window so the sample fits in the window. The window is
 * captured once, when the action is constructed, from the frame's active chemical sample view. If
 * no view is active at that moment, the action does nothing when triggered.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.WorkspaceMainFrame;

import java.awt.event.ActionEvent;

public class W3DViewResetViewAction extends CACheAction
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * This field is assigned only in the constructor. It keeps pointing at that window even if
	 * another view later becomes active.
	 */
	private ChemicalSampleChildWindow chemicalSampleWindow;

	public W3DViewResetViewAction(WorkspaceMainFrame parentWindow, String labelKey, String toolTipKey, char acceleratorKey)
	{
		super( labelKey, toolTipKey, acceleratorKey );
		if (parentWindow.getActiveChemicalSampleView() != null)
		{
			chemicalSampleWindow = parentWindow.getActiveChemicalSampleView().getWindow();
		}
	}

	@Override
    public void actionPerformed(ActionEvent e)
	{
		// This guard handles the case where no chemical sample view was active at construction.
		if ( chemicalSampleWindow == null )
			return;
		chemicalSampleWindow.getView().fitInWindow(ViewSettings.ResetViewStyle.RESET);
	}

}
