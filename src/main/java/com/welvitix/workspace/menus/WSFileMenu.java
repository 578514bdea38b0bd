/*
 * Builds the File menu and, when a toolbar is given, adds New, Open and Save buttons to it.
 * Construction fills the menu once: project items (only outside the JP edition), New object, Open,
 * Run script, and Exit (only when the mrj.version property is absent). Each time the menu opens,
 * its listener rebuilds the recent-project and recent-file submenus and re-enables items from the
 * demo mode, whether a project is displayed, the active project's archived flag and viewer mode.
 * The Open action is held in a field so that this listener can switch it between opening and
 * importing.
 */
package com.welvitix.workspace.menus;

import com.commonplatform.dataio.Project.Project;
import com.jidesoft.swing.JideMenu;
import com.welvitix.Edition;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.Explorers.ui.ProjectMRUList;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.actions.CACheAction;
import com.welvitix.install.WELVITIXLicense;
import com.welvitix.workspace.MRUItems;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.ExitAction;
import com.welvitix.workspace.actions.NewAction;
import com.welvitix.workspace.actions.NewObjectAction;
import com.welvitix.workspace.actions.OpenAction;
import com.welvitix.workspace.actions.SaveAction;
import com.welvitix.workspace.window3d.actions.W3DFileRunScriptAction;
import com.welvitix.workspace.workbook.actions.WSFileInterProjectAction;
import com.welvitix.workspace.workbook.actions.WSFileNewProjectAction;
import com.welvitix.workspace.workbook.actions.WSFileProjectCloseAction;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * The Class WSFileMenu.
 */
public class WSFileMenu extends JideMenu {

	private static final long serialVersionUID = 1L;

	/** The m_parent window. */
	protected WorkspaceMainFrame m_parentWindow;

	/** The m_file mru projects. */
	private JMenu m_fileMRUProjects;

	/** The m_file mru items. */
	private JMenu m_fileMRUItems;

	private JMenuItem m_closeProjectItem;

	private JMenuItem m_fileOpenItem;
	private JMenuItem m_newObjectItem;
	private JMenuItem m_interProjectItem;
	private JMenuItem m_runScriptItem;
	/**
	 * The same instance backs the Open menu item, so setImport at selection time changes only the
	 * menu's behaviour; the toolbar button gets its own OpenAction.
	 */
	private OpenAction m_openAction;

	/**
	 * Instantiates a new file menu.
	 *
	 * @param parentWindow
	 *            the parent window
	 * @param nameKey
	 *            the name key
	 * @param tools
	 *            the tools
	 */

	public WSFileMenu(final WorkspaceMainFrame parentWindow, final String nameKey, JToolBar tools) {
		super(ResourceManager.getResource(nameKey));
		// Set before loadChildren because the project and script actions receive m_parentWindow;
		// WSMenuBar passes null here.
		m_parentWindow = parentWindow;

		loadChildren();
		if (tools != null)
			buildToolBar(tools);
		addMenuListener(new MenuListener() {

			public void menuSelected(MenuEvent e) {
				int mruItemsLocation;

				if (WELVITIXPreferences.getEdition() != Edition.JP) {
					// The old submenu is dropped on every opening so that submenus do not pile up;
					// index 1 then puts the fresh one directly after New Project.
					if (m_fileMRUProjects != null)
						remove(m_fileMRUProjects);

					m_fileMRUProjects = new JMenu(ResourceManager.getResource("MRU_PROJECTS"));
					ProjectMRUList.addMenuItems(m_parentWindow, m_fileMRUProjects);
					insert(m_fileMRUProjects, 1);
				}

				// Removing the stale submenu first keeps it out of the component count used for
				// the insert index below.
				if (m_fileMRUItems != null)
					remove(m_fileMRUItems);

				m_fileMRUItems = new JMenu(ResourceManager.getResource("MRU_FILES"));
				MRUItems.addMenuItems(m_fileMRUItems);
				// The offset assumes the menu ends with separator, Run script, separator and Exit,
				// which places the submenu right after Open; e.g. outside JP with Exit present
				// there are 11 components at this point, giving index 7.
				mruItemsLocation = getMenuComponentCount() - 4;
				insert(m_fileMRUItems, mruItemsLocation);

				// This field and m_interProjectItem stay null in the JP edition, because
				// loadChildren skips the project items there.
				if (m_closeProjectItem != null)
					m_closeProjectItem.setEnabled(ProjectExplorer.getInstance().isProjectDisplayed());

				if (m_interProjectItem != null)
					m_interProjectItem.setEnabled(!WELVITIXLicense.isDemoMode());

				m_openAction.setImport(ProjectExplorer.getInstance().isProjectDisplayed());

				// While a project is displayed, the recent-files list is relabelled and flagged
				// for import, matching the Open action's mode set just above.
				if (ProjectExplorer.getInstance().isProjectDisplayed()) {
					m_fileMRUItems.setText(ResourceManager.getResource("MRU_FILES_IMPORT"));
					MRUItems.setImport(true);

				} else {
					m_fileMRUItems.setText(ResourceManager.getResource("MRU_FILES"));
					MRUItems.setImport(false);

				}
				Project activeProject = ProjectExplorer.getInstance().getActiveProject();
				// A missing active project counts as not archived, so only demo mode can disable
				// Open in that case.
				boolean archivedProject = activeProject != null && activeProject.isArchived();

				m_fileMRUItems.setEnabled(!WELVITIXLicense.isDemoMode() && !archivedProject);
				m_fileOpenItem.setEnabled(!WELVITIXLicense.isDemoMode() && !archivedProject);
				m_newObjectItem.setEnabled(!WELVITIXLicense.isDemoMode() && !WorkspaceMenu.isViewerMode());
				m_runScriptItem.setEnabled(!WELVITIXLicense.isDemoMode() && !WorkspaceMenu.isViewerMode());
			}

			public void menuDeselected(MenuEvent e) {
			}

			public void menuCanceled(MenuEvent e) {
			}
		});
	}

