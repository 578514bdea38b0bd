/*
 * Builds the View menu of the 3D map window: a graph-attributes item, a separator, then four
 * checkbox items for axes, axis text, the graph function and markers. Every action is bound to the
 * main frame passed in. The created items are kept in fields, and no initial tick state is set on
 * the checkboxes here. After loading, the constructor sets the menu's mnemonic and gives
 * action-backed top-level items the main frame's mouse-over handler.
 */
package com.welvitix.workspace.map3d.menus;

import com.jidesoft.swing.JideMenu;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.map3d.actions.M3DViewGraphAttributesAction;
import com.welvitix.workspace.map3d.actions.M3DViewShowAxesAction;
import com.welvitix.workspace.map3d.actions.M3DViewShowAxesTextAction;
import com.welvitix.workspace.map3d.actions.M3DViewShowGraphFunctionAction;
import com.welvitix.workspace.map3d.actions.M3DViewShowMarkerAction;

import java.util.HashMap;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class provides a simple view menu.
 * 
 */
public class M3DViewMenu extends JideMenu
{
    private static Logger m_log = LogManager.getLogger(M3DViewMenu.class);

    private WorkspaceMainFrame m_parentWindow;

    private JMenuItem graphAttributesMenuItem;
    private JMenuItem colorPaletteMenuItem;

    private JCheckBoxMenuItem showAxesMenuItem;
    private JCheckBoxMenuItem showAxesTextMenuItem;
    private JCheckBoxMenuItem showGraphFunctionMenuItem;
    private JCheckBoxMenuItem showMarkerMenuItem;
    private JCheckBoxMenuItem m_continuousRotation;

    private JMenuItem fitInWindowMenuItem;
    private JMenuItem centerInWindowMenuItem;

    /**
     * The tools map is passed to loadChildren, but nothing there is put into it. Items must exist
     * before the loop below runs, because the loop only sees items already added.
     */
    public M3DViewMenu(WorkspaceMainFrame parentWindow, String labelKey, HashMap tools)
    {
        super(ResourceManager.getResource(labelKey));
        m_parentWindow = parentWindow;

        loadChildren(tools);
        
        assignMnemonic(this, labelKey);
        // Separators come back from getItem as null and fail the instanceof test, so only real
        // items with an action get the handler.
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

        CACheAction tmpAction = new M3DViewGraphAttributesAction(m_parentWindow,
        "VIEW_GRAPHSTYLE", "VIEW_GRAPHSTYLE_TOOLTIP");
        // add(Action) creates and returns a plain menu item, which is kept in a field and has its
        // icon cleared.
        this.graphAttributesMenuItem = add(tmpAction);
        this.graphAttributesMenuItem.setIcon(null);
        assignMnemonic(this.graphAttributesMenuItem, "VIEW_GRAPHSTYLE");

        addSeparator();

        tmpAction = new M3DViewShowAxesAction(m_parentWindow, "VIEW_AXES", "VIEW_AXES_TOOLTIP");
        // Each toggle is built explicitly as a JCheckBoxMenuItem from its action, since
        // add(Action) would give a plain item. Each one is set up fully before it is added to the
        // menu.
        this.showAxesMenuItem = new JCheckBoxMenuItem(tmpAction);
        this.showAxesMenuItem.setIcon(null);
        assignMnemonic(this.showAxesMenuItem, "VIEW_AXES");
        add(this.showAxesMenuItem);

        tmpAction = new M3DViewShowAxesTextAction(m_parentWindow, "VIEW_AXESTEXT",
                "VIEW_AXESTEXT_TOOLTIP");
        this.showAxesTextMenuItem = new JCheckBoxMenuItem(tmpAction);
        this.showAxesTextMenuItem.setIcon(null);
        assignMnemonic(this.showAxesTextMenuItem, "VIEW_AXESTEXT");
        add(this.showAxesTextMenuItem);

        tmpAction = new M3DViewShowGraphFunctionAction(m_parentWindow, "VIEW_GRAPHFUNC",
                "VIEW_GRAPHFUNC_TOOLTIP");
        this.showGraphFunctionMenuItem = new JCheckBoxMenuItem(tmpAction);
        this.showGraphFunctionMenuItem.setIcon(null);
        assignMnemonic(this.showGraphFunctionMenuItem, "VIEW_GRAPHFUNC");
        add(this.showGraphFunctionMenuItem);

        tmpAction = new M3DViewShowMarkerAction(m_parentWindow, "VIEW_MARKER", "VIEW_MARKER_TOOLTIP");
        this.showMarkerMenuItem = new JCheckBoxMenuItem(tmpAction);
        this.showMarkerMenuItem.setIcon(null);
        assignMnemonic(this.showMarkerMenuItem, "VIEW_MARKER");
        add(this.showMarkerMenuItem);

        addMenuListener(new MenuListener()
        {
            @Override
            public void menuCanceled(MenuEvent e)
            {
            }

            @Override
            public void menuDeselected(MenuEvent e)
            {
            }

            @Override
            public void menuSelected(MenuEvent e)
            {
            }
        });

        m_log.trace("loadChildren() --> End");
    }

    /**
     * Looks up the mnemonic character for the label key. When the resources return null, the
     * item's mnemonic is left unchanged.
     */
    private void assignMnemonic(JMenuItem tmpItem, String labelKey)
    {
        Character mne = ResourceManager.getMnemonicChar(labelKey);
        if (mne != null)
            tmpItem.setMnemonic(mne.charValue());
    }

}
