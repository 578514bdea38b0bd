package com.commonplatform.framework.ui;

import java.awt.Component;

/**
 * Reports the progress of a long task (the start of the application, loading plug-ins) to the
 * user, for example on a splash screen.
 */
public interface ProgressStatus
{
  /**
   * Signals that the task is still progressing, without a new message.
   */
  public void processInProgress();

  /**
   * Signals that the task is progressing and shows a message.
   * 
   * @param message the text describing the current step
   */
  public void processInProgress(String message);

  /**
   * @return the component that shows the progress, usable as a dialog parent (may be null)
   */
  public Component getUIComponent();
}
