package com.commonplatform.framework.ui;

import java.awt.datatransfer.ClipboardOwner;

/**
 * The base of every application: a singleton that owns the main frame and the clipboard
 * content it puts there. The constructor registers the instance returned by
 * {@link #getInstance()}.
 */
public abstract class Application implements ClipboardOwner
{
  /** the running application, set by the constructor */
  protected static Application m_application = null;

  /**
   * Creates the application and registers it as the running instance.
   */
  protected Application()
  {
    m_application = this;
  }

  /**
   * @return the running application, or null before one was created
   */
  public static Application getInstance()
  {
    return m_application;
  }

  /**
   * @return the name of the application
   */
  public abstract String getName();

  /**
   * @return the main frame of the application
   */
  public abstract ApplicationFrame getMainFrame();

  /**
   * Creates the main frame; called once when the frame is first needed.
   * 
   * @return the new main frame
   */
  public abstract ApplicationFrame createMainFrame();
}
