package com.commonplatform.framework.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The menu bar is blocked during the start: menus added while it is disabled stay disabled until
 * it is enabled, and a menu disabled on its own stays disabled.
 */
public class MenubarTest
{
  @Test
  public void enablingRestoresEachMenu() throws Exception
  {
    SwingUtilities.invokeAndWait(() -> {
      Menubar bar = new Menubar();
      JMenu file = new JMenu("File");
      JMenu help = new JMenu("Help");
      help.setEnabled(false);
      bar.add(file);
      bar.setEnabled(false);
      JMenu edit = bar.add(new JMenu("Edit"));
      bar.add(help);

      assertFalse(file.isEnabled());
      assertFalse(edit.isEnabled());

      bar.setEnabled(true);

      assertTrue(file.isEnabled());
      assertTrue(edit.isEnabled());
      assertFalse(help.isEnabled());
    });
  }
}
