/*
 * Builds the File menu of the 3D map view with these items in order: new 3D map, new chemical
 * spreadsheet, open, a recent-files submenu, close, save, save as, tab-delimited export, print,
 * print preview, print setup, and sometimes exit. Most actions target the Map3DView passed in. New
 * 3D map, open, save and print are also stored in the caller's tools map by label key. The open
 * and save items are kept in fields so that the CACheFileMenuListener built after loading can
 * receive them. The constructor then gives action-backed top-level items the main frame's
 * mouse-over handler.
 */
package com.welvitix.workspace.map3d.menus;

import com.jidesoft.swing.JideMenu;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.MRUItems;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.actions.ExitAction;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLFileNewAction;
import com.welvitix.workspace.common.CACheFileMenuListener;
import com.welvitix.workspace.map3d.Map3DView;
import com.welvitix.workspace.map3d.actions.M3DFileCloseAction;
import com.welvitix.workspace.map3d.actions.M3DFileExportTabDelimitedMapAction;
import com.welvitix.workspace.map3d.actions.M3DFileNewAction;
import com.welvitix.workspace.map3d.actions.M3DFileOpenAction;
import com.welvitix.workspace.map3d.actions.M3DFilePrintAction;
import com.welvitix.workspace.map3d.actions.M3DFilePrintPreviewAction;
import com.welvitix.workspace.map3d.actions.M3DFilePrintSetupAction;
import com.welvitix.workspace.map3d.actions.M3DFileSaveAction;
import com.welvitix.workspace.map3d.actions.M3DFileSaveAsAction;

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

public class M3DFileMenu extends JideMenu
{
    private static Logger m_log = LogManager.getLogger(M3DFileMenu.class);

    private Map3DView m_parentWindow;
    private M3DFileMenu m_instance;
    private JMenuItem m_fileOpenItem;
    private JMenuItem m_fileSaveItem;

    /**
     * Loading must come before the file menu listener is created, because m_fileOpenItem and
     * m_fileSaveItem stay null until loadChildren has added those items.
     */
    public M3DFileMenu(Map3DView parentWindow, String labelKey, HashMap tools)
    {
        super(ResourceManager.getResource(labelKey));
        m_parentWindow = parentWindow;
        m_instance = this;

        loadChildren(tools);
        addMenuListener(new CACheFileMenuListener(Workspace.getInstance().getMainFrame(),
                m_fileOpenItem, null, m_fileSaveItem, null));
        Util.assignMnemonic(this, labelKey);
        // Only top-level items are visited. getItem returns null for separators, which then fail
        // the instanceof test. The recent-files submenu has no action, so it is skipped too.
        for (int i = 0; i < this.getItemCount(); i++)
        {
            JMenuItem item = this.getItem(i);
            if (item instanceof JMenuItem && item.getAction() != null)
            {
                item.getAction();
                item.addMouseListener(Workspace.getInstance().getMainFrame()
                        .getMouseOverActionHandler());
            }
        }
    }

