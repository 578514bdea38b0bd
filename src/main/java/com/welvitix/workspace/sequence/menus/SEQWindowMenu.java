/*
 * Window menu for a sequence window. The superclass builds the label from the resource key, and
 * loadChildren adds nothing of its own. The constructor then sets the menu's mnemonic and has the
 * superclass append its standard window actions and mouse-over handlers.
 */
package com.welvitix.workspace.sequence.menus;

import com.welvitix.ResourceManager;
import com.welvitix.workspace.menus.CACheWindowMenu;
import com.welvitix.workspace.sequence.SequenceWindow;

import javax.swing.JMenuItem;
import javax.swing.JToolBar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <code>SEQWindowMenu</code> - The sequence window version of the Window menu bar item
 * 
 */
public class SEQWindowMenu extends CACheWindowMenu {

    private static Logger m_log = LogManager.getLogger(SEQWindowMenu.class);
    private SequenceWindow m_parentWindow;

    // Constructors
    public SEQWindowMenu(
            SequenceWindow parentWindow, 
            String labelKey, 
            JToolBar tools) {
        super(ResourceManager.getResource(labelKey));
        m_parentWindow = parentWindow; 
        loadChildren(tools);
        assignMnemonic(this, labelKey);
        addStandardWindowMenuActions();
        addMouseOverActionHandlers();
    }

    //
    // loadChildren
    //
    private void loadChildren(JToolBar tools) {
        // Only writes trace messages; the toolbar argument is not read.
        m_log.trace("loadChildren() --> Start");
        m_log.trace("loadChildren() --> End");
    }

    /**
     * Assigns a mnemonic to a JMenuItem.
     * 
     * @param tmpItem
     * @param labelKey
     */
    private void assignMnemonic(JMenuItem tmpItem, String labelKey) {
        // A null result means no mnemonic is defined for the key, so the item keeps none.
        Character mne = ResourceManager.getMnemonicChar(labelKey);
        if (mne != null) {
            tmpItem.setMnemonic(mne.charValue());
        }
    }

}
