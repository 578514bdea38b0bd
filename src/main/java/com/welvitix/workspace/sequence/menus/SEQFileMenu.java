/*
 * Builds the File menu of a sequence window. loadChildren creates each action bound to the parent
 * window, adds it as an item with its icon removed, and gives it a mnemonic from the resource
 * bundle. For some keys it also records the action in the caller's tools map so the menu bar can
 * reuse it. The constructor then registers a file-menu listener that needs the Open and Save items
 * stored in fields, and attaches the main frame's mouse-over handler to each item that carries an
 * action.
 */
package com.welvitix.workspace.sequence.menus;

import com.jidesoft.swing.JideMenu;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.MRUItems;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.actions.ExitAction;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLFileNewAction;
import com.welvitix.workspace.common.CACheFileMenuListener;
import com.welvitix.workspace.sequence.SequenceWindow;
import com.welvitix.workspace.sequence.actions.SEQFileCloseAction;
import com.welvitix.workspace.sequence.actions.SEQFileNewAction;
import com.welvitix.workspace.sequence.actions.SEQFileOpenAction;
import com.welvitix.workspace.sequence.actions.SEQFilePrintAction;
import com.welvitix.workspace.sequence.actions.SEQFilePrintPreviewAction;
import com.welvitix.workspace.sequence.actions.SEQFilePrintSetupAction;
import com.welvitix.workspace.sequence.actions.SEQFileSaveAction;
import com.welvitix.workspace.sequence.actions.SEQFileSaveAsAction;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <code>SEQFileMenu</code>
 * 
 */
public class SEQFileMenu extends JideMenu {
    private static Logger m_log = LogManager.getLogger(SEQFileMenu.class);

    /**
     * Must be assigned before loadChildren runs, which passes it to the constructor of each
     * sequence action.
     */
    private SequenceWindow m_parentWindow;

    /**
     * Kept in fields so the listener registered in the constructor can be given the Open and Save
     * items after the menu is built.
     */
    private JMenuItem m_fileOpenItem;
    private JMenuItem m_fileSaveItem;

    //
    // Constructor
    //
    public SEQFileMenu(
            SequenceWindow parentWindow,
            String labelKey,
            HashMap tools) {
        super(ResourceManager.getResource(labelKey));
        m_parentWindow = parentWindow;

        //
        // init the menu
        loadChildren(tools);
        assignMnemonic(this, labelKey);
       
        // Registered only after loadChildren, because m_fileOpenItem and m_fileSaveItem are
        // assigned there; any earlier and both would still be null when handed to the listener.
        this.addMenuListener(new CACheFileMenuListener(Workspace.getInstance().getMainFrame(),m_fileOpenItem,null,m_fileSaveItem,null));
        
        // getItem returns null at separator positions and instanceof is false for null, so
        // separators are skipped; the recent-files submenu has no action and gets no handler here
        // either.
        for (int i = 0; i < getItemCount(); i++) {
        	JMenuItem item = getItem(i);
			if (item instanceof JMenuItem) {
				if (item.getAction() != null) {
					Action action = item.getAction();
					item.addMouseListener(
							Workspace.getInstance().getMainFrame().getMouseOverActionHandler());
				}
			}
		}
    }

    //
    // loadChildren
    //
    private void loadChildren(HashMap tools) {
        m_log.trace("loadChildren() --> Start");
        CACheAction tmpAction;
        JMenuItem tmpMenuItem;
        // new
        tmpAction =
                new SEQFileNewAction(m_parentWindow,
                        "FILE_NEW_3D",
                        "New.png",
                        null,
                        "FILE_NEW_TOOLTIP",
                        'N');
        tmpMenuItem = add(tmpAction);
        // Clearing the item's icon leaves the action itself unchanged, so anything else built from
        // the same action still has its icon.
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem, "FILE_NEW_3D");
        // Stored under its resource key; SequenceMenuBar looks actions up by these keys when it
        // fills its toolbar.
        tools.put("FILE_NEW_3D", tmpAction);

