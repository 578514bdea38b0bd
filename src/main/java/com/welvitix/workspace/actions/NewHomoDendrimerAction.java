/*
 * Action that opens the homodendrimer builder dialog for the project active in the project
 * explorer. It first checks, in order, for no active project, an archived project and a locked
 * project, and stops at the first that holds with an information message. Otherwise it builds the
 * dialog with the project as both its second and third argument, registers the project explorer as
 * listener and shows it.
 */
package com.welvitix.workspace.actions;

import com.commonplatform.dataio.Project.Project;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.actions.CACheAction;
import com.welvitix.modelbuilders.polymerbuilder.dendrimer.homo.HomoDendrimerBuilder;
import com.welvitix.workspace.Workspace;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NewHomoDendrimerAction extends CACheAction {

  private static final long serialVersionUID = 4648939755041039755L;
  private static Logger  m_log=LogManager.getLogger(NewHomoDendrimerAction.class);

  public NewHomoDendrimerAction(String name, String unSelectedIconName, String selectedIconName, String toolTip) {
    super(name, unSelectedIconName, selectedIconName, toolTip);
  }

  public void actionPerformed(ActionEvent e) {
    // Everything, including the project checks, sits in one try. An exception from reading the
    // project, building the dialog or showing it is printed, logged and reported in an error
    // dialog titled WELVITIX.
    try {
      JFrame owner = Workspace.getInstance().getFrame();
      Project selectedProject = ProjectExplorer.getInstance().getActiveProject();

      if (selectedProject == null) {
        JOptionPane.showMessageDialog(owner, "Select the project you want to work with.", "Template Cell Builder", JOptionPane.INFORMATION_MESSAGE);
        return;
      }
      if (selectedProject.isArchived()) {
        JOptionPane.showMessageDialog(owner, "You cannot add items to archived projects.", "Template Cell Builder", JOptionPane.INFORMATION_MESSAGE);
        return;
      }
  		if (selectedProject.isLocked()) {
  			JOptionPane.showMessageDialog(owner, "You cannot add items to locked projects.", "Template Cell Builder",
					JOptionPane.INFORMATION_MESSAGE);
  			return;
  		}

      final HomoDendrimerBuilder dialog = new HomoDendrimerBuilder(owner, selectedProject, selectedProject, "homodendrimer");
      // The listener is attached before setVisible so it is already registered when the dialog
      // appears.
      dialog.addListener(ProjectExplorer.getInstance());
      dialog.setVisible(true);
    } catch (Exception ex) {
      ex.printStackTrace();
      m_log.error(ex.toString());


      JOptionPane.showMessageDialog(Workspace.getInstance().getFrame(), ex.toString(), "WELVITIX", JOptionPane.ERROR_MESSAGE);
    }
  }
}
