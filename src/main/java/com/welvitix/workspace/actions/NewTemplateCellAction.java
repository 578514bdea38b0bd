/*
 * Starts the template cell builder wizard for the project that is active in the ProjectExplorer
 * singleton. Before opening it, the action checks that a project is active, not archived and not
 * locked. Each failed check shows an information dialog titled by the TEMPLATE_CELL_BUILDER
 * resource and stops. The wizard gets the workspace frame as owner, and the explorer is registered
 * as its listener.
 */
package com.welvitix.workspace.actions;

import com.commonplatform.dataio.Project.Project;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.modelbuilders.cellbuilder.template.TemplateBuilderWizard;
import com.welvitix.workspace.Workspace;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public  class NewTemplateCellAction extends CACheAction {
	 private static final long serialVersionUID = -396903673444275902L;
	 private static Logger m_log = LogManager.getLogger(NewTemplateCellAction .class);
	
	public NewTemplateCellAction(String name, String unSelectedIconName,
			String selectedIconName, String toolTip) {
		super(name, unSelectedIconName, selectedIconName, toolTip);
		
	}
	

	/**
	 * Create new template cell
	 * 
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
	   
		// Check whether there is an active project
		JFrame owner = Workspace.getInstance().getFrame();
		// The checks run in order null, archived, locked, so a project that is both archived and
		// locked gets only the archived message.
		Project selectedProject = ProjectExplorer.getInstance()
				.getActiveProject();
		if (selectedProject == null) {
			JOptionPane.showMessageDialog(
					owner,
					"Select the project you want to work with.",
		           ResourceManager.getResource("TEMPLATE_CELL_BUILDER"),
									JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		if (selectedProject.isArchived()) {
			JOptionPane.showMessageDialog(
					owner,
					"You cannot add items to archived projects.",
		           ResourceManager.getResource("TEMPLATE_CELL_BUILDER"),
									JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		if (selectedProject.isLocked()) {
			JOptionPane.showMessageDialog(
					owner,
					"You cannot add items to locked projects.",
		           ResourceManager.getResource("TEMPLATE_CELL_BUILDER"),
									JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		try {
			// Building the wizard is inside the try because its constructor, addListener or show
			// may throw; any such failure is reported the same way.
			TemplateBuilderWizard wizard = new TemplateBuilderWizard(owner, selectedProject);
			// The explorer is attached before show(), so it is already listening once the wizard
			// is displayed.
			wizard.addListener(ProjectExplorer.getInstance());
			wizard.show();
		} catch (Exception ex) {
			// The failure goes to stderr and to the log, then is shown to the user as
			// ex.toString() in an error dialog over the workspace frame.
			ex.printStackTrace();
			m_log.error(ex.toString());
			JOptionPane.showMessageDialog(Workspace.getInstance().getFrame(),
					ex.toString(), "WELVITIX", JOptionPane.ERROR_MESSAGE);
		}

		

	}
}
