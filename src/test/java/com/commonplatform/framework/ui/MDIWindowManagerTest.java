package com.commonplatform.framework.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.commonplatform.framework.mdi.View;

import java.awt.Rectangle;

import javax.swing.JDesktopPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The window manager's arrangement rules: tiling shares the desktop evenly (a short last row
 * shares its width), cascading offsets each window, a window is found by its file path even
 * with a window number, and Ctrl-Tab order wraps around.
 */
public class MDIWindowManagerTest
{
  private static MDIWindowManager managerWith(int count, JDesktopPane desktop)
  {
    desktop.setSize(900, 600);
    MDIWindowManager manager = new MDIWindowManager(desktop);
    for (int i = 0; i < count; i++)
    {
      MDIChildWindow window = new MDIChildWindow(new View(new Document()), null);
      window.setTitle("/data/sample" + i + ".csf" + (i == 1 ? ":2" : ""));
      window.setVisible(true);
      manager.addWindow(window);
    }
    return manager;
  }

  @Test
  public void tilingSharesTheDesktop() throws Exception
  {
    SwingUtilities.invokeAndWait(() -> {
      MDIWindowManager manager = managerWith(5, new JDesktopPane());
      manager.tileWindowsEvenly();
      MDIChildWindow[] windows = manager.getAllWindows();
      assertEquals(new Rectangle(0, 0, 300, 300), windows[0].getBounds());
      assertEquals(new Rectangle(600, 0, 300, 300), windows[2].getBounds());
      assertEquals(new Rectangle(0, 300, 450, 300), windows[3].getBounds());
      assertEquals(new Rectangle(450, 300, 450, 300), windows[4].getBounds());
    });
  }

  @Test
  public void cascadingOffsetsEachWindow() throws Exception
  {
    SwingUtilities.invokeAndWait(() -> {
      MDIWindowManager manager = managerWith(3, new JDesktopPane());
      manager.cascadeWindows();
      MDIChildWindow[] windows = manager.getAllWindows();
      assertEquals(new Rectangle(0, 0, 600, 400), windows[0].getBounds());
      assertEquals(new Rectangle(50, 50, 600, 400), windows[2].getBounds());
    });
  }

  @Test
  public void windowsAreFoundByPathAndCycled() throws Exception
  {
    SwingUtilities.invokeAndWait(() -> {
      MDIWindowManager manager = managerWith(3, new JDesktopPane());
      MDIChildWindow[] windows = manager.getAllWindows();
      assertTrue(manager.makeWindowVisible("/data/sample1.csf", false));
      assertFalse(manager.makeWindowVisible("/data/other.csf", false));

      // nothing selected: the first window follows
      assertSame(windows[0], manager.getNextWindow());
      manager.removeWindow(windows[1]);
      manager.removeWindow(windows[2]);
      assertNull(manager.getNextWindow());
    });
  }
}
