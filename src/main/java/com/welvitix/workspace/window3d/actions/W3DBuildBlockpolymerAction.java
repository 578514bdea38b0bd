/*
 * Opens the block polymer builder dialog for the project that is active in the project explorer,
 * but only if a project is selected and it is neither archived nor locked. Each failed check shows
 * an information dialog whose title comes from the INTERFACE_CELL_BUILDER resource, then returns
 * without creating the builder.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.dataio.Project.Project;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.ResourceManager;
import com.welvitix.modelbuilders.polymerbuilder.block.BlockpolymerBuilder;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceAction;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class W3DBuildBlockpolymerAction extends WorkspaceAction {

	private static final long serialVersionUID = 290298008315428306L;

	public W3DBuildBlockpolymerAction(WorkspaceMainFrame parentWindow, String labelKey, String toolTipKey) {
		super(parentWindow, labelKey, toolTipKey);
	}

	@Override
	protected void performAction(ActionEvent e) throws Exception {
		JFrame frame = Workspace.getInstance().getFrame();
		Project selectedProject = ProjectExplorer.getInstance().getActiveProject();
		// A missing project is reported first, then an archived one, then a locked one; only the
		// first failing check produces a dialog.
		if (selectedProject == null) {
			JOptionPane.showMessageDialog(frame, "Select the project you want to work with.",
					ResourceManager.getResource("INTERFACE_CELL_BUILDER"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		if (selectedProject.isArchived()) {
			JOptionPane.showMessageDialog(frame, "You cannot add items to archived projects.",
					ResourceManager.getResource("INTERFACE_CELL_BUILDER"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		if (selectedProject.isLocked()) {
			JOptionPane.showMessageDialog(frame, "You cannot add items to locked projects.",
					ResourceManager.getResource("INTERFACE_CELL_BUILDER"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// The active project is passed as both the second and the third argument.
		BlockpolymerBuilder pb = new BlockpolymerBuilder(frame, selectedProject, selectedProject, "blockpolymer");
		// The project explorer is added as a listener before setVisible, so events the builder
		// fires while visible reach it.
		pb.addListener(ProjectExplorer.getInstance());
		pb.setVisible(true);
	}

}
