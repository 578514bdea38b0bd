/*
 * Opens the amorphous cell wizard for the project that is active in the project explorer. It first
 * checks that a project is selected and that it is neither archived nor locked. Each failed check
 * shows an information dialog titled Random Cell Builder and returns without creating the wizard.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.dataio.Project.Project;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.modelbuilders.cellbuilder.amorphous.AmorphousCellWizard;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceAction;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class W3DBuildAmorphousCellWizardAction extends WorkspaceAction {

	private static final long serialVersionUID = 1L;

	public W3DBuildAmorphousCellWizardAction(WorkspaceMainFrame parentWindow, String labelKey, String toolTipKey) {
		super(parentWindow, labelKey, toolTipKey);
	}

	@Override
	protected void performAction(ActionEvent e) throws Exception {
		JFrame frame = Workspace.getInstance().getFrame();
		Project selectedProject = ProjectExplorer.getInstance().getActiveProject();
		// The checks run in this order, so a missing project is reported before an archived one,
		// and an archived project before a locked one.
		if (selectedProject == null) {
			JOptionPane.showMessageDialog(frame, "Select the project you want to work with.", "Random Cell Builder",
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		if (selectedProject.isArchived()) {
			JOptionPane.showMessageDialog(frame, "You cannot add items to archived projects.", "Random Cell Builder",
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		if (selectedProject.isLocked()) {
			JOptionPane.showMessageDialog(frame, "You cannot add items to locked projects.", "Random Cell Builder",
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		// The active project fills both the second and the third constructor argument.
		AmorphousCellWizard rcb = new AmorphousCellWizard(frame, selectedProject, selectedProject, "amorphous_cell");
		// The project explorer is registered as a listener before show is called, so any events
		// the wizard fires once shown reach it.
		rcb.addListener(ProjectExplorer.getInstance());
		rcb.show();
	}

}
