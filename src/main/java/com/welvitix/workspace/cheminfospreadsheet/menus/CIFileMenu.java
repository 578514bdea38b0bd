/*
 * Builds the File menu of the spreadsheet workspace. The constructor adds the fixed items through
 * loadChildren, stores some of their actions in the shared tools map, and then appends Exit, which
 * stays at the bottom. Each time the menu opens, its listener rebuilds the recent-projects and
 * recent-files submenus. The recent-files submenu is inserted right after Open, and the listener
 * then passes the item references to a CACheFileMenuListener, which enables or disables them.
 * Viewer mode leaves out project close, New and Save, and the JP edition leaves out the project
 * items.
 */
package com.welvitix.workspace.cheminfospreadsheet.menus;

import com.welvitix.Edition;
import com.welvitix.Explorers.ui.ProjectMRUList;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.actions.CACheAction;
import com.welvitix.install.WELVITIXLicense;
import com.welvitix.workspace.MRUItems;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.ExitAction;
import com.welvitix.workspace.actions.NewObjectAction;
import com.welvitix.workspace.actions.OpenAction;
import com.welvitix.workspace.cheminfospreadsheet.actions.CIFileSaveAction;
import com.welvitix.workspace.common.CACheFileMenuListener;
import com.welvitix.workspace.menus.WorkspaceMenu;
import com.welvitix.workspace.window3d.actions.W3DFileCloseAction;
import com.welvitix.workspace.workbook.actions.WSFileProjectCloseAction;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class CIFileMenu extends WorkspaceMenu {
	/**
	 * The submenus are kept in fields so that the one from the previous opening can be removed
	 * before its replacement is inserted; without this, the entries would pile up each time.
	 */
	private JMenu m_fileMRUProjects;
	private JMenu m_fileMRUItems;
	private JMenuItem m_closeProjectItem;
	private JMenuItem m_fileOpenItem;
	private JMenuItem m_newObjectItem;
	private JMenuItem m_fileSaveItem;

	public CIFileMenu(WorkspaceMainFrame parentWindow, String labelKey, HashMap<String, CACheAction> tools) {
		super(parentWindow, ResourceManager.getResource(labelKey));

		m_parentWindow = parentWindow;
		loadChildren(tools);

		addMenuListener(new MenuListener() {

			public void menuSelected(MenuEvent e) {
				if (!isViewerMode() && (WELVITIXPreferences.getEdition() != Edition.JP)) {
					if (m_fileMRUProjects != null) {
						remove(m_fileMRUProjects);
					}
					m_fileMRUProjects = new JMenu(ResourceManager.getResource("MRU_PROJECTS"));
					ProjectMRUList.addMenuItems(m_parentWindow, m_fileMRUProjects);

					// The recent-projects submenu always goes to the top of the menu.
					insert(m_fileMRUProjects, 0);
				}

				if (m_fileMRUItems != null) {
					remove(m_fileMRUItems);
				}

				m_fileMRUItems = new JMenu(ResourceManager.getResource("MRU_FILES"));
				MRUItems.addMenuItems(m_fileMRUItems);

				// Outside viewer mode and JP, after the projects submenu is inserted, Open is at
				// index 5 (after it come project close, separator, New and separator), so the
				// files submenu goes to 6.
				int mruItemsLocation = getFileOpenLocation() + 1;

				insert(m_fileMRUItems, mruItemsLocation);

				if (m_newObjectItem != null) {
					// m_newObjectItem stays null when the menu was built in viewer mode, hence the
					// check.
					m_newObjectItem.setEnabled(!WELVITIXLicense.isDemoMode() && !isViewerMode());
				}

				// let the shared file menu listener enable/disable the file items
				CACheFileMenuListener cacheFileMenuListener = new CACheFileMenuListener(m_parentWindow, m_fileOpenItem,
						m_fileMRUItems, m_fileSaveItem, m_closeProjectItem);
				cacheFileMenuListener.menuSelected(e);
			}
			
			public void menuDeselected(MenuEvent e) {
			}
			
			public void menuCanceled(MenuEvent e) {
			}
		});

		// Appended after everything loadChildren adds; the submenus are inserted at lower indices,
		// so Exit remains the last item.
		JMenuItem exitMenuItem = add(new ExitAction("APP_EXIT", "APP_EXIT_TOOLTIP", 'Q'));
		exitMenuItem.setIcon(null);
		Util.assignMnemonic(exitMenuItem, "APP_EXIT");
	}

	private void loadChildren(HashMap<String, CACheAction> tools) {
		CACheAction tmpAction;

		if (!isViewerMode()) {
			if (WELVITIXPreferences.getEdition() != Edition.JP) {
				tmpAction = new WSFileProjectCloseAction(m_parentWindow, "FILE_CLOSE_PROJECT",
						"FILE_CLOSE_PROJECT_TOOLTIP");
				m_closeProjectItem = add(tmpAction);
				m_closeProjectItem.setIcon(null);
				assignMnemonic(m_closeProjectItem, "FILE_CLOSE_PROJECT");

				addSeparator();
			}

			tmpAction = new NewObjectAction("FILE_NEW", null, null, "FILE_NEW_TOOLTIP");
			m_newObjectItem = add(tmpAction);
			m_newObjectItem.setIcon(null);
			assignMnemonic(m_newObjectItem, "FILE_NEW");
			addSeparator();
		}

		tmpAction = new OpenAction("Open.png", null, true);
		m_fileOpenItem = add(tmpAction);
		m_fileOpenItem.setIcon(null);
		m_fileOpenItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
		// Other code can look up the Open action in the shared map under "FILE_OPEN".
		tools.put("FILE_OPEN", tmpAction);

		tmpAction = new W3DFileCloseAction(m_parentWindow, "FILE_CLOSE", "FILE_CLOSE_TOOLTIP", 'W');
		JMenuItem tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "FILE_CLOSE");

		addSeparator();

		if (!isViewerMode()) {
			tmpAction = new CIFileSaveAction(m_parentWindow, "CIFILESAVE", "Save.png", null, "CIFILESAVE_TOOLTIP",
					'S');
			m_fileSaveItem = add(tmpAction);
			m_fileSaveItem.setIcon(null);
			// Both the mnemonic and the tools map use the "WBFILESAVE" key, not the action's
			// "CIFILESAVE" label key.
			assignMnemonic(m_fileSaveItem, "WBFILESAVE");

			tools.put("WBFILESAVE", tmpAction);
		}
	}

	/**
	 * When the resources give no mnemonic for the key, the item is left without one.
	 */
	private void assignMnemonic(JMenuItem tmpItem, String labelKey) {
		Character mnemonic = ResourceManager.getMnemonicChar(labelKey);
		if (mnemonic != null)
			tmpItem.setMnemonic(mnemonic.charValue());

	}

	/**
	 * Scans the current menu components for the Open item and returns its index; 5 is returned
	 * only when Open is not among them.
	 */
	private int getFileOpenLocation() {
		int location = 5;

		Component[] items = getMenuComponents();

		for (int i = 0; i < items.length; i++) {
			if (items[i] == m_fileOpenItem) {
				location = i;
			}
		}

		return location;
	}
}
