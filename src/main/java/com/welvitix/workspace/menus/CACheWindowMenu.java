/*
 * Builds a Window menu on the workspace main frame, labelled from a resource key;
 * addStandardWindowMenuActions then appends Cascade and Tile items and a separator, so anything a
 * caller adds afterwards sits below them.
 */
package com.welvitix.workspace.menus;

import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.actions.CascadeWindowsAction;
import com.welvitix.workspace.actions.TileWindowsAction;

import javax.swing.JMenuItem;

/**
 * The Class CACheWindowMenu.
 */
public class CACheWindowMenu extends WorkspaceMenu {
    
    /**
     * Instantiates a new CACheWindowMenu.
     * 
     * @param labelKey
     *            the label key
     */
    public CACheWindowMenu(String labelKey) {
        super(Workspace.getInstance().getMainFrame(), ResourceManager.getResource(labelKey));
        
        // The mnemonic always comes from the fixed MENU_WINDOW key, not from labelKey.
        Util.assignMnemonic(this, "MENU_WINDOW");
    }
    
    /**
     * Add the standard Window menu actions.
     */
    public void addStandardWindowMenuActions() {
        // cascade
        CACheAction tmpAction = new CascadeWindowsAction("WINDOW_CASCADE", "", "", "WINDOW_CASCADE_TOOLTIP");
        JMenuItem tmpMenuItem = add(tmpAction);
        tmpMenuItem.setMnemonic('c');
        // Icons are cleared so the items show only text.
        tmpMenuItem.setIcon(null);
        
        // tile
        tmpAction = new TileWindowsAction("WINDOW_TILE", "", "", "WINDOW_TILE_TOOLTIP");
        tmpMenuItem = add(tmpAction);
        tmpMenuItem.setIcon(null);
        tmpMenuItem.setMnemonic('t');
        // Ends the standard group; call this before adding other items.
        addSeparator();
    }
}
