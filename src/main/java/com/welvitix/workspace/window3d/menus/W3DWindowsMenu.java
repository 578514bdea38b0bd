/*
 * Builds a Windows menu that holds a status-bar check box, followed by the Explorers submenu and a
 * separator. Clicking the check box toggles the parent window's status line. Each time the menu
 * opens, a listener resyncs the check mark with the status bar's visibility, so changes made
 * elsewhere show up.
 */
package com.welvitix.workspace.window3d.menus;

import com.welvitix.ResourceManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.menus.ExplorersMenu;
import com.welvitix.workspace.menus.WorkspaceMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Class provides the menu to access the Editor Windows and Status Line items.
 * 
 *
 */

public class W3DWindowsMenu extends WorkspaceMenu {

  private static final long serialVersionUID = 1L;

  private JCheckBoxMenuItem m_showStatusBar;

  /**
   * Instantiates a new windows menu.
   * 
   * @param parent the parent window
   * @param resourceKey the resource key
   */
  public W3DWindowsMenu(final WorkspaceMainFrame parent, final String resourceKey) {
    super(parent, ResourceManager.getResource(resourceKey));

    loadChildren();

    assignMnemonic(this, resourceKey);
    addMouseOverActionHandlers();

    addMenuListener(new MenuListener() {
      @Override
      public void menuSelected(final MenuEvent e) {
        if (m_showStatusBar != null) {
          m_showStatusBar.setState(m_parentWindow.getStatusBar().isVisible());
        }
      }

      @Override
      public void menuDeselected(final MenuEvent e) {}

      @Override
      public void menuCanceled(final MenuEvent e) {}
    });
  }

  /**
   * Method loads the Windows module menu.
   * 
   */
  public void loadChildren() {

    m_showStatusBar = new JCheckBoxMenuItem(ResourceManager.getResource("VIEW_STATUS_BAR"));
    assignMnemonic(m_showStatusBar, "VIEW_STATUS_BAR");
    add(m_showStatusBar);
    m_showStatusBar.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent ae) {
        // canHideStatusLine picks the direction: true hides the line, false shows it. The check
        // mark is then set from canHideStatusLine again after the change, not from the toggle the
        // click itself made.
        if (m_parentWindow.canHideStatusLine()) {
          m_parentWindow.hideStatusLine();
        } else {
          m_parentWindow.showStatusLine();
        }

        m_showStatusBar.setState(m_parentWindow.canHideStatusLine());
      }
    });

    add(new ExplorersMenu());
    addSeparator();

  }

  private void assignMnemonic(final JMenuItem tmpItem, final String labelKey) {
    final Character mne = ResourceManager.getMnemonicChar(labelKey);

    if (mne != null) {
      tmpItem.setMnemonic(mne.charValue());
    }

  }

}
