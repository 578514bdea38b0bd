package com.commonplatform.framework.ui;

/**
 * Arranges the windows of an {@link ApplicationFrame}.
 */
public interface WindowManager
{
  /**
   * Arranges the windows overlapping, each one offset from the previous one.
   */
  public void cascadeWindows();

  /**
   * Arranges the windows side by side so that they share the available space evenly.
   */
  public void tileWindowsEvenly();
}
