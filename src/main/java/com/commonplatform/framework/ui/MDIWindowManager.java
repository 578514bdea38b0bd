package com.commonplatform.framework.ui;

import com.commonplatform.framework.mdi.MDIChildWindow;

import java.awt.Dimension;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps the child windows of an MDI main frame, in the order they were opened, and arranges
 * them on the desktop: cascade, tile, cycle through them, bring one to the front by title.
 */
public class MDIWindowManager implements WindowManager
{
  private static final Logger logger = LogManager.getLogger(MDIWindowManager.class);

  /** offset between cascaded windows */
  private static final int CASCADE_OFFSET = 25;

  /** the desktop that shows the windows */
  private final JDesktopPane m_desktop;

  /** the open windows in opening order */
  private final List<MDIChildWindow> m_windows = new ArrayList<MDIChildWindow>();

  /**
   * Creates a manager for the windows of a desktop.
   * 
   * @param desktop the desktop pane
   */
  public MDIWindowManager(JDesktopPane desktop)
  {
    m_desktop = desktop;
  }

  /**
   * @return the desktop that shows the windows
   */
  public JDesktopPane getDesktop()
  {
    return m_desktop;
  }

  /**
   * Registers a window and puts it on the desktop.
   * 
   * @param window the new child window
   */
  public void addWindow(MDIChildWindow window)
  {
    if (window == null || m_windows.contains(window)) return;
    m_windows.add(window);
    if (window.getParent() != m_desktop) m_desktop.add(window);
  }

  /**
   * Forgets a window and takes it off the desktop.
   * 
   * @param window a closed child window
   */
  public void removeWindow(MDIChildWindow window)
  {
    m_windows.remove(window);
    if (window != null && window.getParent() == m_desktop)
    {
      m_desktop.remove(window);
      m_desktop.repaint();
    }
  }

  /**
   * @return the open windows in the order they were opened
   */
  public MDIChildWindow[] getAllWindows()
  {
    return m_windows.toArray(new MDIChildWindow[m_windows.size()]);
  }

  /**
   * @return the selected window, or null
   */
  public MDIChildWindow getActiveWindow()
  {
    JInternalFrame selected = m_desktop.getSelectedFrame();
    if (selected instanceof MDIChildWindow && m_windows.contains(selected)) return (MDIChildWindow) selected;
    for (MDIChildWindow window : m_windows)
      if (window.isSelected()) return window;
    return null;
  }

  /**
   * Returns the window after the selected one, in opening order and wrapping around (used by
   * Ctrl-Tab). Hidden windows are skipped.
   * 
   * @return the next window, or null when no other window is open
   */
  public JInternalFrame getNextWindow()
  {
    List<MDIChildWindow> visible = new ArrayList<MDIChildWindow>();
    for (MDIChildWindow window : m_windows)
      if (window.isVisible() && !window.isClosed()) visible.add(window);
    if (visible.size() < 2) return null;
    int index = visible.indexOf(getActiveWindow());
    return visible.get((index + 1) % visible.size());
  }

  /**
   * Brings to the front the first window whose title is the given title, or a title made of it
   * and a window number ("title:2"), or contains it.
   * 
   * @param title the title (often a file path)
   * @param activate true to also select the window
   * @return true when a window was found
   */
  public boolean makeWindowVisible(String title, boolean activate)
  {
    if (title == null) return false;
    MDIChildWindow found = null;
    for (MDIChildWindow window : m_windows)
    {
      String windowTitle = window.getTitle();
      if (windowTitle == null) continue;
      if (windowTitle.equals(title) || windowTitle.startsWith(title + ":"))
      {
        found = window;
        break;
      }
      if (found == null && windowTitle.contains(title)) found = window;
    }
    if (found == null) return false;
    try
    {
      if (found.isIcon()) found.setIcon(false);
      found.setVisible(true);
      found.toFront();
      if (activate) found.setSelected(true);
    }
    catch (PropertyVetoException e)
    {
      logger.debug("Window activation vetoed: " + found.getTitle());
    }
    return true;
  }

  /**
   * Arranges the visible windows overlapping from the top left corner, each one offset from the
   * previous one, at two thirds of the desktop size. The selected window ends on top.
   */
  public void cascadeWindows()
  {
    List<MDIChildWindow> windows = getArrangeableWindows();
    if (windows.isEmpty()) return;
    Dimension size = m_desktop.getSize();
    int width = Math.max(200, size.width * 2 / 3);
    int height = Math.max(150, size.height * 2 / 3);
    int x = 0;
    int y = 0;
    MDIChildWindow active = getActiveWindow();
    for (MDIChildWindow window : windows)
    {
      if (x + width > size.width || y + height > size.height)
      {
        x = 0;
        y = 0;
      }
      window.setBounds(x, y, width, height);
      window.toFront();
      x += CASCADE_OFFSET;
      y += CASCADE_OFFSET;
    }
    if (active != null) active.toFront();
  }

  /**
   * Arranges the visible windows in a grid that fills the desktop: as many columns as rows (or
   * one more), each window getting the same share.
   */
  public void tileWindowsEvenly()
  {
    List<MDIChildWindow> windows = getArrangeableWindows();
    int count = windows.size();
    if (count == 0) return;
    int rows = (int) Math.floor(Math.sqrt(count));
    int columns = (count + rows - 1) / rows;
    Dimension size = m_desktop.getSize();
    int height = size.height / rows;
    for (int i = 0; i < count; i++)
    {
      int row = i / columns;
      // the last row may hold fewer windows; they share its width
      int inRow = row == rows - 1 ? count - row * columns : columns;
      int width = size.width / inRow;
      int column = i - row * columns;
      windows.get(i).setBounds(column * width, row * height, width, height);
    }
  }

  /**
   * @return the visible windows, restored from maximized or iconified state
   */
  private List<MDIChildWindow> getArrangeableWindows()
  {
    List<MDIChildWindow> result = new ArrayList<MDIChildWindow>();
    for (MDIChildWindow window : m_windows)
    {
      if (!window.isVisible() || window.isClosed()) continue;
      try
      {
        if (window.isIcon()) window.setIcon(false);
        if (window.isMaximum()) window.setMaximum(false);
      }
      catch (PropertyVetoException e)
      {
        continue;
      }
      result.add(window);
    }
    return result;
  }
}
