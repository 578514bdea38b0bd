/*
 * Action that opens the random dendrimer builder dialog for the project active in the project
 * explorer. It stops with an information message, at the first that holds, if there is no active
 * project, the project is archived, or the project is locked. Otherwise it builds the dialog with
 * the project as both its second and third argument and the label "randomdendrimer", registers the
 * project explorer as listener, and shows it.
 */
package com.welvitix.workspace.actions;

import com.commonplatform.dataio.Project.Project;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.actions.CACheAction;
import com.welvitix.modelbuilders.polymerbuilder.dendrimer.random.RandomDendrimerBuilder;
import com.welvitix.workspace.Workspace;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NewRandomDendrimerAction extends CACheAction {

  private static final long serialVersionUID = 4648939755041039755L;
  private static Logger  m_log=LogManager.getLogger(NewRandomDendrimerAction.class);

  public NewRandomDendrimerAction(String name, String unSelectedIconName, String selectedIconName, String toolTip) {
    super(name, unSelectedIconName, selectedIconName, toolTip);
  }

  public void actionPerformed(ActionEvent e) {
    JFrame owner = Workspace.getInstance().getFrame();
    Project selectedProject = ProjectExplorer.getInstance().getActiveProject();

    // The project checks run outside the try, so an exception from reading the project state is
    // not reported by the handler below.
    if (selectedProject == null) {
      JOptionPane.showMessageDialog(owner, "Select the project you want to work with.", "Template Cell Builder", JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    if (selectedProject.isArchived()) {
      JOptionPane.showMessageDialog(owner, "You cannot add items to archived projects.", "Template Cell Builder", JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    if (selectedProject.isLocked()) {
      JOptionPane.showMessageDialog(owner, "You cannot add items to locked projects.", "Template Cell Builder", JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    try {
      final RandomDendrimerBuilder dialog = new RandomDendrimerBuilder(owner, selectedProject, selectedProject, "randomdendrimer");
      // The listener is attached before setVisible so it is registered once the dialog appears.
      dialog.addListener(ProjectExplorer.getInstance());
      dialog.setVisible(true);
    } catch (Exception ex) {
      ex.printStackTrace();
      m_log.error(ex.toString());
      JOptionPane.showMessageDialog(Workspace.getInstance().getFrame(), ex.toString(), "WELVITIX", JOptionPane.ERROR_MESSAGE);
    }
  }
}
