/*
 * Builds the File menu for the spreadsheet workspace. In order, it holds two New items, a
 * separator, an Open item, and a recent-files submenu. Both New items drop their icons, take the
 * platform's menu shortcut modifier (N and M), and report mouse-over through the main frame's
 * handler. The Open action is also added to the toolbar passed in by the caller. The recent-files
 * submenu is filled each time it opens and emptied when it closes or is cancelled.
 */
package com.welvitix.workspace.chemicalspreadsheet.menus;

import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.MRUItems;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.actions.NewAction;
import com.welvitix.workspace.chemicalspreadsheet.actions.OpenAction;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLFileNewAction;
import com.welvitix.workspace.menus.WorkspaceMenu;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Application File | menu
 */
public class PLFileMenu extends WorkspaceMenu {
	private static Logger m_log = LogManager.getLogger(PLFileMenu.class);

	public PLFileMenu(String labelKey, JToolBar toolBar) {
		super(Workspace.getInstance().getMainFrame(),
				ResourceManager.getResource(labelKey));

		// The toolbar has to be passed on here because the Open action is put on it as well as in
		// this menu.
		loadChildren(toolBar);
	}

	private void loadChildren(JToolBar tools) {
		
		JMenuItem newItem;
		CACheAction tmpAction = new NewAction("FILE_NEW_3D", "New.png",
				"New.png", "FILE_NEW_TOOLTIP");
		newItem = add(tmpAction);
		newItem.setIcon(null);
		// getMenuShortcutKeyMask gives the platform's usual modifier, so this shortcut is Ctrl+N
		// on most systems and Cmd+N on macOS.
		newItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		newItem.addMouseListener(Workspace.getInstance().getMainFrame()
				.getMouseOverActionHandler());
		
		tmpAction = new PLFileNewAction("FILE_NEW_CHEMSS", "New.png", "New.png",
				"FILE_NEW_CHEMSS_TOOLTIP",'M');
		newItem = add(tmpAction);
		newItem.setIcon(null);
		newItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		newItem.addMouseListener(Workspace.getInstance().getMainFrame()
				.getMouseOverActionHandler());

		addSeparator();
		
		
		tmpAction = new OpenAction("FILE_OPEN", "Open.png", "Open.png",
				"FILE_OPEN_TOOLTIP");
		add(tmpAction);
		tools.add(tmpAction);

		// --------- MRU Menu --------------------------------------------
		final JMenu mruItems = new JMenu(ResourceManager.getResource("MRU_FILES"));
		this.add(mruItems);

		mruItems.addMenuListener(new MenuListener() {

			@Override
			public void menuSelected(MenuEvent e) {
				// The recent-file entries are rebuilt on every open, so the list always reflects
				// the current recent-files state.
				MRUItems.addMenuItems(mruItems);
				PLFileMenu.m_log.debug("menu selected");

			}

			@Override
			public void menuDeselected(MenuEvent e) {
				// The entries are removed on both close paths, so the next open does not add a
				// second copy of them.
				MRUItems.clearMenuItems(mruItems);

			}

			@Override
			public void menuCanceled(MenuEvent e) {
				MRUItems.clearMenuItems(mruItems);
			}
		});

	}

}
