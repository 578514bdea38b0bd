/*
 * Opens the random dendrimer builder dialog for the project that is active in the project
 * explorer. performAction shows an information message and stops when no project is active, or
 * when the project is archived or locked, because the builder adds items to it. The explorer is
 * registered as a listener before the dialog is made visible. Each message takes its title from
 * the INTERFACE_CELL_BUILDER resource.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.dataio.Project.Project;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.ResourceManager;
import com.welvitix.modelbuilders.polymerbuilder.dendrimer.random.RandomDendrimerBuilder;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceAction;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class W3DBuildRandomDendrimerAction extends WorkspaceAction
{
	private static final long serialVersionUID = 290298008315428306L;

	public W3DBuildRandomDendrimerAction(WorkspaceMainFrame parentWindow, String labelKey, String toolTipKey)
	{
		super(parentWindow, labelKey, toolTipKey);
	}

	@Override
	protected void performAction(ActionEvent e) throws Exception
	{
	    JFrame owner = Workspace.getInstance().getFrame();
		Project selectedProject = ProjectExplorer.getInstance().getActiveProject();

		// The checks run in a fixed order: null, then archived, then locked. Only the first one
		// that fails shows its message.
		if(selectedProject == null)
		{
			JOptionPane.showMessageDialog(owner, "Select the project you want to work with.", ResourceManager.getResource("INTERFACE_CELL_BUILDER"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		if(selectedProject.isArchived())
		{
			JOptionPane.showMessageDialog(owner, "You cannot add items to archived projects.", ResourceManager.getResource("INTERFACE_CELL_BUILDER"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		if(selectedProject.isLocked())
		{
			JOptionPane.showMessageDialog(owner, "You cannot add items to locked projects.", ResourceManager.getResource("INTERFACE_CELL_BUILDER"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// The same project is passed as both the second and the third argument, and
		// "randomdendrimer" is the last.
		RandomDendrimerBuilder dialog = new RandomDendrimerBuilder(owner, selectedProject, selectedProject,"randomdendrimer");
		// The listener is attached before setVisible, so it is in place while the dialog is open.
		dialog.addListener(ProjectExplorer.getInstance());
		dialog.setVisible(true);
	}
}
