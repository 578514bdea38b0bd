/*
 * Toggles the chemical property ribbon of the active 3-D workspace window by writing back the
 * inverse of its current visibility. Any other kind of sample window leaves the action without
 * effect. The window comes from the inherited m_chemicalSampleWindow, which the base class
 * supplies to this performAction hook.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.WorkspaceMainFrame;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class W3DOptionsShowRibbonAction extends WorkspaceUndoableAction {

	private static Logger m_log;
    static {
        m_log = LogManager.getLogger(W3DOptionsShowRibbonAction.class);
    }
	
   

	public W3DOptionsShowRibbonAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
		super(parentWindow, labelKey, tooltipKey);
    }
    

	@Override
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception {
		if(m_chemicalSampleWindow instanceof Workspace3DChildWindow) {
			Workspace3DChildWindow window=(Workspace3DChildWindow)m_chemicalSampleWindow;
			// Reading the state and writing its negation means repeated invocations alternate
			// between shown and hidden.
			window.setChemicalPropertyRibbonVisible(!window.isChemicalPropertyRibbonVisible());

		}

    }

}
