/*
 * Builds the options menu of the 3D map view. The superclass's standard options come first, then a
 * checkbox that toggles the parameter bar, a separator, and a stereo item that starts disabled.
 * The superclass gets the workspace main frame, while the two 3D actions are bound to the
 * Map3DView kept in m_parentWindow. Action-backed top-level items then receive the main frame's
 * mouse-over handler.
 */
package com.welvitix.workspace.map3d.menus;

import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.map3d.Map3DView;
import com.welvitix.workspace.map3d.actions.M3DOptionsShowParameterBarAction;
import com.welvitix.workspace.map3d.actions.M3DOptionsStereoAction;
import com.welvitix.workspace.menus.CACheOptionsMenu;

import java.util.HashMap;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class M3DOptionsMenu extends CACheOptionsMenu
{
    private static Logger m_log = LogManager.getLogger(M3DOptionsMenu.class);

    private Map3DView m_parentWindow;

    private JCheckBoxMenuItem m_showParameterBar;

    /**
     * m_parentWindow must be set before loadChildren runs, because loadChildren reads the
     * parameter bar's visibility from it. addStandardOptionsItems runs first so the standard items
     * sit above the 3D ones.
     */
    public M3DOptionsMenu(Map3DView parentWindow, String labelKey, HashMap tools)
    {
        super(Workspace.getInstance().getMainFrame(), labelKey);
        m_parentWindow = parentWindow;

        super.addStandardOptionsItems();
        loadChildren(tools);
        assignMnemonic(this, labelKey);
        // Separators come back from getItem as null and fail the instanceof test. Items without an
        // action get no handler.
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

    private void loadChildren(HashMap tools)
    {
        m_log.trace("loadChildren() --> Start");

        CACheAction tmpAction = new M3DOptionsShowParameterBarAction(m_parentWindow,
                "OPTIONS_SHOWPARAMETERBAR", "OPTIONS_SHOWPARAMETERBAR_TOOLTIP");
        // The checkbox is built directly from the action so that Swing gives a check item rather
        // than the plain item that add(Action) would create.
        m_showParameterBar = new JCheckBoxMenuItem(tmpAction);
        m_showParameterBar.setIcon(null);
        // The tick is seeded from the view's current parameter bar state, so the menu matches the
        // view when it first opens.
        m_showParameterBar.setSelected(m_parentWindow.isParameterBarVisible());
        JMenuItem tmpMenuItem = add(m_showParameterBar);
        assignMnemonic(tmpMenuItem, "OPTIONS_SHOWPARAMETERBAR");

        addSeparator();

        tmpAction = new M3DOptionsStereoAction(m_parentWindow, "EDITOR_STEREO", "EDITOR_STEREO_TOOLTIP");
        tmpMenuItem = add(tmpAction);
        tmpMenuItem.setIcon(null);
        assignMnemonic(tmpMenuItem, "EDITOR_STEREO");
        // Only the menu item is disabled, so the stereo action object itself keeps its own enabled
        // state.
        tmpMenuItem.setEnabled(false);
        m_log.trace("loadChildren() --> End");
    }

}
