/*
 * Builds the workbook View menu with a check box bound to the show-selection-only action and a
 * plain item for the sequence action. The check box state is not taken from the action; the menu
 * listener copies the workbook window's show-selection-only flag into it each time the menu opens.
 */
package com.welvitix.workspace.workbook.menus;

import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.menus.WorkspaceMenu;
import com.welvitix.workspace.workbook.WorkbookWindow;
import com.welvitix.workspace.workbook.actions.WBViewSequenceAction;
import com.welvitix.workspace.workbook.actions.WBViewShowSelectionOnlyAction;

import java.util.HashMap;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * View menu for workbook
 *
 */
public class WBViewMenu extends WorkspaceMenu {

	private static Logger m_log = LogManager.getLogger(WBViewMenu.class);
	private WorkspaceMainFrame m_parentWindow;
	private WorkbookWindow m_workbookWindow;
	/**
	 * Kept as a field so the menu listener can update its checked state.
	 */
	private JCheckBoxMenuItem m_hideUnselected;

	/**
	 * Default constructor
	 *
	 * @param parentWindow main frame
	 * @param workbookWindow workbook window the menu acts on
	 * @param labelKey property key for menu name
	 * @param tools tool map
	 */
	public WBViewMenu(WorkspaceMainFrame parentWindow, WorkbookWindow workbookWindow, String labelKey, HashMap tools) {
		super(parentWindow, ResourceManager.getResource(labelKey));
		m_parentWindow = parentWindow;
		m_workbookWindow = workbookWindow;
		loadChildren(tools);
		assignMnemonic(this, labelKey);
		addMenuListener(new MenuListener(){
			public void menuCanceled(MenuEvent e) {}
			public void menuDeselected(MenuEvent e) {}
			public void menuSelected(MenuEvent e) {
				// Syncing on open keeps the check mark in step with the window even when the flag
				// was changed without using this item.
				m_hideUnselected.setSelected(m_workbookWindow.getShowSelectionOnly());
			}
		});
		addMouseOverActionHandlers();
	}

	/**
	 * Populate the menu with its items
	 */
	private void loadChildren(HashMap tools) {
		m_log.trace("loadChildren() --> Start");

		CACheAction tmpAction =
						new WBViewShowSelectionOnlyAction(
								m_workbookWindow,
								"VIEW_SELECTION_ONLY",
								"VIEW_SELECTION_ONLY_TOOLTIP");
		// Built as a JCheckBoxMenuItem instead of through add(Action) so the item shows a check
		// mark.
		m_hideUnselected = new JCheckBoxMenuItem(tmpAction);
		JMenuItem tmpMenuItem = add(m_hideUnselected);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "VIEW_SELECTION_ONLY");
		addSeparator();

		// Added through add(Action), so this is a plain item with no checked state.
		tmpAction = new WBViewSequenceAction(m_workbookWindow, "VIEW_SEQUENCE", "VIEW_SEQUENCE_TOOLTIP");
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "VIEW_SEQUENCE");
		m_log.trace("loadChildren() --> End");
	}

	private void assignMnemonic(JMenuItem tmpItem, String labelKey) {
		Character mne = ResourceManager.getMnemonicChar(labelKey);
		if (mne != null) {
			tmpItem.setMnemonic(mne.charValue());
		}
	}

	/**
	 * Memory management
	 */
	public void destroy() {
		// Clears the frame and check box references; the menu listener added in the constructor
		// stays registered.
		m_parentWindow = null;
		m_hideUnselected = null;
	}

}
