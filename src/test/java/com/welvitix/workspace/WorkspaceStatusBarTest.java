package com.welvitix.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The workspace status bar on the framework's JStatusBar: its panes are locked, so activating
 * another window (a reset) keeps them, while clear() empties all but the error count.
 */
public class WorkspaceStatusBarTest
{
  @Test
  public void resetKeepsPanesAndClearKeepsErrors() throws Exception
  {
    SwingUtilities.invokeAndWait(() -> {
      WorkspaceStatusBar bar = new WorkspaceStatusBar();
      bar.setTool("Rotate");
      bar.setNetCharge(-2);
      bar.setExceptionsInfo("3 errors");
      bar.setMolecularFormula(new StringBuffer("C6H12O6"));

      bar.reset();
      assertEquals("Rotate", bar.getPane(WorkspaceStatusBar.TOOL).getText());
      assertEquals(" Net Charge: -2 ", bar.getPane(WorkspaceStatusBar.CHARGE).getText());

      bar.clear();
      assertEquals("", bar.getPane(WorkspaceStatusBar.TOOL).getText());
      assertFalse(bar.getPane(WorkspaceStatusBar.FORMULA).isVisible());
      assertEquals("3 errors", bar.getPane(WorkspaceStatusBar.ERRORCOUNT).getText());
      assertTrue(bar.getPane(WorkspaceStatusBar.ERRORCOUNT).isVisible());
    });
  }
}
