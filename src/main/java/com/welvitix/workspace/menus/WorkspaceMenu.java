package com.welvitix.workspace.menus;

import com.commonplatform.dataio.Project.Project;
import com.jidesoft.swing.JideMenu;
import com.welvitix.Edition;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;

import javax.swing.JMenuItem;

/**
 * The Class WorkspaceMenu.
 */
public class WorkspaceMenu extends JideMenu {

	private static final long serialVersionUID = 1L;

	/** The m_parent window. */
	protected WorkspaceMainFrame m_parentWindow;

	/**
	 * Instantiates a new workspace menu.
	 *
	 * @param parent
	 *            the parent
	 * @param resourceKey
	 *            the resource key
	 */
	public WorkspaceMenu(WorkspaceMainFrame parent, String resourceKey) {
		// The key is used as the label as it is, with no resource lookup.
		super(resourceKey);

		m_parentWindow = parent;
	}

	/**
	 * Adds the mouse over action handlers.
	 */
	protected void addMouseOverActionHandlers() {

		for (int i = 0; i < this.getItemCount(); i++) {
			JMenuItem item = getItem(i);
			// getItem returns null for separators and for components that are not menu items, and
			// the instanceof check skips them.
			if (item instanceof JMenuItem) {
				item.addMouseListener(Workspace.getInstance().getMainFrame().getMouseOverActionHandler());
			}
		}
	}

	/**
	 * Always false in the Japanese edition. Otherwise true when there is no project explorer, no
	 * active project, or the active project is archived.
	 */
	public static boolean isViewerMode() {

		if (WELVITIXPreferences.getEdition() == Edition.JP)
			return false;

		ProjectExplorer instance = ProjectExplorer.getInstance();

		Project project = instance != null ? instance.getActiveProject() : null;

		return project == null || project.isArchived();

	}

}// end class
