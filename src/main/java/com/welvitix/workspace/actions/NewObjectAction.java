/*
 * Opens the new document dialog for a project tree node. The action uses the explorer's active
 * project node, while other code can call the static showDialog directly. showDialog records
 * whether the main frame's active child window is a 3D workspace window. It then checks the active
 * project for absence, archiving and locking in that order. Only after that does it show the
 * dialog with the target node and that window.
 */
package com.welvitix.workspace.actions;

import com.commonplatform.dataio.Project.Project;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.actions.CACheAction;
import com.welvitix.treemodel.DefaultProjectTreeNode;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.dialog.NewDocumentDialog;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NewObjectAction extends CACheAction {

  private static final long serialVersionUID = 1L;
  private static final Logger m_log = LogManager.getLogger(NewObjectAction.class);

  public NewObjectAction(String name, String unSelectedIconName, String selectedIconName, String toolTip){
    super(name, unSelectedIconName, selectedIconName, toolTip);
  }

  public void actionPerformed(ActionEvent e) {
    DefaultProjectTreeNode projectNode = ProjectExplorer.getInstance().getActiveProjectNode();
    // With no active project node, the action does nothing and shows no message.
    if (projectNode != null)
      showDialog(projectNode);
  }

  /**
   * Shows the new document dialog if the active project can take new items.
   */
  public static void showDialog(DefaultProjectTreeNode targetNode) {
    JFrame owner = Workspace.getInstance().getFrame();
    try {
      MDIChildWindow childWindow = Workspace.getInstance().getMainFrame().getActiveChildWindow();
      Workspace3DChildWindow csWindow = null;
      // Any other kind of child window, or none, leaves csWindow null, and the dialog receives
      // null instead of the cast failing.
      if (childWindow instanceof Workspace3DChildWindow)
        csWindow = (Workspace3DChildWindow) childWindow;

      // The project checked here is the explorer's active project, fetched separately from
      // targetNode, not necessarily the project the node belongs to.
      Project selectedProject = ProjectExplorer.getInstance().getActiveProject();
      if (selectedProject == null) {
        String message = "Select the project you want to work with.";
        JOptionPane.showMessageDialog(owner, message, "New Object", JOptionPane.INFORMATION_MESSAGE);
        return;
      }

      if (selectedProject.isArchived()) {
        String message = "You cannot add items to archived projects.";
        JOptionPane.showMessageDialog(owner, message, "New Object", JOptionPane.INFORMATION_MESSAGE);
        return;
      }

		if (selectedProject.isLocked()) {
			String message = "You cannot add items to locked projects.";

			JOptionPane.showMessageDialog(owner, message, "New Object", JOptionPane.INFORMATION_MESSAGE);

			return;
		}

		final NewDocumentDialog dialog = new NewDocumentDialog(owner, selectedProject, targetNode, csWindow);
      dialog.setVisible(true);
    } catch (Exception ex) {
      ex.printStackTrace();
      m_log.error(ex.toString());
      JOptionPane.showMessageDialog(owner, ex.toString(), "WELVITIX", JOptionPane.ERROR_MESSAGE);
    }
  }
}