	private void buildToolBar(JToolBar tools) {
		tools.add(new NewAction("FILE_NEW_3D", "New.png", "New.png", "FILE_NEW_TOOLTIP"));

		tools.add(new OpenAction("Open.png", "Open.png", true));

		// The Save button is added disabled and nothing in this class enables it.
		tools.add(new SaveAction("FILE_SAVE", "Save.png", "Save.png", "FILE_SAVE_TOOLTIP")).setEnabled(false);

		tools.addSeparator();

	}

	private void loadChildren() {
		JMenuItem jmi;
		if (WELVITIXPreferences.getEdition() != Edition.JP) {
			// Project Items
			CACheAction tmpAction = new WSFileNewProjectAction("FILE_NEW_PROJECT", "FILE_NEW_PROJECT_TOOLTIP");
			JMenuItem newProjectItem = add(tmpAction);
			newProjectItem.setIcon(null);
			newProjectItem.setEnabled(!WELVITIXLicense.isDemoMode());
			assignMnemonic(newProjectItem, "FILE_NEW_PROJECT");

			tmpAction = new WSFileProjectCloseAction(m_parentWindow, "FILE_CLOSE_PROJECT",
					"FILE_CLOSE_PROJECT_TOOLTIP");
			m_closeProjectItem = add(tmpAction);
			m_closeProjectItem.setIcon(null);
			assignMnemonic(m_closeProjectItem, "FILE_CLOSE_PROJECT");

			tmpAction = new WSFileInterProjectAction(m_parentWindow, "FILE_INTER_PROJECT", "FILE_INTER_PROJECT_TOOLTIP");

			m_interProjectItem = add(tmpAction);

			addSeparator();
		}
		CACheAction tmpAction = new NewObjectAction("FILE_NEW", null, null, "FILE_NEW_TOOLTIP");
		m_newObjectItem = add(tmpAction);
		m_newObjectItem.setIcon(null);
		assignMnemonic(m_newObjectItem, "FILE_NEW");

		m_openAction = new OpenAction("Open.png", "Open.png", true);
		m_fileOpenItem = add(m_openAction);
		m_fileOpenItem.setIcon(null);
		m_fileOpenItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
		// Needs the Workspace main frame to exist already when this menu is constructed.
		m_fileOpenItem.addMouseListener(Workspace.getInstance().getMainFrame().getMouseOverActionHandler());
		addSeparator();

		tmpAction = new W3DFileRunScriptAction(m_parentWindow, "Run script", null, null, "Run Python script");
		m_runScriptItem = this.add(new JMenuItem(tmpAction));

		if (System.getProperty("mrj.version") == null) // not on Mac OS
		{

			addSeparator();

			jmi = add(new ExitAction("APP_EXIT", "APP_EXIT_TOOLTIP", 'Q'));
			jmi.setIcon(null);

			Util.assignMnemonic(jmi, "APP_EXIT");
		}

	}

	/**
	 * Assign mnemonic.
	 *
	 * @param tmpItem
	 *            the tmp item
	 * @param labelKey
	 *            the label key
	 */
	private void assignMnemonic(JMenuItem tmpItem, String labelKey) {

		// Items whose label key has no mnemonic character are left without one.
		Character mne = ResourceManager.getMnemonicChar(labelKey);
		if (mne != null) {
			tmpItem.setMnemonic(mne.charValue());
		}
	}
}
