/*
 * Menu bar for a Spectra window. Its construction adds no menus; it only logs the start and end of
 * loading. It offers addStandardWindowItems so that callers can put a new-window item into a menu
 * of their own, and it exposes a toolbar created empty with the bar.
 */
package com.welvitix.workspace.spectra.menus;

import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.spectra.Spectra;
import com.welvitix.workspace.spectra.actions.SPECWindowNewWindowAction;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SpectraMenuBar extends JMenuBar {

    private static Logger m_log = LogManager.getLogger(SpectraMenuBar.class);

    /**
     * Created with the bar and handed out by getToolBar; nothing in this class adds buttons to it.
     */
    private JToolBar m_tools = new JToolBar();

    private Spectra m_parentWindow;

    public SpectraMenuBar(Spectra parentWindow) {
        super();
        // Kept so that addStandardWindowItems can build its new-window action for this window.
        m_parentWindow = parentWindow;
        loadMenuItems();
    }

    private void loadMenuItems() {
        m_log.trace("loadMenuItems() --> Start");
        m_log.trace("loadMenuItems() --> End");
    }

    public void addStandardWindowItems(JMenu tmpMenu) {
        JMenuItem tmpMenuItem;
        CACheAction tmpAction;
        tmpAction = new SPECWindowNewWindowAction(m_parentWindow, "WINDOW_NEW, INACTIVE",
                "WINDOW_NEW, INACTIVE_TOOLTIP");        
        // Inserting at index 0 puts the new-window item at the top of the given menu, above
        // anything it already holds; unlike the Window menu, no mnemonic is assigned here.
        tmpMenuItem = tmpMenu.insert(tmpAction,0);
        tmpMenuItem.setIcon(null);
    }

    public JToolBar getToolBar() {
        return m_tools;
    }
}
