/*
 * Builds the sequence window's menu bar and a companion toolbar. loadMenuItems creates the File,
 * Edit, View and Options menus, which store reusable actions in the shared m_toolMap under their
 * resource keys. createToolBar then reads those actions back by key. The toolbar is not placed on
 * the menu bar; getToolBar hands it to the caller.
 */
package com.welvitix.workspace.sequence.menus;

import com.welvitix.Util;
import com.welvitix.workspace.menus.CACheHelpMenu;
import com.welvitix.workspace.sequence.SequenceWindow;

import java.util.HashMap;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>
 * SequenceMenuBar.java
 * </p>
 * 
 * 
 */
public class SequenceMenuBar extends JMenuBar {
    private static Logger m_log = LogManager.getLogger(SequenceMenuBar.class);

    private JToolBar m_tools = new JToolBar();
    private SequenceWindow m_parentWindow;
    /**
     * Raw map from resource key to action, filled by the menu constructors; it must be populated
     * before createToolBar reads it.
     */
    private HashMap m_toolMap = new HashMap();
    private SEQOptionsMenu m_optionsMenu;

    //
    // Constructor
    //
    public SequenceMenuBar(SequenceWindow parentWindow) {
        super();
        m_parentWindow = parentWindow;
        loadMenuItems();
        // Must follow loadMenuItems, because until then the map holds no actions.
        createToolBar();
    }

    private void loadMenuItems() {
        m_log.trace("loadMenuItems() --> Start");
        JMenu tmpMenu;

        // File Menu
        tmpMenu = new SEQFileMenu(m_parentWindow, "MENU_FILE", m_toolMap);
        add(tmpMenu);

        // Edit Menu
        tmpMenu = new SEQEditMenu(m_parentWindow, "MENU_EDIT", m_toolMap);
        add(tmpMenu);

        // View Menu
        tmpMenu = new SEQViewMenu(m_parentWindow, "MENU_VIEW", m_toolMap);
        add(tmpMenu);

        // Options Menu
        m_optionsMenu = new SEQOptionsMenu(m_parentWindow, "MENU_OPTIONS", m_toolMap);
        add(m_optionsMenu);

        m_log.trace("loadMenuItems() --> End");
    }

    /**
     * @param tmpMenu
     */
    public void addStandardWindowItems(JMenu tmpMenu) {

    }

    private void createToolBar() {
        // Clears any existing buttons so each call builds the toolbar from scratch.
        m_tools.removeAll();
        Util.addActionToToolBar(m_tools, (Action) m_toolMap.get("FILE_NEW_3D"));
        Util.addActionToToolBar(m_tools, (Action) m_toolMap.get("FILE_OPEN"));
        Util.addActionToToolBar(m_tools, (Action) m_toolMap.get("FILE_SAVE"));
        Util.addSeparator(m_tools);
        Util.addActionToToolBar(m_tools, (Action) m_toolMap.get("EDIT_CUT"));
        Util.addActionToToolBar(m_tools, (Action) m_toolMap.get("EDIT_COPY"));
        Util.addActionToToolBar(m_tools, (Action) m_toolMap.get("EDIT_PASTE"));
        Util.addSeparator(m_tools);
        Util.addActionToToolBar(m_tools, (Action) m_toolMap.get("FILE_PRINT"));
        // The help action comes from a static accessor on CACheHelpMenu, not from the map.
        Util.addActionToToolBar(m_tools, CACheHelpMenu.getHelpTopicsAction());

        m_tools.validate();
    }

    public JToolBar getToolBar() {
        return m_tools;
    }
}
