package com.welvitix.workspace.chemicalspreadsheet.menus;

import com.welvitix.ResourceManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.menus.WorkspaceMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * WindowMenu is the Window menu of a workbench, with cascade and tile
 * items for its frames.
 *
 */
public class WindowMenu extends WorkspaceMenu
{
  private JMenuItem m_cascade =
    new JMenuItem(ResourceManager.getResource("WINDOW_CASCADE"));
  private JMenuItem m_tile =
    new JMenuItem(ResourceManager.getResource("WINDOW_TILE"));

  public WindowMenu()
  {
    // The same resource key goes to the superclass and is used for the menu text.
    super(Workspace.getInstance().getMainFrame(), "MENU_WINDOW");
    setText(ResourceManager.getResource("MENU_WINDOW"));
    
    m_cascade.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        
      }
    });
    m_tile.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        
      }
    });
    // Items exist only while the menu is open: buildChildMenus runs on each open and removeAll on
    // each close, so anything added outside buildChildMenus is lost the next time the menu closes.
    addMenuListener(new MenuListener()
    {
      public void menuCanceled(MenuEvent e)
      {
      }
      public void menuDeselected(MenuEvent e)
      {
        removeAll();
      }
      public void menuSelected(MenuEvent e)
      {
        buildChildMenus();
      }
    });
  }

  /**
   * Called when the menu is selected; adds no items.
   */
  private void buildChildMenus()
  {
  }


  
  /**
   * ChildMenuItem is a check box menu item that also stores a JFrame.
   */
  class ChildMenuItem extends JCheckBoxMenuItem
  {
    private JFrame m_frame;

    public ChildMenuItem(JFrame frame)
    {
      // The label is the frame title read once here, so a later title change does not update it. A
      // null frame throws here.
      super(frame.getTitle());
      m_frame = frame;
    }

    /**
     * Get the JFrame associated with this menu selection.
     * @return JFrame
     */
    public JFrame getFrame()
    {
      return m_frame;
    }
  }
}
