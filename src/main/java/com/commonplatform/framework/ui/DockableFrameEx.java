package com.commonplatform.framework.ui;

import com.jidesoft.docking.DockingManager;
import com.jidesoft.docking.event.DockableFrameListener;

/**
 * A dockable frame (an explorer docked at a side of the main frame) that can be shown and
 * hidden by the application, and that can listen to its own docking events: subclasses override
 * the {@link DockableFrameListener} methods they need and register themselves with
 * {@code addDockableFrameListener(this)}.
 */
public class DockableFrameEx extends com.jidesoft.docking.DockableFrame implements DockableFrameListener
{
  private static final long serialVersionUID = 1L;

  /**
   * Creates a frame without title; the subclass sets key and title.
   */
  public DockableFrameEx()
  {
    super();
  }

  /**
   * Creates a frame whose key and title are the given title.
   * 
   * @param title the title (and key) of the frame
   */
  public DockableFrameEx(String title)
  {
    super(title);
  }

  /**
   * Shows or hides the frame. A frame added to a docking manager is shown at its docking place
   * (or hidden) by the manager; a frame not docked yet only changes its visibility and its
   * context, so it is placed accordingly when it is added.
   * 
   * @param visible true to show the frame
   */
  public void showFrame(boolean visible)
  {
    DockingManager manager = getDockingManager();
    if (manager != null && manager.getFrame(getKey()) == this)
    {
      if (visible)
        manager.showFrame(getKey());
      else
        manager.hideFrame(getKey());
    }
    else
    {
      getContext().setHidden(!visible);
      setVisible(visible);
    }
  }
}
