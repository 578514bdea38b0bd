/*
 * Creates a new project and shows it in the project explorer. The public static doNewProject
 * returns the new project or null. For the JP edition, creation is handed to
 * ProjectExplorer.newProject. Otherwise the user picks a folder that must not exist yet, and it is
 * created along with its parents. On success the project is displayed, added to the
 * recent-projects list, optionally given an empty first document, and its tree root is expanded.
 */
package com.welvitix.workspace.workbook.actions;

import com.commonplatform.dataio.Project.Project;
import com.welvitix.Edition;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.Explorers.ui.ProjectMRUList;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.actions.CACheAction;
import com.welvitix.dialog.CACheFileChooser;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.actions.NewAction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WSFileNewProjectAction extends CACheAction
{

	private static Logger log = LogManager.getLogger(WSFileNewProjectAction.class);
	private static final long serialVersionUID = 1L;

	public WSFileNewProjectAction(String labelKey, String toolTipKey) {
		super(labelKey, toolTipKey);
	}

	public void actionPerformed(ActionEvent e) {
		// The returned project is ignored here, and the menu command always asks for an initial
		// empty document.
		doNewProject(true);
	}

	public static Project doNewProject(boolean emptyInitialDocument) {

		Project newProject = null;
		Component parent = Workspace.getInstance().getFrame();
		// The JP edition skips the folder chooser and all the existence checks below.
		if (WELVITIXPreferences.getEdition() == Edition.JP) {
			newProject = ProjectExplorer.getInstance().newProject(parent);
		} else {

			CACheFileChooser chooser = new CACheFileChooser(parent);

			int result = chooser.showNewProjectDialog();

			if (result == JFileChooser.APPROVE_OPTION) {
				if (ProjectExplorer.getInstance().isProjectDisplayed()) {
					// The current project is cleared before the folder is checked, so it stays
					// cleared even when the existence check or mkdirs fails.
					ProjectExplorer.getInstance().displayProject(null);
				}

				File projectFolder = chooser.getSelectedFile();
				if (!projectFolder.exists()) {
					// mkdirs also creates missing parents. A false result means the folder could
					// not be made, and the warning below shows its path.
					boolean created = projectFolder.mkdirs();

					if (created) {
						newProject = ProjectExplorer.getInstance()
								.displayProject(projectFolder);
						// add it to the MRU list
						ProjectMRUList.add(projectFolder.getAbsolutePath());
						if (emptyInitialDocument) {
							try {
								// A failure here is only logged; the project stays displayed and
								// is still returned.
								NewAction.openNewDocument(ProjectExplorer.getInstance().getActiveProjectNode());
							} catch (Exception ex) {
								log.error("Couldn't open an initial document in a new project",  ex);
							}
						}
						TreePath rootPath = new TreePath(ProjectExplorer.getInstance().getProjectPaths().getRoot());
						ProjectExplorer.getInstance().getTreeControl().expandPath(rootPath);
					} else {
						JOptionPane.showMessageDialog(parent,
								ResourceManager
										.getResource("NEW_PROJECT_PATH_ERROR")
										+ "\n"
										+ projectFolder.getAbsolutePath(),
								ResourceManager.getResource("FILE_NEW_PROJECT"),
								JOptionPane.WARNING_MESSAGE);
					}
				} else {
					// Example: picking a folder that already exists shows this warning and returns
					// null, with no project displayed.
					JOptionPane.showMessageDialog(parent, ResourceManager
							.getResource("NEW_PROJECT_PATH_EXISTS"),
							ResourceManager.getResource("FILE_NEW_PROJECT"),
							JOptionPane.WARNING_MESSAGE);
				}
			}
		}

		return newProject;
	}

}
