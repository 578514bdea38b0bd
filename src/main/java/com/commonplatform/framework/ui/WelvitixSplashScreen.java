package com.commonplatform.framework.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The splash screen shown while the application starts: product, version, build, licence
 * details and the current step of the start, with a progress bar. The movie named at
 * construction is not played; when it is missing that is only logged. Without a screen the
 * splash only logs its progress.
 */
public class WelvitixSplashScreen implements ProgressStatus
{
  private static final Logger logger = LogManager.getLogger(WelvitixSplashScreen.class);

  /** the window, or null without a screen */
  private JWindow m_window;

  private JLabel m_licenseLabel;
  private JLabel m_endDateLabel;
  private JLabel m_messageLabel;
  private JProgressBar m_progressBar;

  /** steps reported since processStarted */
  private int m_steps = 0;

  /**
   * Creates the splash screen; it is shown by {@link #processStarted}.
   * 
   * @param product the product name
   * @param company the licensee's company ("?" when not known yet)
   * @param registeredTo the licensee ("?" when not known yet)
   * @param image a picture for the splash, may be null
   * @param version the version text
   * @param build the build text
   * @param moviePath the path of the splash movie (may not exist)
   */
  public WelvitixSplashScreen(String product, String company, String registeredTo, Image image, String version,
      String build, String moviePath)
  {
    if (moviePath == null || !new File(moviePath).isFile())
      logger.info("No splash movie at " + moviePath);
    else
      logger.info("Splash movie " + moviePath + " is not played; showing the still splash screen");

    if (GraphicsEnvironment.isHeadless()) return;

    m_window = new JWindow();
    JPanel content = new JPanel();
    content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
    content.setBackground(Color.WHITE);
    content.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
        BorderFactory.createEmptyBorder(20, 30, 15, 30)));

    if (image != null) content.add(new JLabel(new ImageIcon(image)));
    JLabel productLabel = new JLabel(product == null ? "" : product);
    productLabel.setFont(productLabel.getFont().deriveFont(Font.BOLD, 28f));
    content.add(productLabel);
    content.add(new JLabel(version == null ? "" : version));
    JLabel buildLabel = new JLabel(build == null ? "" : build);
    buildLabel.setForeground(Color.GRAY);
    content.add(buildLabel);
    content.add(javax.swing.Box.createVerticalStrut(15));
    m_licenseLabel = new JLabel(licenseText(company, registeredTo));
    content.add(m_licenseLabel);
    m_endDateLabel = new JLabel(" ");
    content.add(m_endDateLabel);
    content.add(javax.swing.Box.createVerticalStrut(15));

    JPanel bottom = new JPanel(new BorderLayout(0, 4));
    bottom.setOpaque(false);
    bottom.setAlignmentX(Component.LEFT_ALIGNMENT);
    m_messageLabel = new JLabel(" ");
    m_progressBar = new JProgressBar();
    bottom.add(m_messageLabel, BorderLayout.NORTH);
    bottom.add(m_progressBar, BorderLayout.SOUTH);
    content.add(bottom);

    m_window.setContentPane(content);
    m_window.pack();
    Dimension size = m_window.getSize();
    m_window.setSize(Math.max(size.width, 460), size.height);
    m_window.setLocationRelativeTo(null);
  }

  /**
   * Shows the splash screen and starts a process.
   * 
   * @param message the first message
   * @param min the progress value at the start
   * @param max the progress value at the end; equal to min when the number of steps is not known
   * @param indeterminate true when the progress cannot be measured
   */
  public void processStarted(final String message, final int min, final int max, final boolean indeterminate)
  {
    logger.info(message);
    m_steps = 0;
    update(() -> {
      m_progressBar.setMinimum(min);
      m_progressBar.setMaximum(Math.max(min, max));
      m_progressBar.setValue(min);
      m_progressBar.setIndeterminate(indeterminate || max <= min);
      m_messageLabel.setText(message);
      m_window.setVisible(true);
      m_window.toFront();
    });
  }

  /**
   * Advances the progress by one step.
   */
  public void processInProgress()
  {
    m_steps++;
    update(() -> {
      if (!m_progressBar.isIndeterminate())
        m_progressBar.setValue(Math.min(m_progressBar.getMaximum(), m_progressBar.getMinimum() + m_steps));
    });
  }

  /**
   * Advances the progress and shows a message.
   * 
   * @param message the current step
   */
  public void processInProgress(final String message)
  {
    logger.info(message);
    processInProgress();
    update(() -> m_messageLabel.setText(message == null || message.length() == 0 ? " " : message));
  }

  /**
   * Ends the process and closes the splash screen.
   * 
   * @param success false when the start failed
   */
  public void processEnded(boolean success)
  {
    logger.info(success ? "Start completed" : "Start failed");
    update(() -> {
      m_window.setVisible(false);
      m_window.dispose();
    });
  }

  /**
   * Shows the licensee.
   * 
   * @param company the company
   * @param registeredTo the person
   * @param endDate the end of the licence (a Date or its text), may be null for no end
   */
  public void setLicenseDetails(final String company, final String registeredTo, Object endDate)
  {
    final String endText;
    if (endDate instanceof Date)
      endText = "License expires " + DateFormat.getDateInstance(DateFormat.LONG).format((Date) endDate);
    else
      endText = endDate == null ? " " : "License expires " + endDate;
    update(() -> {
      m_licenseLabel.setText(licenseText(company, registeredTo));
      m_endDateLabel.setText(endText);
    });
  }

  /**
   * Shows a text about the end of the licence.
   * 
   * @param endDate the text, may be empty
   */
  public void setEndDateString(final String endDate)
  {
    update(() -> m_endDateLabel.setText(endDate == null || endDate.trim().length() == 0 ? " " : endDate.trim()));
  }

  /**
   * @return the splash window (a parent for error dialogs), or null without a screen
   */
  public Component getUIComponent()
  {
    return m_window;
  }

  /**
   * @return the licensee line, empty while company and person are not known
   */
  private static String licenseText(String company, String registeredTo)
  {
    boolean knownCompany = company != null && company.length() > 0 && !"?".equals(company);
    boolean knownPerson = registeredTo != null && registeredTo.length() > 0 && !"?".equals(registeredTo);
    if (!knownCompany && !knownPerson) return " ";
    StringBuilder text = new StringBuilder("Licensed to ");
    if (knownPerson) text.append(registeredTo);
    if (knownPerson && knownCompany) text.append(", ");
    if (knownCompany) text.append(company);
    return text.toString();
  }

  /**
   * Runs a change of the window on the event dispatch thread; does nothing without a window.
   */
  private void update(Runnable change)
  {
    if (m_window == null) return;
    if (SwingUtilities.isEventDispatchThread())
      change.run();
    else
      SwingUtilities.invokeLater(change);
  }
}
