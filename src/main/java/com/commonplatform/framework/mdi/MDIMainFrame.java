package com.commonplatform.framework.mdi;

import com.commonplatform.framework.ui.ApplicationFrame;
import com.commonplatform.framework.ui.JStatusBar;
import com.commonplatform.framework.ui.MDIWindowManager;
import com.commonplatform.framework.ui.Menubar;
import com.commonplatform.framework.ui.ProgressStatus;
import com.commonplatform.framework.ui.WindowManager;
import com.jidesoft.action.CommandBar;
import com.jidesoft.action.DefaultDockableBarDockableHolder;
import com.jidesoft.action.DockableBarManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The main frame of an MDI application. Its docking workspace holds a desktop with the
 * {@link MDIChildWindow}s; the docking manager holds the explorers around it, the bar manager
 * the toolbars; the menu bar is rebuilt by the active child window, and a status bar sits at the
 * bottom.
 * <p>
 * Construction is cheap: {@link #initialize(ProgressStatus)} builds the content. Subclasses
 * override the hooks {@code createMainMenubar}, {@code createMainToolbar},
 * {@code createStatusbar}, {@code updateforZeroDocuments},
 * {@code updateForOneorMoreDocuments} and the {@code onChildWindow...} notifications.
 */
public class MDIMainFrame extends DefaultDockableBarDockableHolder implements ApplicationFrame
{
  private static final long serialVersionUID = 1L;

  private static final Logger logger = LogManager.getLogger(MDIMainFrame.class);

  /** offset between the places of new child windows */
  private static final int NEW_WINDOW_OFFSET = 25;

  /** the manager of the child windows, created by initialize */
  protected MDIWindowManager m_WindowManager = null;

  /** the status bar, created by createStatusbar */
  protected JStatusBar m_statusBar = null;

  /** the menu bar, created by createMainMenubar */
  private Menubar m_menuBar = null;

  /** the desktop holding the child windows */
  private JDesktopPane m_desktop = null;

  /** the active child window, or null */
  private MDIChildWindow m_activeChildWindow = null;

  /** the toolbars by name, in the order they were added */
  private final Map<String, JMenuBar> m_toolbars = new LinkedHashMap<String, JMenuBar>();

  /** the first toolbar added */
  private JMenuBar m_mainToolBar = null;

  /** shows the description of actions under the mouse in the status bar */
  private final MouseListener m_mouseOverActionHandler = new MouseOverActionHandler();

  /**
   * Creates the frame; nothing is built before {@link #initialize(ProgressStatus)}.
   * 
   * @param title the title
   * @throws HeadlessException when there is no screen
   */
  public MDIMainFrame(String title) throws HeadlessException
  {
    super(title);
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter()
    {
      @Override
      public void windowClosing(WindowEvent e)
      {
        close();
      }
    });
  }

  /**
   * Builds the frame: the desktop in the docking workspace, the window manager, the menu bar,
   * the toolbars and the status bar, and gives the frame four fifths of the screen.
   * 
   * @param pm reports progress, may be null
   * @return true when the frame was built
   */
  public boolean initialize(ProgressStatus pm)
  {
    if (pm != null) pm.processInProgress("Creating main window...");
    m_desktop = new JDesktopPane();
    m_desktop.setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);
    // a click on the empty desktop takes the focus, so the frame's key bindings work there
    m_desktop.setFocusable(true);
    m_desktop.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mousePressed(MouseEvent e)
      {
        if (e.getSource() == m_desktop) m_desktop.requestFocusInWindow();
      }
    });
    JComponent workspace = getDockingManager().getWorkspace();
    workspace.setLayout(new BorderLayout());
    workspace.add(m_desktop, BorderLayout.CENTER);
    m_WindowManager = new MDIWindowManager(m_desktop);

    createMainMenubar();
    createMainToolbar();
    createStatusbar();

    Dimension screen = GraphicsEnvironment.isHeadless() ? new Dimension(1024, 768)
        : Toolkit.getDefaultToolkit().getScreenSize();
    setSize(screen.width * 4 / 5, screen.height * 4 / 5);
    setLocationRelativeTo(null);
    return true;
  }

  /**
   * Creates the menu bar (a {@link Menubar}) and installs it.
   */
  protected void createMainMenubar()
  {
    m_menuBar = new Menubar();
    setJMenuBar(m_menuBar);
  }

  /**
   * Creates the toolbars; the base frame has none.
   */
  protected void createMainToolbar()
  {
    logger.debug("No toolbar for " + getClass().getName());
  }

  /**
   * Creates the status bar and puts it at the bottom of the frame.
   */
  protected void createStatusbar()
  {
    m_statusBar = new JStatusBar(new String[0], true, true, true, "Ready");
    getContentPane().add(m_statusBar, BorderLayout.SOUTH);
  }

  /** @return the desktop holding the child windows (null before initialize) */
  public JDesktopPane getDesktop()
  {
    return m_desktop;
  }

  /** @return the menu bar */
  public JMenuBar getMainMenuBar()
  {
    return m_menuBar;
  }

  /** @return the first toolbar added, or null */
  public JMenuBar getMainToolBar()
  {
    return m_mainToolBar;
  }

  /**
   * @param toolbar the name of a toolbar
   * @return the toolbar, or null
   */
  public JMenuBar getToolbar(String toolbar)
  {
    return toolbar == null ? null : m_toolbars.get(toolbar);
  }

  /**
   * Adds a toolbar under its name (a command bar under its key) to the bar manager. A bar that
   * is not a command bar is put into one of the same name.
   * 
   * @param toolbar the toolbar
   */
  public void addToolbar(JMenuBar toolbar)
  {
    if (toolbar == null) return;
    String name = toolbarName(toolbar);
    CommandBar bar;
    if (toolbar instanceof CommandBar)
    {
      bar = (CommandBar) toolbar;
      if (bar.getKey() == null) bar.setKey(name);
    }
    else
    {
      bar = new CommandBar(name);
      bar.add(toolbar);
    }
    m_toolbars.put(name, toolbar);
    if (m_mainToolBar == null) m_mainToolBar = toolbar;
    getDockableBarManager().addDockableBar(bar);
  }

  /**
   * Removes the toolbar of the given name.
   */
  public void removeToolbar(String toolbar)
  {
    JMenuBar removed = m_toolbars.remove(toolbar);
    if (removed == null) return;
    getDockableBarManager().removeDockableBar(toolbar);
    if (removed == m_mainToolBar) m_mainToolBar = m_toolbars.isEmpty() ? null : m_toolbars.values().iterator().next();
  }

  /**
   * Removes the given toolbar.
   */
  public void removeToolbar(JMenuBar toolbar)
  {
    if (toolbar != null) removeToolbar(toolbarName(toolbar));
  }

  /**
   * Shows or hides a toolbar.
   * 
   * @param toolbar the name of the toolbar
   * @param visible true to show it
   */
  public void showToolbar(String toolbar, boolean visible)
  {
    if (getToolbar(toolbar) == null) return;
    DockableBarManager manager = getDockableBarManager();
    if (visible)
      manager.showDockableBar(toolbar);
    else
      manager.hideDockableBar(toolbar);
  }

  /**
   * @param toolbar the name of a toolbar
   * @return true when the toolbar exists and is shown
   */
  public boolean isToolbarVisible(String toolbar)
  {
    return getToolbar(toolbar) != null && !getDockableBarManager().isDockableBarHidden(toolbar);
  }

  /** @return the key of a command bar, or the name of another bar */
  static String toolbarName(JMenuBar toolbar)
  {
    if (toolbar instanceof CommandBar && ((CommandBar) toolbar).getKey() != null)
      return ((CommandBar) toolbar).getKey();
    return toolbar.getName() != null ? toolbar.getName() : "Toolbar" + System.identityHashCode(toolbar);
  }

  /** @return the status bar */
  public JStatusBar getStatusBar()
  {
    return m_statusBar;
  }

  /** Shows a message in the status bar. */
  public void setStatusMessage(String message)
  {
    if (m_statusBar != null) m_statusBar.setStatusMessage(message);
  }

  /** @return true when the status bar is shown (and so can be hidden) */
  public boolean canHideStatusLine()
  {
    return m_statusBar != null && m_statusBar.isVisible();
  }

  /** Hides the status bar. */
  public void hideStatusLine()
  {
    setStatusLineVisible(false);
  }

  /** Shows the status bar. */
  public void showStatusLine()
  {
    setStatusLineVisible(true);
  }

  private void setStatusLineVisible(boolean visible)
  {
    if (m_statusBar == null) return;
    m_statusBar.setVisible(visible);
    getContentPane().revalidate();
  }

  /** @return the window manager (an {@link MDIWindowManager}) */
  public WindowManager getWindowManager()
  {
    return m_WindowManager;
  }

  /** @return a listener showing the description of the action under the mouse */
  public MouseListener getMouseOverActionHandler()
  {
    return m_mouseOverActionHandler;
  }

  /**
   * @return the active child window, or null
   */
  public MDIChildWindow getActiveChildWindow()
  {
    if (m_activeChildWindow != null && m_activeChildWindow.isClosed()) m_activeChildWindow = null;
    return m_activeChildWindow;
  }

  /**
   * @return the open child windows in the order they were opened
   */
  public MDIChildWindow[] getAllChildWindows()
  {
    return m_WindowManager == null ? new MDIChildWindow[0] : m_WindowManager.getAllWindows();
  }

  /**
   * @param title a window title
   * @return the first open child window with this title, or null; a trailing "*" that marks
   *         unsaved changes is not part of the title
   */
  public MDIChildWindow findWindow(String title)
  {
    if (title == null) return null;
    for (MDIChildWindow window : getAllChildWindows())
      if (title.equals(window.getTitle()) || (title + "*").equals(window.getTitle())) return window;
    return null;
  }

  /**
   * Adds a child window to the desktop, with its preferred size at the next free place, and
   * registers its document with the application when it is not open yet.
   * 
   * @param childWindow the window
   * @param isVisible true to show and select it at once
   */
  public void addChildWindow(MDIChildWindow childWindow, boolean isVisible)
  {
    if (childWindow == null || m_WindowManager == null) return;
    int count = m_WindowManager.getAllWindows().length;
    if (childWindow.getWidth() == 0 || childWindow.getHeight() == 0)
      childWindow.setSize(childWindow.getPreferredDimension());
    if (childWindow.getX() == 0 && childWindow.getY() == 0)
    {
      int step = count % 10;
      childWindow.setLocation(step * NEW_WINDOW_OFFSET, step * NEW_WINDOW_OFFSET);
    }
    m_WindowManager.addWindow(childWindow);

    MDIApplication application = MDIApplication.getMDIApplication();
    Document document = childWindow.getDocument();
    if (application != null && document != null && !application.isDocumentOpen(document))
      application.addDocument(document);

    if (isVisible)
    {
      childWindow.setVisible(true);
      try
      {
        childWindow.setSelected(true);
      }
      catch (PropertyVetoException e)
      {
        logger.debug("Selection of " + childWindow.getTitle() + " vetoed");
      }
    }
  }

  /**
   * Closes a child window as the user would (a modified document is offered for saving).
   * 
   * @param childWindow the window
   * @return true when the window was closed
   */
  public boolean closeWindow(MDIChildWindow childWindow)
  {
    if (childWindow == null || childWindow.isClosed()) return true;
    return childWindow.close();
  }

  /**
   * Tells the user why a child window is being closed (for example after a display error).
   * The message is shown after the current event, so it can be called while painting.
   * 
   * @param childWindow the window being closed
   * @param message the reason
   */
  public void notifyOnClosed(final MDIChildWindow childWindow, final String message)
  {
    logger.warn("Closing " + childWindow.getTitle() + ": " + message);
    SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(MDIMainFrame.this, message,
        childWindow.getTitle(), JOptionPane.WARNING_MESSAGE));
  }

  /**
   * Brings menus and title up to date: with an active child window the window builds the
   * menus, otherwise the frame shows the menus for no document.
   */
  public void updateFrame()
  {
    MDIChildWindow active = getActiveChildWindow();
    if (active == null)
      updateforZeroDocuments();
    else
      updateMenuBar(active);
  }

  /**
   * Rebuilds the menu bar for a child window: the bar is emptied and the window adds its
   * menus.
   * 
   * @param childWindow the window, normally the active one
   */
  public void updateMenuBar(MDIChildWindow childWindow)
  {
    if (childWindow == null || childWindow.isClosed())
    {
      updateforZeroDocuments();
      return;
    }
    JMenuBar menuBar = getMainMenuBar();
    if (menuBar != null)
    {
      menuBar.removeAll();
      childWindow.updateMainFrame(this, true);
      menuBar.revalidate();
      menuBar.repaint();
    }
    updateForOneorMoreDocuments(childWindow);
  }

  /**
   * Shows the frame for no open document: empty menu bar, the application name as title.
   * Subclasses add their menus.
   */
  protected void updateforZeroDocuments()
  {
    JMenuBar menuBar = getMainMenuBar();
    if (menuBar != null)
    {
      menuBar.removeAll();
      menuBar.revalidate();
      menuBar.repaint();
    }
    setTitle(applicationName());
  }

  /**
   * Shows the title for an active child window: "application - window".
   * 
   * @param activeChildWindow the active window, may be null
   */
  protected void updateForOneorMoreDocuments(MDIChildWindow activeChildWindow)
  {
    String title = applicationName();
    if (activeChildWindow != null && activeChildWindow.getTitle() != null && activeChildWindow.getTitle().length() > 0)
      title += " - " + activeChildWindow.getTitle();
    setTitle(title);
  }

  /** @return the name of the running application, or the frame title */
  private String applicationName()
  {
    MDIApplication application = MDIApplication.getMDIApplication();
    return application != null && application.getName() != null ? application.getName() : getTitle();
  }

  /**
   * Called when a child window becomes active: the previous one is told (unless it is closing),
   * the menus are rebuilt for the new one, and the new one is told.
   * 
   * @param childWindow the activated window
   * @param deActivated the previously active window, or null
   */
  protected void onActivateChildWindow(MDIChildWindow childWindow, MDIChildWindow deActivated)
  {
    if (deActivated != null && !deActivated.isClosed() && !deActivated.isClosing())
    {
      deActivated.updateMainFrame(this, false);
      deActivated.onActivated(false);
    }
    updateMenuBar(childWindow);
    if (childWindow != null) childWindow.onActivated(true);
  }

  /**
   * Called when a child window was maximized; the title is brought up to date.
   */
  protected void onChildWindowMaximized(MDIChildWindow childWindow)
  {
    if (childWindow == getActiveChildWindow()) updateForOneorMoreDocuments(childWindow);
  }

  /**
   * Called when a child window was restored from maximized state; the title is brought up to
   * date.
   */
  protected void onChildWindowRestored(MDIChildWindow childWindow)
  {
    if (childWindow == getActiveChildWindow()) updateForOneorMoreDocuments(childWindow);
  }

  /**
   * Called when a child window was iconified; menus and title are brought up to date.
   */
  protected void onChildWindowIconified(MDIChildWindow childWindow)
  {
    updateFrame();
  }

  /**
   * Called when a child window was deiconified; menus and title are brought up to date.
   */
  protected void onChildWindowDeconified(MDIChildWindow childWindow)
  {
    updateFrame();
  }

  /**
   * Called when a child window was closed: it is taken off the desktop, and the most recently
   * opened remaining window is activated, or the frame shows the menus for no document.
   * 
   * @param childWindow the closed window
   */
  protected void onCloseChildWindow(MDIChildWindow childWindow)
  {
    if (m_WindowManager != null) m_WindowManager.removeWindow(childWindow);
    if (m_activeChildWindow == childWindow) m_activeChildWindow = null;

    MDIChildWindow[] windows = getAllChildWindows();
    for (int i = windows.length - 1; i >= 0; i--)
    {
      if (windows[i].isVisible() && !windows[i].isIcon() && !windows[i].isClosed())
      {
        try
        {
          windows[i].setSelected(true);
          if (getActiveChildWindow() == null) childWindowActivated(windows[i]);
          return;
        }
        catch (PropertyVetoException e)
        {
          logger.debug("Selection of " + windows[i].getTitle() + " vetoed");
        }
      }
    }
    updateFrame();
  }

  /**
   * Records a newly activated child window and calls {@link #onActivateChildWindow}.
   */
  void childWindowActivated(MDIChildWindow childWindow)
  {
    MDIChildWindow previous = getActiveChildWindow();
    if (previous == childWindow) return;
    m_activeChildWindow = childWindow;
    onActivateChildWindow(childWindow, previous);
  }

  /**
   * Called by a child window once it is closed.
   */
  void childWindowClosed(MDIChildWindow childWindow)
  {
    onCloseChildWindow(childWindow);
  }

  /**
   * Closes the frame by ending the application, which may ask to save documents.
   * 
   * @return true when the frame was closed
   */
  public boolean close()
  {
    MDIApplication application = MDIApplication.getMDIApplication();
    if (application != null && application.getMainFrame() == this)
    {
      application.exitInstance();
      return !isDisplayable();
    }
    dispose();
    return true;
  }

  /**
   * Shows the description of the action of the button under the mouse in the status bar.
   */
  private class MouseOverActionHandler extends MouseAdapter
  {
    @Override
    public void mouseEntered(MouseEvent e)
    {
      String text = null;
      if (e.getSource() instanceof AbstractButton)
      {
        AbstractButton button = (AbstractButton) e.getSource();
        Action action = button.getAction();
        if (action != null)
        {
          Object description = action.getValue(Action.LONG_DESCRIPTION);
          if (description == null) description = action.getValue(Action.SHORT_DESCRIPTION);
          if (description != null) text = description.toString();
        }
        if (text == null) text = button.getToolTipText();
      }
      else if (e.getSource() instanceof JComponent)
      {
        text = ((JComponent) e.getSource()).getToolTipText();
      }
      if (text != null) setStatusMessage(text);
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
      setStatusMessage(null);
    }

    /** A chosen menu item closes its menu without a mouseExited: its text goes here. */
    @Override
    public void mouseReleased(MouseEvent e)
    {
      if (e.getSource() instanceof javax.swing.JMenuItem) setStatusMessage(null);
    }
  }
}
