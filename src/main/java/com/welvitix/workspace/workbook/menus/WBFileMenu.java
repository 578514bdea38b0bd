/*
 * Builds the workbook's File menu from action objects, shows each item as text only, and stores
 * most of the created actions in the caller's tools map under their label keys. The constructor
 * fills the menu first and only then attaches a CACheFileMenuListener holding the Open and Save
 * items, because those two fields are assigned while the items are built. A recent-files submenu
 * is refilled each time it opens and emptied when it closes. destroy() reverses the construction
 * by removing the items and detaching that listener.
 */
package com.welvitix.workspace.workbook.menus;

import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.MRUItems;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.ExitAction;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLFileNewAction;
import com.welvitix.workspace.common.CACheFileMenuListener;
import com.welvitix.workspace.menus.WorkspaceMenu;
import com.welvitix.workspace.window3d.actions.W3DFileSaveAllAction;
import com.welvitix.workspace.workbook.actions.WBFileCloseAction;
import com.welvitix.workspace.workbook.actions.WBFileNewAction;
import com.welvitix.workspace.workbook.actions.WBFileOpenAction;
import com.welvitix.workspace.workbook.actions.WBFilePrintAction;
import com.welvitix.workspace.workbook.actions.WBFilePrintPreviewAction;
import com.welvitix.workspace.workbook.actions.WBFilePrintSetupAction;
import com.welvitix.workspace.workbook.actions.WBFileSaveAction;
import com.welvitix.workspace.workbook.actions.WBFileSaveAsAction;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WBFileMenu extends WorkspaceMenu {

	private static final long serialVersionUID = 1L;
	private static Logger m_log = LogManager.getLogger(WBFileMenu.class);
	/**
	 * Frame passed to the workbook file actions created here; cleared in destroy().
	 */
	private WorkspaceMainFrame m_parentWindow;
	/**
	 * Kept after loadChildren() so they can be handed to the file menu listener; null until
	 * loadChildren() runs.
	 */
	private JMenuItem m_fileOpenItem;
	private JMenuItem m_fileSaveItem;

	private CACheFileMenuListener fileMenuListener;

	/**
	 * Default constructor
	 * 
	 * @param parentWindow main frame
	 * @param labelKey property key for menu name
	 * @param tools map receiving the created actions
	 */
	public WBFileMenu(WorkspaceMainFrame parentWindow, String labelKey, HashMap<String, CACheAction> tools) {
		super(parentWindow, ResourceManager.getResource(labelKey));
		m_parentWindow = parentWindow;
		// Must run before the listener is created below: it assigns m_fileOpenItem and
		// m_fileSaveItem, which would otherwise be passed as null.
		loadChildren(tools);

		//add menu listener to enable only possible options for the file
		fileMenuListener = new CACheFileMenuListener(m_parentWindow, m_fileOpenItem, null, m_fileSaveItem, null);
		addMenuListener(fileMenuListener);

		assignMnemonic(this, labelKey);
		addMouseOverActionHandlers();
	}

	/**
	 * Populate the menu with its items
	 */
	private void loadChildren(HashMap<String, CACheAction> tools) {

		m_log.trace("loadChildren() --> Start");

		// Each add(Action) returns the created item; setIcon(null) removes any icon the item took
		// from the action so the menu shows text only, and the action is stored in tools under the
		// same key as its label.
		CACheAction tmpAction = new WBFileNewAction(m_parentWindow, "FILE_NEW_3D", "New.png", null, "FILE_NEW_TOOLTIP", 'N');
		JMenuItem tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "FILE_NEW_3D");
		tools.put("FILE_NEW_3D", tmpAction);

		// Unlike its neighbours this action is not stored in tools and gets no mnemonic; it is
		// reached through the accelerator set below.
		tmpAction = new PLFileNewAction("FILE_NEW_CHEMSS", "New.png", "New.png", "FILE_NEW_CHEMSS_TOOLTIP", 'M');
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		// Menu shortcut mask plus M, that is Ctrl+M on most platforms and Command+M on macOS.
		tmpMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		// Attaches the main frame's mouse-over handler straight to this item, looked up through
		// the Workspace singleton rather than m_parentWindow.
		tmpMenuItem.addMouseListener(Workspace.getInstance().getMainFrame().getMouseOverActionHandler());
		addSeparator();

		tmpAction = new WBFileOpenAction(m_parentWindow, "FILE_OPEN", "Open.png", null, "FILE_OPEN_TOOLTIP", 'O');
		m_fileOpenItem = add(tmpAction);
		m_fileOpenItem.setIcon(null);
		assignMnemonic(m_fileOpenItem, "FILE_OPEN");
		tools.put("FILE_OPEN", tmpAction);

		// Recent-files submenu starts empty; MRUItems fills it on selection and clears it on
		// deselection or cancel, so its entries are rebuilt from the current list on each opening.
		final JMenu mruItems = new JMenu(ResourceManager.getResource("MRU_FILES"));
		this.add(mruItems);
		mruItems.addMenuListener(new MenuListener() {
			public void menuSelected(MenuEvent e) {
				MRUItems.addMenuItems(mruItems);
			}
			public void menuDeselected(MenuEvent e) {
				MRUItems.clearMenuItems(mruItems);
			}
			public void menuCanceled(MenuEvent e) {
		        MRUItems.clearMenuItems(mruItems);
			}
		});

		// The workspace may return no item, in which case the menu has no PDB entry and only the
		// separator follows Open.
		tmpMenuItem =  Workspace.getInstance().createPDBMenuItem("Search PDB");
		if (tmpMenuItem != null) {
			this.add(tmpMenuItem);
		}
		addSeparator();

		// Close, Print Preview and Print Setup are added to the menu but not stored in tools.
		tmpAction = new WBFileCloseAction(m_parentWindow, "FILE_CLOSE", "FILE_CLOSE_TOOLTIP", 'W');
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "FILE_CLOSE");
		addSeparator();

		tmpAction = new WBFileSaveAction(m_parentWindow, "FILE_SAVE", "Save.png", null, "FILE_SAVE_TOOLTIP", 'S');
		m_fileSaveItem = add(tmpAction);
		m_fileSaveItem.setIcon(null);
		assignMnemonic(m_fileSaveItem, "FILE_SAVE");
		tools.put("FILE_SAVE", tmpAction);

		// Save All comes from the 3D window actions and is given no mnemonic.
		tmpAction = new W3DFileSaveAllAction(m_parentWindow, "FILE_SAVE_ALL", "FILE_SAVE_ALL_TOOLTIP");
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		tools.put("FILE_SAVE_ALL", tmpAction);

		tmpAction = new WBFileSaveAsAction(m_parentWindow, "FILE_SAVE_AS", "FILE_SAVE_AS_TOOLTIP");
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "FILE_SAVE_AS");
		tools.put("FILE_SAVE_AS", tmpAction);
		addSeparator();

		tmpAction = new WBFilePrintAction(m_parentWindow, "FILE_PRINT", "Print.png", null, "FILE_PRINT_TOOLTIP", 'P');
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "FILE_PRINT");
		tools.put("FILE_PRINT", tmpAction);

		tmpAction = new WBFilePrintPreviewAction(m_parentWindow, "FILE_PRINT_PREVIEW", "FILE_PRINT_PREVIEW_TOOLTIP");
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "FILE_PRINT_PREVIEW");

		tmpAction = new WBFilePrintSetupAction(m_parentWindow, "FILE_PRINT_SETUP", "FILE_PRINT_SETUP_TOOLTIP");
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "FILE_PRINT_SETUP");

		// When the mrj.version system property is set, neither the Exit item nor its separator is
		// added here.
		if (System.getProperty("mrj.version") == null) {
			//On non-Mac systems place the exit action on the file menu
			addSeparator();
			JMenuItem jmi = add(new ExitAction("APP_EXIT", "APP_EXIT_TOOLTIP", 'Q'));
			jmi.setIcon(null);
			// Uses the shared Util helper instead of the private assignMnemonic below.
			Util.assignMnemonic(jmi, "APP_EXIT");
		}

		m_log.trace("loadChildren() --> End");
	}

	/**
	 * Looks up the mnemonic character for labelKey; when ResourceManager has none the item is left
	 * without a mnemonic instead of failing.
	 */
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
		// Removes every child item, including the recent-files submenu, then drops the frame
		// reference and detaches the listener added in the constructor so it no longer receives
		// menu events.
		this.removeAll();
		m_parentWindow = null;
		
		removeMenuListener(fileMenuListener);
		fileMenuListener = null;
	}

}
