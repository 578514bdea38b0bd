package com.commonplatform.framework.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * The status bar at the bottom of the main frame: a message on the left, named panes on the
 * right (in the order given), and a progress area that is shown on demand. A locked pane keeps
 * its text when the bar is {@link #reset() reset}; an empty pane is hidden.
 */
public class JStatusBar extends JPanel
{
  private static final long serialVersionUID = 1L;

  /** the text shown when there is no message */
  private final String m_readyText;

  /** the message on the left */
  private final JLabel m_message;

  /** the panes by name, in display order */
  private final Map<String, Pane> m_panes = new LinkedHashMap<String, Pane>();

  /** the progress area, or null when the bar has none */
  private final ProgressArea m_progressArea;

  /**
   * Creates a status bar.
   * 
   * @param panes the names of the panes, in display order
   * @param showMessage true to show the message area on the left
   * @param showProgress true to have a progress area (shown with {@link #showProgressBar})
   * @param showStopButton true to give the progress area a Stop button
   * @param readyText the message shown when there is nothing else to say
   */
  public JStatusBar(String[] panes, boolean showMessage, boolean showProgress, boolean showStopButton, String readyText)
  {
    super(new BorderLayout(4, 0));
    setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
    m_readyText = readyText == null ? "" : readyText;

    m_message = new JLabel(m_readyText);
    m_message.setVisible(showMessage);
    add(m_message, BorderLayout.CENTER);

    JPanel right = new JPanel();
    right.setLayout(new BoxLayout(right, BoxLayout.X_AXIS));
    if (showProgress)
    {
      m_progressArea = new ProgressArea(showStopButton);
      m_progressArea.setVisible(false);
      right.add(m_progressArea);
    }
    else
    {
      m_progressArea = null;
    }
    if (panes != null)
    {
      for (String name : panes)
      {
        Pane pane = new Pane(name);
        m_panes.put(name, pane);
        right.add(pane);
      }
    }
    add(right, BorderLayout.EAST);
  }

  /**
   * @param name the name of a pane
   * @return the pane, or null when there is no pane of that name
   */
  public Pane getPane(String name)
  {
    return m_panes.get(name);
  }

  /**
   * Sets the text of a pane; an empty text hides the pane.
   * 
   * @param name the name of the pane
   * @param text the text, may be null
   */
  public void setPaneText(String name, String text)
  {
    final Pane pane = m_panes.get(name);
    if (pane == null) return;
    final String value = text == null ? "" : text;
    runOnEdt(() -> {
      pane.setText(value);
      pane.setVisible(value.length() > 0);
      revalidate();
    });
  }

  /**
   * Shows a message on the left; null or empty shows the ready text.
   * 
   * @param message the message
   */
  public void setStatusMessage(String message)
  {
    final String value = message == null || message.length() == 0 ? m_readyText : message;
    runOnEdt(() -> m_message.setText(value));
  }

  /**
   * @return the progress area, or null when the bar has none
   */
  public ProgressArea getProgressBar()
  {
    return m_progressArea;
  }

  /**
   * Shows or hides the progress area. Hiding it also clears its label and progress.
   * 
   * @param show true to show it
   */
  public void showProgressBar(final boolean show)
  {
    if (m_progressArea == null) return;
    runOnEdt(() -> {
      if (!show) m_progressArea.clear();
      m_progressArea.setVisible(show);
      revalidate();
    });
  }

  /**
   * Returns the bar to its idle state: the ready message, no progress, and the texts of the
   * panes that are not locked cleared.
   */
  public void reset()
  {
    setStatusMessage(null);
    showProgressBar(false);
    for (Map.Entry<String, Pane> entry : m_panes.entrySet())
      if (!entry.getValue().isLocked()) setPaneText(entry.getKey(), "");
  }

  /**
   * Runs a change of the bar on the event dispatch thread.
   */
  private static void runOnEdt(Runnable change)
  {
    if (SwingUtilities.isEventDispatchThread())
      change.run();
    else
      SwingUtilities.invokeLater(change);
  }

  /**
   * A named pane of the status bar.
   */
  public static class Pane extends JLabel
  {
    private static final long serialVersionUID = 1L;

    /** true when the text survives a reset of the bar */
    private boolean m_locked = false;

    /**
     * Creates an empty, hidden pane.
     * 
     * @param name the name of the pane
     */
    public Pane(String name)
    {
      super("");
      setName(name);
      setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(),
          BorderFactory.createEmptyBorder(0, 3, 0, 3)));
      setVisible(false);
    }

    /**
     * @param locked true to keep the text when the bar is reset
     */
    public void setLocked(boolean locked)
    {
      m_locked = locked;
    }

    /**
     * @return true when the text survives a reset of the bar
     */
    public boolean isLocked()
    {
      return m_locked;
    }
  }

  /**
   * The progress area: a label, a progress bar and an optional Stop button.
   */
  public static class ProgressArea extends JPanel
  {
    private static final long serialVersionUID = 1L;

    private final JLabel m_label = new JLabel();
    private final JProgressBar m_bar = new JProgressBar();
    private final JButton m_stop;

    /** set when the user pressed Stop since the area was last shown */
    private volatile boolean m_stopRequested = false;

    /**
     * Creates the area.
     * 
     * @param withStopButton true to add a Stop button
     */
    public ProgressArea(boolean withStopButton)
    {
      super(new FlowLayout(FlowLayout.RIGHT, 4, 0));
      m_bar.setPreferredSize(new Dimension(150, m_bar.getPreferredSize().height));
      add(m_label);
      add(m_bar);
      if (withStopButton)
      {
        m_stop = new JButton("Stop");
        m_stop.setMargin(new java.awt.Insets(0, 4, 0, 4));
        m_stop.addActionListener(e -> m_stopRequested = true);
        add(m_stop);
      }
      else
      {
        m_stop = null;
      }
    }

    /** @return the label before the progress bar */
    public JLabel getProgressLabel()
    {
      return m_label;
    }

    /** @return the progress bar */
    public JProgressBar getProgressBar()
    {
      return m_bar;
    }

    /**
     * Enables or disables the Stop button.
     */
    public void enableStopButton(boolean enable)
    {
      if (m_stop != null) m_stop.setEnabled(enable);
    }

    /**
     * @return true when the user pressed Stop since the area was last cleared
     */
    public boolean isStopRequested()
    {
      return m_stopRequested;
    }

    /** Clears label, progress and the stop request. */
    void clear()
    {
      m_label.setText("");
      m_bar.setValue(m_bar.getMinimum());
      m_bar.setIndeterminate(false);
      m_stopRequested = false;
    }
  }
}
