/*
 * Opens the amorphous cell wizard on the project that is active in the project explorer. Before it
 * does, it checks that a project is selected and that the project is neither archived nor locked.
 * Each failed check shows an information dialog and returns before the wizard is built. Any
 * exception is printed, logged and reported in an error dialog over the workspace frame.
 */
package com.welvitix.workspace.actions;

import com.commonplatform.dataio.Project.Project;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.actions.CACheAction;
import com.welvitix.modelbuilders.cellbuilder.amorphous.AmorphousCellWizard;
import com.welvitix.workspace.Workspace;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Action to begin the Amorphous Cell Wizard.
 */
public class AmorphousCellWizardAction extends CACheAction {
	
	private static final long serialVersionUID = 1L;
	private static Logger m_log = LogManager.getLogger(AmorphousCellWizardAction.class);

	public AmorphousCellWizardAction(String name, String unSelectedIconName, String selectedIconName, String toolTip) {
		super(name, unSelectedIconName, selectedIconName, toolTip);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			JFrame owner = Workspace.getInstance().getFrame();

			Project selectedProject = ProjectExplorer.getInstance().getActiveProject();
			// The checks run in this order, so a project that is both archived and locked reports
			// only the archived message.
			if (selectedProject == null) {
				JOptionPane.showMessageDialog(owner, "Select the project you want to work with.",
						"Template Cell Builder", JOptionPane.INFORMATION_MESSAGE);
				return;
			} else if (selectedProject.isArchived()) {
				JOptionPane.showMessageDialog(owner, "You cannot add items to archived projects.",
						"Template Cell Builder", JOptionPane.INFORMATION_MESSAGE);
				return;
			} else if (selectedProject.isLocked()) {
				JOptionPane.showMessageDialog(owner, "You cannot add items to locked projects.",
						"Template Cell Builder", JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			// The selected project is passed for two separate constructor parameters, and the last
			// argument is passed through exactly as written.
			AmorphousCellWizard wizard = new AmorphousCellWizard(owner, selectedProject, selectedProject, "amorphous_cell");
			// The explorer is attached before show so that it is already listening to the wizard
			// once the wizard opens.
			wizard.addListener(ProjectExplorer.getInstance());
			wizard.show();

		} catch (Exception ex) {
			ex.printStackTrace();
			m_log.error(ex.toString());
			JOptionPane.showMessageDialog(Workspace.getInstance().getFrame(), ex.toString(), "WELVITIX",
					JOptionPane.ERROR_MESSAGE);
		}
	}

}
