package com.commonplatform.framework.ui;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reports exceptions to the user. {@link #setup()} installs it as the handler of exceptions
 * that nobody caught (on the event dispatch thread and on any other thread); the
 * {@code handle} methods report a caught exception with a title and a message.
 */
public class AWTExceptionHandler
{
  private static final Logger logger = LogManager.getLogger(AWTExceptionHandler.class);

  /** number of stack frames shown to the user */
  private static final int SHOWN_FRAMES = 5;

  /**
   * Creates a handler.
   */
  public AWTExceptionHandler()
  {
  }

  /**
   * Installs the handler for uncaught exceptions of every thread, including the event dispatch
   * thread.
   */
  public static void setup()
  {
    // The AWT hook used by old JDKs: it instantiates this class and calls handle(Throwable).
    System.setProperty("sun.awt.exception.handler", AWTExceptionHandler.class.getName());
    Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
    {
      public void uncaughtException(Thread thread, Throwable throwable)
      {
        logger.error("Uncaught exception in thread " + thread.getName(), throwable);
        new AWTExceptionHandler().handle(throwable);
      }
    });
  }

  /**
   * Reports an exception that nobody caught.
   * 
   * @param throwable the exception
   */
  public void handle(Throwable throwable)
  {
    Application application = Application.getInstance();
    Component parent = null;
    if (application != null && application.getMainFrame() instanceof Component)
      parent = (Component) application.getMainFrame();
    handle(parent, throwable, "Unexpected error", null);
  }

  /**
   * Reports a caught exception.
   * 
   * @param parent the parent of the message dialog, may be null
   * @param throwable the exception
   * @param title the dialog title
   */
  public void handle(Component parent, Throwable throwable, String title)
  {
    handle(parent, throwable, title, null);
  }

  /**
   * Reports a caught exception: it is logged, and shown with the message and the exception text.
   * 
   * @param parent the parent of the message dialog, may be null
   * @param throwable the exception
   * @param title the dialog title
   * @param message the message shown before the exception text, may be null
   */
  public void handle(final Component parent, Throwable throwable, final String title, String message)
  {
    logger.error(title + (message != null ? ": " + message : ""), throwable);
    if (GraphicsEnvironment.isHeadless()) return;

    final String text = buildMessage(throwable, message);
    if (SwingUtilities.isEventDispatchThread())
      MessageDialog.showErrorDialog(parent, title, text, true, true);
    else
      SwingUtilities.invokeLater(() -> MessageDialog.showErrorDialog(parent, title, text, true, true));
  }

  /**
   * Builds the text shown to the user: the message, the exception and its first stack frames.
   * 
   * @param throwable the exception, may be null
   * @param message the message, may be null
   * @return the text
   */
  static String buildMessage(Throwable throwable, String message)
  {
    StringBuilder text = new StringBuilder();
    if (message != null && message.length() > 0) text.append(message).append("\n\n");
    if (throwable != null)
    {
      String detail = throwable.getLocalizedMessage();
      text.append(throwable.getClass().getSimpleName());
      if (detail != null) text.append(": ").append(detail);
      StackTraceElement[] frames = throwable.getStackTrace();
      for (int i = 0; i < frames.length && i < SHOWN_FRAMES; i++)
        text.append("\n    at ").append(frames[i]);
      Throwable cause = throwable.getCause();
      if (cause != null && cause != throwable)
        text.append("\nCaused by: ").append(cause);
    }
    return text.toString();
  }
}
