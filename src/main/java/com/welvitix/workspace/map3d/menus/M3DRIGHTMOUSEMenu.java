/*
 * Builds a plain Swing menu of the 3D view's mouse tools: select, rotate, translate and scale,
 * followed by a fit-in-window command, all bound to the Map3DView. Unlike the sibling menus, it
 * receives a JToolBar instead of a tools map. Only the fit action is added to that toolbar, where
 * Swing makes a separate button from the same action object.
 */
package com.welvitix.workspace.map3d.menus;

import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.map3d.Map3DView;
import com.welvitix.workspace.map3d.actions.M3DRIGHTMOUSEFitAction;
import com.welvitix.workspace.map3d.actions.M3DRIGHTMOUSEMagnifyAction;
import com.welvitix.workspace.map3d.actions.M3DRIGHTMOUSEMoveAction;
import com.welvitix.workspace.map3d.actions.M3DRIGHTMOUSERotateAction;
import com.welvitix.workspace.map3d.actions.M3DRIGHTMOUSESelectAction;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class M3DRIGHTMOUSEMenu extends JMenu
{

    private static Logger m_log = LogManager.getLogger(M3DRIGHTMOUSEMenu.class);

    private Map3DView m_parentWindow;

    /**
     * tools must be non-null, because loadChildren adds the fit action to it. The menu's own
     * mnemonic is set after its items exist.
     */
    public M3DRIGHTMOUSEMenu(Map3DView parentWindow, String labelKey, JToolBar tools)
    {
        super(ResourceManager.getResource(labelKey));
        m_parentWindow = parentWindow;

        loadChildren(tools);

        assignMnemonic(this, labelKey);

    }

    private void loadChildren(JToolBar tools)
    {
        m_log.trace("loadChildren() --> Start");

        // The four mouse-tool actions get only label and tooltip keys. They appear in the menu and
        // nowhere else.
        CACheAction tmpAction = new M3DRIGHTMOUSESelectAction(m_parentWindow, "W3D_TOOL_SELECT",
                "W3D_TOOL_SELECT_TOOLTIP");
        JMenuItem tmpMenuItem = add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem, "W3D_TOOL_SELECT");
        tmpAction = new M3DRIGHTMOUSERotateAction(m_parentWindow, "W3D_TOOL_ROTATE",
                "W3D_TOOL_ROTATE_TOOLTIP");
        tmpMenuItem = add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem, "W3D_TOOL_ROTATE");
        tmpAction = new M3DRIGHTMOUSEMoveAction(m_parentWindow, "W3D_TOOL_TRANSLATE",
                "W3D_TOOL_TRANSLATE_TOOLTIP");
        tmpMenuItem = add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem, "W3D_TOOL_TRANSLATE");
        tmpAction = new M3DRIGHTMOUSEMagnifyAction(m_parentWindow, "W3D_TOOL_SCALE",
                "W3D_TOOL_SCALE_TOOLTIP");
        tmpMenuItem = add(tmpAction);
        tmpMenuItem.setIcon(null);

        assignMnemonic(tmpMenuItem, "W3D_TOOL_SCALE");
        // Fit-in-window is the one action here with icon names, which the toolbar button created
        // below can use.
        tmpAction = new M3DRIGHTMOUSEFitAction(m_parentWindow, "VIEW_FITINWINDOW",
                "FitinWindow.png", "FitinWindow.png", "VIEW_FITINWINDOW_TOOLTIP");
        tmpMenuItem = add(tmpAction);
        // Clearing the icon affects only this menu item. The toolbar button made from the same
        // action is a separate component.
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem, "VIEW_FITINWINDOW");
        tools.add(tmpAction);
        m_log.trace("loadChildren() --> End");
    }

    /**
     * A private copy of the mnemonic lookup. A null result from the resources leaves the item
     * without a new mnemonic.
     */
    private void assignMnemonic(JMenuItem tmpItem, String labelKey)
    {
        Character mne = ResourceManager.getMnemonicChar(labelKey);
        if (mne != null)
            tmpItem.setMnemonic(mne.charValue());
    }

}
