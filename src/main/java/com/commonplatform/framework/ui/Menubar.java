package com.commonplatform.framework.ui;

import java.util.HashSet;
import java.util.Set;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * The menu bar of the main frame. Its menus are rebuilt each time the active child window
 * changes. {@link #setEnabled(boolean)} disables all its menus at once (so the menus can be
 * blocked while the application starts) and enabling it again restores each menu's own state.
 */
public class Menubar extends JMenuBar
{
  private static final long serialVersionUID = 1L;

  /** the menus that were disabled on their own when the bar was disabled */
  private final Set<JMenu> m_disabledMenus = new HashSet<JMenu>();

  /**
   * Creates an empty menu bar.
   */
  public Menubar()
  {
    super();
  }

  /**
   * Adds a menu; while the bar is disabled the new menu is disabled too.
   */
  @Override
  public JMenu add(JMenu menu)
  {
    JMenu added = super.add(menu);
    if (added != null && !isEnabled())
    {
      if (!added.isEnabled()) m_disabledMenus.add(added);
      added.setEnabled(false);
    }
    return added;
  }

  /**
   * Removes all menus.
   */
  @Override
  public void removeAll()
  {
    m_disabledMenus.clear();
    super.removeAll();
  }

  /**
   * Enables or disables the bar with all its menus; enabling leaves disabled the menus that
   * were disabled before the bar was.
   */
  @Override
  public void setEnabled(boolean enabled)
  {
    if (enabled == isEnabled()) return;
    super.setEnabled(enabled);
    for (int i = 0; i < getMenuCount(); i++)
    {
      JMenu menu = getMenu(i);
      if (menu == null) continue;
      if (enabled)
      {
        menu.setEnabled(!m_disabledMenus.contains(menu));
      }
      else
      {
        if (!menu.isEnabled()) m_disabledMenus.add(menu);
        menu.setEnabled(false);
      }
    }
    if (enabled) m_disabledMenus.clear();
  }
}
