package com.commonplatform.framework.ui;

import java.awt.event.MouseListener;

import javax.swing.JMenuBar;

/**
 * The main frame of an {@link Application}: it carries the menu bar, the toolbars, the status
 * bar and a window manager.
 */
public interface ApplicationFrame
{
  /**
   * Builds the content of the frame.
   * 
   * @param pm reports progress, may be null
   * @return true when the frame could be built
   */
  public boolean initialize(ProgressStatus pm);

  /** @return the main menu bar */
  public JMenuBar getMainMenuBar();

  /** @return the main toolbar, or null when there is none */
  public JMenuBar getMainToolBar();

  /**
   * @param toolbar the name of a toolbar
   * @return the toolbar of that name, or null
   */
  public JMenuBar getToolbar(String toolbar);

  /** Adds a toolbar to the frame. */
  public void addToolbar(JMenuBar toolbar);

  /** Removes the toolbar of the given name. */
  public void removeToolbar(String toolbar);

  /** Removes the given toolbar. */
  public void removeToolbar(JMenuBar toolbar);

  /** @return the status bar, or null */
  public JStatusBar getStatusBar();

  /** @return the window manager, or null */
  public WindowManager getWindowManager();

  /** Shows a message in the status bar. */
  public void setStatusMessage(String message);

  /** Brings menus, toolbars and title up to date with the active window. */
  public void updateFrame();

  /** @return a listener that shows the description of the action under the mouse */
  public MouseListener getMouseOverActionHandler();

  /**
   * Closes the frame.
   * 
   * @return true when the frame was closed
   */
  public boolean close();
}
