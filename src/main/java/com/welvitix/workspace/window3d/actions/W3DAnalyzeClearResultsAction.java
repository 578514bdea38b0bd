package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.chemicalsample.ChemicalSampleUtil;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceAction;

import java.awt.event.ActionEvent;

/**
 * A W3DAnalyzeClearResultsAction removes molecular orbitals, calculation results, 
 * electron density, or potential (exclusive or)
 * from the ChemicalSample in the current activeWindow of Workspace. 
 * 
 *
 */
public class W3DAnalyzeClearResultsAction extends WorkspaceAction
{
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs W3DAnalyzeClearResultsAction
	 */
	public W3DAnalyzeClearResultsAction(WorkspaceMainFrame parentWindow, String labelKey, String toolTipKey)
	{
		super(parentWindow, labelKey, toolTipKey);
	}

	/**
	 * Clears the results from the ChemicalSample of the current active 
	 * Workspace ChemicalSample3d window.
	 *  
	 * @see com.welvitix.workspace.actions.WorkspaceAction#performAction(java.awt.event.ActionEvent)
	 */
	@Override
	protected void performAction(ActionEvent e) throws Exception
	{
        MDIChildWindow activeWindow = m_parentWindow.getActiveChildWindow();
        // Returns silently unless a 3D workspace window is active.
        if(activeWindow == null || !(activeWindow instanceof Workspace3DChildWindow)) return;
        
        Workspace3DChildWindow childWindow = (Workspace3DChildWindow) activeWindow;
        // Results are cleared in place on the sample, with no undo entry.
        ChemicalSampleUtil.clearCalculationResults(childWindow.getChemicalSample()); 
        // All views of the document are refreshed so none still show the cleared data.
        childWindow.getDocument().updateAllViews();        
    }
}
