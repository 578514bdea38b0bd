/*
 * Builds the Window menu of the 3D conformation window: items that open a new graph window, a new
 * conformation window and a new sample properties window, followed by the inherited standard
 * window menu actions. Each item wraps an action bound to the parent frame, has its icon cleared,
 * and gets a mnemonic from the resource file under its label key.
 */
package com.welvitix.workspace.conformation3d.menus;

import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.NewGraphWindowAction;
import com.welvitix.workspace.actions.NewSamplePropertiesWindowAction;
import com.welvitix.workspace.conformation3d.actions.C3DWindowNewConformationWindowAction;
import com.welvitix.workspace.menus.CACheWindowMenu;

import javax.swing.JMenuItem;
import javax.swing.JToolBar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class C3DWindowMenu.
 */
public class C3DWindowMenu extends CACheWindowMenu {

	private static Logger m_log = LogManager.getLogger(C3DWindowMenu.class);

	/**
	 * Frame passed to each window-opening action.
	 */
	private WorkspaceMainFrame m_parentWindow;

	public C3DWindowMenu(WorkspaceMainFrame parentWindow, String labelKey, JToolBar tools) {
		super(ResourceManager.getResource(labelKey));
		m_parentWindow = parentWindow;
		
		loadChildren(tools);
		this.assignMnemonic(this, labelKey);

		// Runs after loadChildren, so the standard actions appear below the three window-opening
		// items.
		this.addStandardWindowMenuActions();

		this.addMouseOverActionHandlers();
	}

	private void loadChildren(JToolBar tools) {
		m_log.trace("loadChildren() --> Start");

		CACheAction tmpAction;
		JMenuItem tmpMenuItem;

		// NEW GRAPH WINDOW
		tmpAction = new NewGraphWindowAction(m_parentWindow, "WINDOW_NEW_GRAPH", "WINDOW_NEW_GRAPH_TOOLTIP");
		tmpMenuItem = this.add(tmpAction);
		tmpMenuItem.setIcon(null); // override icon
		this.assignMnemonic(tmpMenuItem, "WINDOW_NEW_GRAPH");

		// NEW CONFORMATION WINDOW
		tmpAction = new C3DWindowNewConformationWindowAction(m_parentWindow, "WINDOW_NEW_CONF", "WINDOW_NEW_CONF_TOOLTIP");
		tmpMenuItem = this.add(tmpAction);
		tmpMenuItem.setIcon(null); // override icon
		this.assignMnemonic(tmpMenuItem, "WINDOW_NEW_CONF");

		// NEW SAMPLE PROPERTIES WINDOW
		tmpAction = new NewSamplePropertiesWindowAction(m_parentWindow, "WINDOW_NEWSAMPLEPROPERTIES", "WINDOW_NEWSAMPLEPROPERTIES_TOOLTIP");
		tmpMenuItem = this.add(tmpAction);
		tmpMenuItem.setIcon(null); // override icon
		this.assignMnemonic(tmpMenuItem, "WINDOW_NEWSAMPLEPROPERTIES");

		m_log.trace("loadChildren() --> End");
	}

	/**
	 * Assigns a mnemonic to a given JMenuItem.
	 * 
	 * @param tmpItem - the JMenuItem
	 * @param labelKey - the key to access the label / mnemonic key in the resource file
	 */
	private void assignMnemonic(JMenuItem tmpItem, String labelKey) {
		// A null lookup means no mnemonic is defined for the key, and the item is left without
		// one.
		Character mne = ResourceManager.getMnemonicChar(labelKey);
		if (mne != null) {
			tmpItem.setMnemonic(mne.charValue());
		}
	}

}
