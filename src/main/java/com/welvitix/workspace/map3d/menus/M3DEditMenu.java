/*
 * Builds the edit menu of the 3D map window with cut, copy and paste, a separator, and an
 * animate-along-axis command. Each item is made from its action, has its icon cleared, and gets a
 * mnemonic looked up by its label key. The cut, copy and paste actions are also put into the
 * caller's tools map under their label keys, so other controls can share the same action objects;
 * the animate action is not put there.
 */
package com.welvitix.workspace.map3d.menus;

import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.map3d.actions.M3DEditAnimateAlongAxisAction;
import com.welvitix.workspace.map3d.actions.M3DEditCopyAction;
import com.welvitix.workspace.map3d.actions.M3DEditCutAction;
import com.welvitix.workspace.map3d.actions.M3DEditPasteAction;
import com.welvitix.workspace.menus.CACheEditMenu;

import java.util.HashMap;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class provides a simple edit menu.
 * 
 */
public class M3DEditMenu extends CACheEditMenu
{

    private static Logger m_log = LogManager.getLogger(M3DEditMenu.class);

    private JCheckBoxMenuItem m_maintainOrientation;

    /**
     * The superclass receives the window and label key first, and its m_parentWindow is passed to
     * every action. Items are loaded before the menu's own mnemonic is set and before the
     * mouse-over handlers are attached, so those steps run on a complete menu.
     */
    public M3DEditMenu(WorkspaceMainFrame parentWindow, String labelKey, HashMap tools)
    {
        super(parentWindow, labelKey);
        loadChildren(tools);
        assignMnemonic(this, labelKey);
        addMouseOverActionHandlers();
    }

    /**
     * tools must be a non-null, modifiable map. Entries are stored by label key, so an existing
     * entry with the same key is replaced by the new action.
     */
    private void loadChildren(HashMap tools)
    {
        m_log.trace("loadChildren() --> Start");

        CACheAction tmpAction = new M3DEditCutAction(m_parentWindow, "EDIT_CUT", "Cut.png", null,
                "EDIT_CUT_TOOLTIP", 'X');
        JMenuItem tmpMenuItem = add(tmpAction);
        // The icon file name given to the action is not shown on the menu item, which keeps the
        // menu text-only.
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem, "EDIT_CUT");
        tools.put("EDIT_CUT", tmpAction);
        // Only the menu item is disabled, not the action stored in tools. Cut and paste start
        // disabled, while copy starts enabled.
        tmpMenuItem.setEnabled(false);
        tmpAction = new M3DEditCopyAction(m_parentWindow, "EDIT_COPY", "Copy.png", null,
                "EDIT_COPY_TOOLTIP", 'C');
        tmpMenuItem = add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem, "EDIT_COPY");
        tools.put("EDIT_COPY", tmpAction);
        tmpAction = new M3DEditPasteAction(m_parentWindow, "EDIT_PASTE", "Paste.png", null,
                "EDIT_PASTE_TOOLTIP", 'V');
        tmpMenuItem = add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem, "EDIT_PASTE");
        tools.put("EDIT_PASTE", tmpAction);
        tmpMenuItem.setEnabled(false);
        addSeparator();

        tmpAction = new M3DEditAnimateAlongAxisAction(m_parentWindow, "EDIT_ANIMATE_AXIS",
                "EDIT_ANIMATE_AXIS_TOOLTIP");
        tmpMenuItem = add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem, "EDIT_ANIMATE_AXIS");

        m_log.trace("loadChildren() --> End");
    }

    /**
     * Looks up the mnemonic character for the label key. When the resources return null, the item
     * keeps whatever mnemonic it already had.
     */
    @Override
    protected void assignMnemonic(JMenuItem tmpItem, String labelKey)
    {
        Character mne = ResourceManager.getMnemonicChar(labelKey);
        if (mne != null)
            tmpItem.setMnemonic(mne.charValue());
    }

}