        // This item gets a fixed accelerator instead of a resource-bundle mnemonic and is not
        // recorded in the tools map.
        tmpAction = new PLFileNewAction("FILE_NEW_CHEMSS",
        		
				"New.png", "New.png", "FILE_NEW_CHEMSS_TOOLTIP", 'M');
        tmpMenuItem = add(tmpAction);
        tmpMenuItem.setIcon(null);
        // getMenuShortcutKeyMask supplies the platform's menu modifier, so the shortcut is Ctrl+M
        // on most systems and Command+M on macOS.
        tmpMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M,
        		Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        
        tmpMenuItem.addMouseListener(
    			Workspace.getInstance().getMainFrame().getMouseOverActionHandler());
		
        
        // Open
        addSeparator();
        tmpAction =
                new SEQFileOpenAction(m_parentWindow,
                        "FILE_OPEN",
                        "Open.png",
                        null,
                        "FILE_OPEN_TOOLTIP",
                        'O');
        m_fileOpenItem = add(tmpAction);
        m_fileOpenItem.setIcon(null);
        assignMnemonic(m_fileOpenItem, "FILE_OPEN");
        tools.put("FILE_OPEN", tmpAction);

        final JMenu mruItems = new JMenu(ResourceManager.getResource("MRU_FILES"));
        add(mruItems);
        mruItems.addMenuListener(new MenuListener() {
            // Items are rebuilt each time the submenu opens and removed when it closes or is
            // cancelled, so the list always reflects the recent-files state at that moment.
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

        // A null result means no PDB search entry is added to the menu.
        tmpMenuItem = Workspace.getInstance().createPDBMenuItem("Search PDB");
        if (tmpMenuItem != null) {
            add(tmpMenuItem);
        }

        // Close
        tmpAction =
                new SEQFileCloseAction(m_parentWindow,
                        "FILE_CLOSE",
                        "Save.png",
                        null,
                        "FILE_CLOSE_TOOLTIP",
                        'W');
        tmpMenuItem = add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem, "FILE_CLOSE");
        tools.put("FILE_CLOSE", tmpAction);


        // Save
        addSeparator();
        tmpAction = new SEQFileSaveAction(m_parentWindow, "FILE_SAVE", "FILE_SAVE_TOOLTIP", 'S');
        m_fileSaveItem = add(tmpAction);
        m_fileSaveItem.setIcon(null);
        assignMnemonic(m_fileSaveItem, "FILE_SAVE");
       
        
        // Save As
        tmpAction = new SEQFileSaveAsAction(m_parentWindow, "FILE_SAVE_AS", "FILE_SAVE_AS_TOOLTIP");
        tmpMenuItem = add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem, "FILE_SAVE_AS");

        // Print
        addSeparator();
        tmpAction =
                new SEQFilePrintAction(m_parentWindow,
                        "FILE_PRINT",
                        "Print.png",
                        null,
                        "FILE_PRINT_TOOLTIP",
                        'P');
        tmpMenuItem = add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem, "FILE_PRINT");
        tools.put("FILE_PRINT", tmpAction);

        // Print Preview
        tmpAction =
                new SEQFilePrintPreviewAction(m_parentWindow,
                        "FILE_PRINT_PREVIEW",
                        "FILE_PRINT_PREVIEW_TOOLTIP");
        tmpMenuItem = add(tmpAction);
        tmpMenuItem.setIcon(null);
        // Starts disabled; nothing in this class enables it again.
        tmpMenuItem.setEnabled(false);
        assignMnemonic(tmpMenuItem, "FILE_PRINT_PREVIEW");

        // Print Setup
        tmpAction = new SEQFilePrintSetupAction(m_parentWindow, "FILE_PRINT_SETUP", "FILE_PRINT_SETUP_TOOLTIP");
        tmpMenuItem = add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem, "FILE_PRINT_SETUP");

        // When the property is set, neither the separator nor the Exit item is added, so Print
        // Setup becomes the last entry.
        if (System.getProperty("mrj.version") == null) { // Mac adds Exit to the application menu
            addSeparator();

            JMenuItem jmi = add(new ExitAction("APP_EXIT", "APP_EXIT_TOOLTIP", 'Q'));
            jmi.setIcon(null);

        
            Util.assignMnemonic(jmi, "APP_EXIT");
        }

        m_log.trace("loadChildren() --> End");
    }

    /**
     * Assigns a mnemonic.
     * 
     * @param tmpItem
     * @param labelKey
     */
    private void assignMnemonic(JMenuItem tmpItem, String labelKey) {
        // A null result means no mnemonic is defined for the key, and the item is then left
        // without one.
        Character mne = ResourceManager.getMnemonicChar(labelKey);
        if (mne != null) {
            tmpItem.setMnemonic(mne.charValue());
        }
    }
}
