package com.commonplatform.framework.mdi;

/**
 * A window that shows a {@link View}. The MDI child windows implement it; a view reaches its
 * window through {@link View#getWindow()}.
 */
public interface Window
{
  /**
   * Brings the window in front of the other windows.
   */
  public void toFront();

  /**
   * @return the title of the window
   */
  public String getTitle();

  /**
   * @param title the new title of the window
   */
  public void setTitle(String title);
}
