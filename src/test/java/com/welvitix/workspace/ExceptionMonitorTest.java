package com.welvitix.workspace;

import static org.junit.Assert.assertEquals;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.junit.Test;

/**
 * The logging configuration hands every logged throwable to the exception
 * monitor (the AppendMonitor appender), which counts it in the status bar's exception pane.
 */
public class ExceptionMonitorTest
{
  @Test
  public void loggedExceptionShowsInTheStatusBar() throws Exception
  {
    final WorkspaceStatusBar[] bar = new WorkspaceStatusBar[1];
    SwingUtilities.invokeAndWait(() -> new ExceptionMonitor(null, bar[0] = new WorkspaceStatusBar()));
    LogManager.getLogger(ExceptionMonitorTest.class).error("Unexpected error", new NumberFormatException("For input string: \"abc\""));
    final String[] pane = new String[1];
    SwingUtilities.invokeAndWait(() -> pane[0] = bar[0].getPane(WorkspaceStatusBar.ERRORCOUNT).getText());
    assertEquals("1 exception", pane[0]);
  }
}
