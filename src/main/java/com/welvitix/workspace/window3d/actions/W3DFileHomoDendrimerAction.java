/*
 * Opens the homo-dendrimer builder dialog for the project that is active in the project explorer,
 * but only after checking that a project is selected and that it can take new items. Each failed
 * check shows an information message titled with the cell builder resource and returns without
 * building anything. The checks run in the order missing, archived, locked, so only the first
 * problem is reported. The dialog is owned by the workspace frame and gets the project explorer as
 * its listener.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.dataio.Project.Project;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.ResourceManager;
import com.welvitix.modelbuilders.polymerbuilder.dendrimer.homo.HomoDendrimerBuilder;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceAction;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class W3DFileHomoDendrimerAction extends WorkspaceAction {

    private static final long serialVersionUID = 290298008315428306L;
    
    public W3DFileHomoDendrimerAction(WorkspaceMainFrame parentWindow, String labelKey, String toolTipKey) {
        super(parentWindow, labelKey, toolTipKey);
    }

    @Override
	protected void performAction(ActionEvent e) throws Exception {
    	JFrame owner = Workspace.getInstance().getFrame();
    	Project selectedProject = ProjectExplorer.getInstance().getActiveProject();
    	
    	// A null project has to be caught first, because the archived and locked checks below call
    	// methods on it.
    	if (selectedProject == null) {
    		JOptionPane.showMessageDialog(owner, "Select the project you want to work with.", 
    				ResourceManager.getResource("INTERFACE_CELL_BUILDER"), JOptionPane.INFORMATION_MESSAGE);
    		return;
    	} else if (selectedProject.isArchived()) {
    		JOptionPane.showMessageDialog(owner, "You cannot add items to archived projects.", 
    				ResourceManager.getResource("INTERFACE_CELL_BUILDER"), JOptionPane.INFORMATION_MESSAGE);
    		return;
    	} else if (selectedProject.isLocked()) {
    		JOptionPane.showMessageDialog(owner, "You cannot add items to locked projects.", 
    				ResourceManager.getResource("INTERFACE_CELL_BUILDER"), JOptionPane.INFORMATION_MESSAGE);
    		return;
    	}    	
    	// The selected project is passed in both project arguments, with "homodendrimer" as the
    	// last one. The listener is added before setVisible, which for a modal dialog does not
    	// return until the dialog closes.
    	HomoDendrimerBuilder dialog = new HomoDendrimerBuilder(owner, selectedProject, selectedProject, "homodendrimer");
        dialog.addListener(ProjectExplorer.getInstance());
		dialog.setVisible(true);
    }
}
