package com.commonplatform.framework.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The status bar rules: panes are addressed by name, an empty pane is hidden, and a reset
 * clears the unlocked panes and the progress but keeps the locked ones.
 */
public class JStatusBarTest
{
  @Test
  public void resetKeepsLockedPanes() throws Exception
  {
    SwingUtilities.invokeAndWait(() -> {
      JStatusBar bar = new JStatusBar(new String[] { "TOOL", "ERRORS" }, true, true, true, "Ready");
      bar.getPane("ERRORS").setLocked(true);
      bar.setPaneText("TOOL", "Select");
      bar.setPaneText("ERRORS", "2 errors");
      bar.getProgressBar().getProgressLabel().setText("Saving...");
      bar.showProgressBar(true);

      assertTrue(bar.getPane("TOOL").isVisible());
      assertTrue(bar.getProgressBar().isVisible());

      bar.reset();

      assertEquals("", bar.getPane("TOOL").getText());
      assertFalse(bar.getPane("TOOL").isVisible());
      assertEquals("2 errors", bar.getPane("ERRORS").getText());
      assertFalse(bar.getProgressBar().isVisible());
      assertEquals("", bar.getProgressBar().getProgressLabel().getText());
    });
  }
}
