package com.welvitix.workspace.chemicalspreadsheet.project.menus;

import com.welvitix.ResourceManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.menus.WorkspaceMenu;

import java.util.HashMap;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class NoteViewMenu is responsible for drawing the view menu and child menus
 */
public class NoteViewMenu extends WorkspaceMenu {

	private static Logger m_log = LogManager.getLogger(NoteViewMenu.class);

	private WorkspaceMainFrame m_parentWindow = null;

	private JCheckBoxMenuItem m_viewToolbar = null;

	/**
	 * Instantiates a new note view menu.
	 *
	 * @param parentWindow
	 *            the parent window
	 * @param labelKey
	 *            the label key
	 * @param tools
	 *            the tools
	 */
	public NoteViewMenu(WorkspaceMainFrame parentWindow, String labelKey, HashMap tools) {
		// The label is the resolved resource text, while the raw key is kept for the mnemonic
		// lookup.
		super(parentWindow, ResourceManager.getResource(labelKey));
		m_parentWindow = parentWindow;
		loadChildren(tools);
		assignMnemonic(this, labelKey);

		addMenuListener(new MenuListener() {
			public void menuCanceled(MenuEvent e) {
			}

			public void menuDeselected(MenuEvent e) {
			}

			public void menuSelected(MenuEvent e) {

			}
		});

	}

	/**
	 * Sets the menus enabled.
	 *
	 * @param bEnabled
	 *            the new menus enabled
	 */
	private void setMenusEnabled(boolean bEnabled) {
	}

	/**
	 * Sets the check box to the project window's current toolbar visibility. m_viewToolbar must
	 * have been created before this is called.
	 */
	private void checkViewToolbar(ProjectWindow parent) {
		m_viewToolbar.setSelected(parent.getToolbarVisible());
	}

	/**
	 * Load children.
	 *
	 * @param tools
	 *            the tools
	 */
	private void loadChildren(HashMap tools) {
		m_log.trace("loadChildren() --> Start");
	}


	/**
	 * Leaves the mnemonic unchanged when the resources define none for this key.
	 */
	private void assignMnemonic(JMenuItem tmpItem, String labelKey) {
		Character mne = ResourceManager.getMnemonicChar(labelKey);
		if (mne != null) {
			tmpItem.setMnemonic(mne.charValue());
		}
	}

}
