package com.welvitix.workspace.window3d.actions;

import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.Workspace3DView;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.conformation3d.Conformation3DChildWindow;

import java.awt.event.ActionEvent;

/**
 * Fits the view in the window.
 */
public class W3DViewFitinWindowAction extends WorkspaceUndoableAction
{
	private static final long serialVersionUID = 1L;


	/**
	 * Constructor.
	 * 
	 * @param parentWindow parent frame object
	 * @param labelKey Key for entry in resource that is used for label.
	 * @param iconName Name of icon.
	 * @param iconPressedName Name of icon image used for Pressed icon.
	 * @param tooltipKey Key for tooltip text; if not null, removes tooltip.
	 * @param accelerator accelerator key.
	 */
    public W3DViewFitinWindowAction(WorkspaceMainFrame parentWindow, String labelKey, String iconName, String iconPressedName, String tooltipKey, char accelerator)
    {
        super(parentWindow, labelKey, iconName, iconPressedName, tooltipKey, accelerator);
    }

    /* (non-Javadoc)
     * @see com.welvitix.workspace.WorkspaceUndoableAction#performAction(java.awt.event.ActionEvent, com.welvitix.chemicalsample.ChemicalSample, com.welvitix.workspace.CACheUndoManager)
     */
    @Override
    protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception
    {
    	// The wait cursor covers the fit, which may recompute bounds for both conformation and map
    	// views.
    	Util.setWaitCursor(m_parentWindow, true);
    	// Dispatches on window type. A 3D workspace window fits its single view, and a
    	// conformation window fits its conformation view and, if present, its map view. Other
    	// window types are left as they are, and no undo edit is registered.
    	if (m_chemicalSampleWindow instanceof Workspace3DChildWindow) {
    		((Workspace3DView) m_chemicalSampleWindow.getView()).fitInWindow(ViewSettings.ResetViewStyle.FIT) ;
    	}
    	else if (m_chemicalSampleWindow instanceof Conformation3DChildWindow) {
    		((Conformation3DChildWindow) m_chemicalSampleWindow).getConformation3DView().fitInWindow(ViewSettings.ResetViewStyle.FIT) ;
    		// The map view may be absent. When it exists, it is fitted with the same style so both
    		// views reset together.
    		if (((Conformation3DChildWindow) m_chemicalSampleWindow).getMap3DView() != null)
    			((Conformation3DChildWindow) m_chemicalSampleWindow).getMap3DView().fitInWindow(ViewSettings.ResetViewStyle.FIT) ;
    		
    	}
    	Util.setWaitCursor(m_parentWindow, false);

    }

}
