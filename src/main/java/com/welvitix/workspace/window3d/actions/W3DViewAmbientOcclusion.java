/*
 * Flips the ambient occlusion flag in the view settings of the active chemical sample view, marks
 * the sample for vertex regeneration and repaints that view. With no active sample view, an
 * information message titled with the VIEW_AMBIENT_OCCLUSION resource is shown instead.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.workspace.ChemicalSampleView;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceAction;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class W3DViewAmbientOcclusion extends WorkspaceAction {

	private static final long serialVersionUID = 1L;

	public W3DViewAmbientOcclusion(WorkspaceMainFrame parentWindow, String labelKey, String toolTipKey) {
		super(parentWindow, labelKey, toolTipKey);
	}

	@Override
	protected void performAction(ActionEvent e) throws Exception {
		JFrame owner = Workspace.getInstance().getFrame();
		ChemicalSampleView activeView = m_parentWindow.getActiveChemicalSampleView();
		if(activeView == null) {
			JOptionPane.showMessageDialog(owner, "Active document is not a valid sample.", 
					ResourceManager.getResource("VIEW_AMBIENT_OCCLUSION"), JOptionPane.INFORMATION_MESSAGE);
		} else {
			ChemicalSample cs = activeView.getChemicalSample();
			// Settings are looked up by the view's window part reference, so only that view's flag
			// changes.
			ViewSettings vset = cs.getViewSettings(activeView.getWindowPartRef());
			vset.setAmbientOcclusion(!vset.isAmbientOcclusion());
			// Regeneration is requested before the repaint so the next paint is built with the new
			// setting.
			cs.setVertexRegenerationNeeded();
			activeView.repaint();
		}
		
	}

}