    /**
     * The order of the add calls is the order shown on screen. Only four keys go into tools:
     * FILE_NEW_3D, FILE_OPEN, FILE_SAVE and FILE_PRINT.
     */
    private void loadChildren(HashMap tools)
    {
        m_log.trace("loadChildren() --> Start");

        CACheAction tmpAction = new M3DFileNewAction(m_parentWindow, "FILE_NEW_3D", "New.png",
                null, "FILE_NEW_TOOLTIP", 'N');
        JMenuItem tmpMenuItem = add(tmpAction);
        tmpMenuItem.setIcon(null);
        Util.assignMnemonic(tmpMenuItem, "FILE_NEW_3D");
        tools.put("FILE_NEW_3D", tmpAction);

        // The spreadsheet action is built without the view and is not put into tools. Unlike the
        // other items, it gets an explicit accelerator.
        tmpAction = new PLFileNewAction("FILE_NEW_CHEMSS", "New.png", "New.png",
                "FILE_NEW_CHEMSS_TOOLTIP", 'M');
        tmpMenuItem = add(tmpAction);
        tmpMenuItem.setIcon(null);
        // getMenuShortcutKeyMask returns the platform's menu modifier, Ctrl on most systems and
        // Command on macOS, so the shortcut is that modifier plus M.
        tmpMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        tmpMenuItem.addMouseListener(Workspace.getInstance().getMainFrame()
                .getMouseOverActionHandler());

        addSeparator();

        tmpAction = new M3DFileOpenAction(m_parentWindow, "FILE_OPEN", "Open.png", null,
                "FILE_OPEN_TOOLTIP", 'O');
        m_fileOpenItem = add(tmpAction);
        m_fileOpenItem.setIcon(null);
        Util.assignMnemonic(m_fileOpenItem, "FILE_OPEN");
        tools.put("FILE_OPEN", tmpAction);

        // The submenu is built empty and filled from MRUItems each time it opens.
        JMenu mruItems = new JMenu(ResourceManager.getResource("MRU_FILES"));
        this.add(mruItems);

        // add menuListener
        mruItems.addMenuListener(new MenuListener()
        {
            @Override
            public void menuSelected(MenuEvent e)
            {
                // Entries are read when the submenu is selected rather than at construction, so
                // files opened after the menu was built still appear.
                MRUItems.addMenuItems(mruItems);
            }

            @Override
            public void menuDeselected(MenuEvent e)
            {
                // Clearing on close, and again on cancel, means the next open starts from an empty
                // submenu, so entries are not added a second time.
                MRUItems.clearMenuItems(mruItems);
            }

            @Override
            public void menuCanceled(MenuEvent e)
            {
                MRUItems.clearMenuItems(mruItems);
            }
        });
        addSeparator();
        // The close action takes no icon names and is not stored in tools.
        tmpAction = new M3DFileCloseAction(m_parentWindow, "FILE_CLOSE",
                "FILE_CLOSE_TOOLTIP", 'W');
        tmpMenuItem = add(tmpAction);
        tmpMenuItem.setIcon(null);
        Util.assignMnemonic(tmpMenuItem, "FILE_CLOSE");

        addSeparator();

        tmpAction = new M3DFileSaveAction(m_parentWindow, "FILE_SAVE", "Save.png", null,
                "FILE_SAVE_TOOLTIP", 'S');
        // Kept in a field so that the file menu listener created in the constructor receives the
        // save item.
        m_fileSaveItem = add(tmpAction);
        m_fileSaveItem.setIcon(null);
        Util.assignMnemonic(m_fileSaveItem, "FILE_SAVE");
        tools.put("FILE_SAVE", tmpAction);

        tmpAction = new M3DFileSaveAsAction(m_parentWindow, "FILE_SAVE_AS",
                "FILE_SAVE_AS_TOOLTIP");
        tmpMenuItem = add(tmpAction);
        tmpMenuItem.setIcon(null);
        Util.assignMnemonic(tmpMenuItem, "FILE_SAVE_AS");

        addSeparator();

        // The export action is built with only a label and tooltip key and is not stored in tools.
        tmpAction = new M3DFileExportTabDelimitedMapAction(m_parentWindow,
                "FILE_EXPORT_TAB_DELIMITED", "FILE_EXPORT_TAB_DELIMITED_TOOLTIP");
        tmpMenuItem = add(tmpAction);
        tmpMenuItem.setIcon(null);
        Util.assignMnemonic(tmpMenuItem, "FILE_EXPORT_TAB_DELIMITED");

        addSeparator();

        tmpAction = new M3DFilePrintAction(m_parentWindow, "FILE_PRINT", "Print.png", null,
                "FILE_PRINT_TOOLTIP", 'P');
        tmpMenuItem = add(tmpAction);
        tmpMenuItem.setIcon(null);
        Util.assignMnemonic(tmpMenuItem, "FILE_PRINT");
        tools.put("FILE_PRINT", tmpAction);

        tmpAction = new M3DFilePrintPreviewAction(m_parentWindow, "FILE_PRINT_PREVIEW",
                "FILE_PRINT_PREVIEW_TOOLTIP");
        tmpMenuItem = add(tmpAction);
        tmpMenuItem.setIcon(null);
        Util.assignMnemonic(tmpMenuItem, "FILE_PRINT_PREVIEW");

        tmpAction = new M3DFilePrintSetupAction(m_parentWindow, "FILE_PRINT_SETUP",
                "FILE_PRINT_SETUP_TOOLTIP");
        tmpMenuItem = add(tmpAction);
        tmpMenuItem.setIcon(null);
        Util.assignMnemonic(tmpMenuItem, "FILE_PRINT_SETUP");

        // When the mrj.version system property is unset, a separator and an exit item close the
        // menu. When it is set, the menu ends with print setup.
        if (System.getProperty("mrj.version") == null)
        {
            addSeparator();
            JMenuItem jmi = add(new ExitAction("APP_EXIT", "APP_EXIT_TOOLTIP", 'Q'));
            jmi.setIcon(null);
            Util.assignMnemonic(jmi, "APP_EXIT");
        }
        m_log.trace("loadChildren() --> End");
    }
}
