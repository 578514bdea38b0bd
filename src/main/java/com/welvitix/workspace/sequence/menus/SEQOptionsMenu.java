/*
 * Extends the shared options menu for a sequence window. The superclass constructor and
 * addStandardOptionsItems supply the common entries first. loadChildren then appends a layout
 * submenu, the amino-acid repository item and the reset-dialogs item, with each group set off by a
 * separator.
 */
package com.welvitix.workspace.sequence.menus;

import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.menus.CACheOptionsMenu;
import com.welvitix.workspace.menus.LayoutMenu;
import com.welvitix.workspace.sequence.SequenceWindow;
import com.welvitix.workspace.sequence.actions.SEQOptionsAminoAcidRepositoryAction;

import java.util.HashMap;

import javax.swing.JMenuItem;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>
 * SEQOptionsMenu.java
 * </p>
 * 
 * 
 */
public class SEQOptionsMenu extends CACheOptionsMenu {

    private static Logger m_log = LogManager.getLogger(SEQOptionsMenu.class);

    private SequenceWindow m_parentWindow;

    // Constructors

    /**
     * 
     * @param parentWindow
     * @param labelKey
     * @param tools
     */
    public SEQOptionsMenu(
            SequenceWindow parentWindow,
            String labelKey,
            HashMap tools) {
        super(Workspace.getInstance().getMainFrame(), labelKey);
        m_parentWindow = parentWindow;
        // Called before loadChildren so the standard items sit above the sequence-specific ones.
        super.addStandardOptionsItems();
        loadChildren(tools);
        assignMnemonic(this, labelKey);
        addMouseOverActionHandlers();
    }

    //
    // loadChildren
    //
    private void loadChildren(HashMap tools) {
        m_log.trace("loadChildren() --> Start");
        CACheAction tmpAction;
        JMenuItem tmpMenuItem;

        // This leading separator divides the inherited standard items from the ones added here.
        addSeparator();
        
        // layout submenu
		add(new LayoutMenu());
		addSeparator();

        tmpAction = new SEQOptionsAminoAcidRepositoryAction(m_parentWindow, "OPTIONS_AA_REPOSITORY",
                "OPTIONS_AA_REPOSITORY_TOOLTIP");
        tmpMenuItem = add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem, "OPTIONS_AA_REPOSITORY");
 
        addSeparator();
        // Provided by the superclass; it is placed last, after its own separator.
        addResetDialogsMenuItem();
        m_log.trace("loadChildren() --> End");
    }

}
