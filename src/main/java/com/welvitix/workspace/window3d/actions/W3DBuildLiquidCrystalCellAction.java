/*
 * Opens the liquid crystal cell builder wizard for the project that is active in the project
 * explorer. performAction shows an information message and stops when no project is active, or
 * when the project is archived or locked, because the wizard adds items to it. The explorer is
 * registered as a wizard listener before the wizard is shown.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.dataio.Project.Project;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.modelbuilders.cellbuilder.liqcry.LiquidCrystalBuilderWizard;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceAction;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class W3DBuildLiquidCrystalCellAction extends WorkspaceAction
{
	private static final long serialVersionUID = 4327452927610210679L;

	public W3DBuildLiquidCrystalCellAction(WorkspaceMainFrame parentWindow, String labelKey, String toolTipKey)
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
			JOptionPane.showMessageDialog(owner, "Select the project you want to work with.", "Liquid Crystal Cell Builder", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		if(selectedProject.isArchived())
		{
			JOptionPane.showMessageDialog(owner, "You cannot add items to archived projects.", "Liquid Crystal Cell Builder", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		if(selectedProject.isLocked())
		{
			JOptionPane.showMessageDialog(owner, "You cannot add items to locked projects.", "Liquid Crystal Cell Builder", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// The same project is passed as both the second and the third argument, and "cell" is the
		// last.
		LiquidCrystalBuilderWizard wizard = new LiquidCrystalBuilderWizard(owner, selectedProject, selectedProject,"cell");
		// The listener is attached before show so that it is already registered while the wizard
		// runs.
		wizard.addListener(ProjectExplorer.getInstance());
		wizard.show();
	}
}
