/*
 * Builds the Window menu of a Spectra window. The constructor adds a new-window item, then the
 * standard window actions that come from CACheWindowMenu, and then mouse-over action handlers.
 * Labels and mnemonics come from ResourceManager keys.
 */
package com.welvitix.workspace.spectra.menus;

import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.menus.CACheWindowMenu;
import com.welvitix.workspace.spectra.Spectra;
import com.welvitix.workspace.spectra.actions.SPECWindowNewWindowAction;

import javax.swing.JMenuItem;
import javax.swing.JToolBar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SPECWindowMenu extends CACheWindowMenu {

    private static Logger m_log = LogManager.getLogger(SPECWindowMenu.class);

    private Spectra m_parentWindow;

    public SPECWindowMenu(Spectra parentWindow, String labelKey,
            JToolBar tools) {
        super (ResourceManager.getResource(labelKey));
        // Stored before loadChildren runs, because the new-window action is built with this
        // window.
        m_parentWindow = parentWindow;
        // Runs before addStandardWindowMenuActions, so the new-window item is added ahead of the
        // inherited standard actions.
        loadChildren(tools);
        assignMnemonic(this, labelKey);
        addStandardWindowMenuActions();
        addMouseOverActionHandlers();
    }

    private void loadChildren(JToolBar tools) {
        m_log.trace("loadChildren() --> Start");
        JMenuItem tmpMenuItem;
        CACheAction tmpAction;
        // The key string is used exactly as given for the label, the tooltip (with _TOOLTIP
        // appended) and the mnemonic lookup below.
        tmpAction = new SPECWindowNewWindowAction(m_parentWindow, "WINDOW_NEW, INACTIVE",
                "WINDOW_NEW, INACTIVE_TOOLTIP");        
        tmpMenuItem = add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem, "WINDOW_NEW, INACTIVE");
        m_log.trace("loadChildren() --> End");
    }
    private void assignMnemonic(JMenuItem tmpItem, String labelKey) {
        // When the resource has no mnemonic the lookup returns null, and the item keeps none.
        Character mne = ResourceManager.getMnemonicChar(labelKey);
        if (mne!=null) {
            tmpItem.setMnemonic(mne.charValue());
        }
    }
}
