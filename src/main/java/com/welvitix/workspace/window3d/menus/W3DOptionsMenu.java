/*
 * Builds the Options menu of the 3D workspace window on top of the superclass's standard options
 * items. The constructor adds those items first, then separator-divided layout, 2D editor,
 * settings and reset-dialogs entries. It also registers a listener that, on each opening, copies
 * the ribbon setting of the active 3D child window into the ribbon check box.
 */
package com.welvitix.workspace.window3d.menus;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.menus.CACheOptionsMenu;
import com.welvitix.workspace.menus.LayoutMenu;

import java.util.HashMap;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class provides the menu to access options specific to the WorkspaceMainFrame
 * 
 */

public class W3DOptionsMenu extends CACheOptionsMenu {

  private static Logger m_log = LogManager.getLogger(W3DOptionsMenu.class);

  private JCheckBoxMenuItem m_showRibbon;

  /**
   * Instantiates a new options menu.
   * 
   * @param parentWindow the parent window
   * @param labelKey the label key
   * @param tools the tools
   */
  public W3DOptionsMenu(final WorkspaceMainFrame parentWindow, final String labelKey,
      final HashMap tools) {
    super(parentWindow, labelKey);
    super.addStandardOptionsItems();
    loadChildren(tools);

    assignMnemonic(this, labelKey);

    addMenuListener(new MenuListener() {
      @Override
      public void menuSelected(final MenuEvent e) {
        final MDIChildWindow activeWindow = m_parentWindow.getActiveChildWindow();

        // Proceeds only when the active child is a Workspace3DChildWindow and the ribbon check box
        // exists; otherwise the menu opens unchanged.
        if (activeWindow instanceof Workspace3DChildWindow && m_showRibbon != null) {

          final Workspace3DChildWindow childWindow = (Workspace3DChildWindow) activeWindow;
          // Settings are fetched for the active window's own part reference, so the check mark
          // follows that part's view settings.
          final ViewSettings viewSet = childWindow.getChemicalSample().getViewSettings(
              childWindow.getWindowPartRef());

          m_showRibbon.setSelected(viewSet.getShowRibbon());
        }

      }

      @Override
      public void menuDeselected(final MenuEvent e) {}

      @Override
      public void menuCanceled(final MenuEvent e) {}
    });
  }

  /**
   * Method loads the menu.
   * 
   */
  private void loadChildren(final HashMap tools) {
    addSeparator();

    add(new LayoutMenu());
    addSeparator();
    add2DEditorMenu();
    addSeparator();
    
    addSettingsItems();
    
    addSeparator();

    addResetDialogsMenuItem();

  }

  @Override
  public void destroy() {
    m_parentWindow = null;
    m_showRibbon = null;
    m_showStatusBar = null;
    m_showToolBar = null;

    ui.uninstallUI(this);
    removeAll();
  }

}
