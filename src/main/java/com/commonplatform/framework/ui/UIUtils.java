package com.commonplatform.framework.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

/**
 * Small helpers for placing components on the screen.
 */
public class UIUtils
{
  /**
   * Places a component in the center of its parent, or of the screen when the parent is null
   * or not showing. The result is kept inside the usable screen area.
   * 
   * @param component the component to move (usually a dialog)
   * @param parent the component to center on, may be null
   */
  public static void centerComponent(Component component, Component parent)
  {
    if (component == null) return;
    Dimension size = component.getSize();
    if (size.width == 0 || size.height == 0) size = component.getPreferredSize();

    Rectangle screen = getUsableScreenBounds(component);
    Rectangle area;
    if (parent != null && parent.isShowing())
    {
      Point location = parent.getLocationOnScreen();
      area = new Rectangle(location, parent.getSize());
    }
    else
    {
      area = screen;
    }

    int x = area.x + (area.width - size.width) / 2;
    int y = area.y + (area.height - size.height) / 2;

    // keep the component on the screen
    x = Math.max(screen.x, Math.min(x, screen.x + screen.width - size.width));
    y = Math.max(screen.y, Math.min(y, screen.y + screen.height - size.height));
    component.setLocation(x, y);
  }

  /**
   * @return the screen area without task bars, or an 800x600 area when there is no screen
   */
  private static Rectangle getUsableScreenBounds(Component component)
  {
    if (GraphicsEnvironment.isHeadless()) return new Rectangle(0, 0, 800, 600);
    GraphicsConfiguration gc = component.getGraphicsConfiguration();
    if (gc == null)
      gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
    Rectangle bounds = gc.getBounds();
    Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
    return new Rectangle(bounds.x + insets.left, bounds.y + insets.top,
        bounds.width - insets.left - insets.right, bounds.height - insets.top - insets.bottom);
  }
}
