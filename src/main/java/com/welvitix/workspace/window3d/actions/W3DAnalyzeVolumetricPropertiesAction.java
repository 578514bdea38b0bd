/*
 * Computes volumetric properties for the sample in the active 3D child window and shows the
 * results. performAction builds a VolumetricPropertiesWorker with this action as its callback and
 * starts it with execute(). The worker reports back through extracted, which opens a dialog with
 * the seven values, or through extractionFailed, which shows a warning. No active window, or one
 * that is not a Workspace3DChildWindow, makes the action do nothing.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.ResourceManager;
import com.welvitix.workspace.VolumetricPropertiesWorker;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceAction;
import com.welvitix.workspace.dialog.VolumetricPropertiesDialog;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class W3DAnalyzeVolumetricPropertiesAction  extends WorkspaceAction implements
VolumetricPropertiesWorker.VolumetricPropertiesCallback {
	private static final long serialVersionUID = 1L;
	public W3DAnalyzeVolumetricPropertiesAction(WorkspaceMainFrame parentWindow, String labelKey, String toolTipKey) {
	        super(parentWindow,labelKey,toolTipKey);
	    }

	 @Override
	protected void performAction (ActionEvent e) throws Exception {
	        MDIChildWindow activeWindow = m_parentWindow.getActiveChildWindow();
	        if (activeWindow==null) return;
	        if(activeWindow instanceof Workspace3DChildWindow){
	        	Workspace3DChildWindow childWindow=(Workspace3DChildWindow)activeWindow;
	            VolumetricPropertiesWorker worker = new VolumetricPropertiesWorker(m_parentWindow,this,childWindow.getChemicalSample());
	            worker.execute();
	        }
	        return;
	    }

		@Override
		public void extractionFailed(String msg) {
			// The failure text is wrapped in the VOLUMETRIC_PROP_EXC message, and the action's
			// label serves as the warning title.
			msg=ResourceManager.getMessage("VOLUMETRIC_PROP_EXC",msg);
			 JOptionPane.showMessageDialog(m_parentWindow,msg,getLabel(),JOptionPane.WARNING_MESSAGE);
		}

		/**
		 * the extraction is done; shows the volumetric properties.
		 */
		@Override
		public void extracted(Double length, Double width, Double depth, Double cosmoArea, Double cosmoVolume, Double vdwSurfaceArea, Double vdwVolume) {
			 VolumetricPropertiesDialog dialog = new VolumetricPropertiesDialog(m_parentWindow, length, width, depth, cosmoArea, cosmoVolume, vdwSurfaceArea, vdwVolume);
			 dialog.setVisible(true);
		}
}
