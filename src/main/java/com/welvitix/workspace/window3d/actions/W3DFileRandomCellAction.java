/*
 * Opens the random cell builder wizard for the active project, after checking that a project is
 * selected and that it is neither archived nor locked. Each failed check shows an information
 * message with a fixed title and stops. The checks run in order, so only the first problem is
 * reported. The wizard is owned by the workspace frame and gets the project explorer as its
 * listener before it is shown.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.dataio.Project.Project;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.modelbuilders.cellbuilder.random.RandomBuilderWizard;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceAction;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Opens up the Random Cell Builder.
 *
 */
public class W3DFileRandomCellAction extends WorkspaceAction {

	private static final long serialVersionUID = 3008248562456609747L;
	
	public W3DFileRandomCellAction(WorkspaceMainFrame parentWindow, String labelKey, String toolTipKey) {
        super(parentWindow, labelKey, toolTipKey);
    }

	@Override
	protected void performAction(ActionEvent e) throws Exception {
		 	JFrame owner = Workspace.getInstance().getFrame();
		 	Project selectedProject = ProjectExplorer.getInstance().getActiveProject();
		 	
		 	// A null project must be caught first, because the two later checks call methods on
		 	// it.
		 	if (selectedProject == null) {
		 		JOptionPane.showMessageDialog(owner, "Select the project you want to work with.", 
		 				"Random Cell Builder", JOptionPane.INFORMATION_MESSAGE);
		 		return;
		 	} else if (selectedProject.isArchived()) {
		 		JOptionPane.showMessageDialog(owner, "You cannot add items to archived projects.", 
		 				"Random Cell Builder", JOptionPane.INFORMATION_MESSAGE);
		 		return;
		 	} else if (selectedProject.isLocked()) {
		 		JOptionPane.showMessageDialog(owner, "You cannot add items to locked projects.", 
		 				"Random Cell Builder", JOptionPane.INFORMATION_MESSAGE);
		 		return;
		 	}    	
			// The selected project is passed in both project arguments, with "cell" as the last
			// argument.
			RandomBuilderWizard wizard = new RandomBuilderWizard(owner, selectedProject, selectedProject, "cell");
	        wizard.addListener(ProjectExplorer.getInstance());
		 	wizard.show();
		 	
	}
}
