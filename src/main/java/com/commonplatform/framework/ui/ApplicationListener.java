package com.commonplatform.framework.ui;

import java.util.EventListener;

/**
 * Receives the application-wide events of an {@link Application}: frame state changes, the
 * life cycle of documents and custom events. Registered through
 * {@code MDIApplication.addListener}.
 */
public interface ApplicationListener extends EventListener
{
  /** The main frame was minimized. */
  public void onMinimized(ApplicationEvent event);

  /** The main frame was maximized. */
  public void onMaximized(ApplicationEvent event);

  /** The main frame was restored from minimized or maximized state. */
  public void onRestored(ApplicationEvent event);

  /** A new document was created. */
  public void onDocumentCreated(ApplicationEvent event);

  /** The type of a document changed (for example a molecule became a crystal cell). */
  public void onDocumentTypeChanged(ApplicationEvent event);

  /** A document was renamed; {@link ApplicationEvent#getOldName()} holds the former file. */
  public void onDocumentRenamed(ApplicationEvent event);

  /** A document was opened. */
  public void onDocumentOpened(ApplicationEvent event);

  /** The application is about to close. */
  public void onClosing(ApplicationEvent event);

  /** A document is about to be closed. */
  public void onDocumentAboutToClose(ApplicationEvent event);

  /** A document was closed. */
  public void onDocumentClosed(ApplicationEvent event);

  /** Any other event fired by the application. */
  public void onEventFired(ApplicationEvent event);
}
