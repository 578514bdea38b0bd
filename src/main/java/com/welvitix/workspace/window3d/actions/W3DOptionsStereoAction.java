/*
 * Toggles stereo rendering on the view of the active sample window. Two window kinds are handled,
 * the 3-D workspace window and the 3-D conformation window, and each casts getView() to the view
 * class that goes with it before calling toggleStereo. Any other window kind is ignored.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.Workspace3DView;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.conformation3d.Conformation3DChildWindow;
import com.welvitix.workspace.conformation3d.Conformation3DView;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class W3DOptionsStereoAction extends WorkspaceUndoableAction {

	private static Logger m_log;
    static {
        m_log = LogManager.getLogger(W3DOptionsStereoAction.class);
    }
	
   

	public W3DOptionsStereoAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
        super(parentWindow, labelKey, tooltipKey);
    }
    
	  
    

	@Override
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception {
		// The instanceof test picks the view class for the cast, so each cast is only attempted
		// for the window kind it belongs to.
		if(m_chemicalSampleWindow instanceof Workspace3DChildWindow) {
			((Workspace3DView)m_chemicalSampleWindow.getView()).toggleStereo();

		}else if(m_chemicalSampleWindow instanceof Conformation3DChildWindow) {
			((Conformation3DView)m_chemicalSampleWindow.getView()).toggleStereo();

		}


    }

}
