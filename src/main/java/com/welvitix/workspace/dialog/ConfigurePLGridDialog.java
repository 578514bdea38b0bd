/*
 * Runs a modal Swing dialog that reads and rewrites the PBS settings (grant ID, walltime, memory,
 * submit queue) of a qsub.sh script kept on a PLGrid host, talking to it over HTTP through
 * PLGridToolbox. The Query and Update buttons set the shared action field and start a background
 * thread on this object's run(), which disables the buttons, dispatches to queryPLGridOverHTTP or
 * updatePLGridOverHTTP, and then re-enables them. Update first runs validateInput, which parses
 * the fields into grantID, walltimeMin and memoryMB, and then sends one search-and-replace request
 * per setting. Query downloads the script to a temp file and matches each line against four
 * patterns to fill the fields. The cancelled flag, set by the Close/Cancel button, stops an update
 * between steps and reaches downloads through the transferred callback's return value.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.Credentials;
import com.welvitix.queue.http.PLGridResponse;
import com.welvitix.queue.http.PLGridToolbox;
import com.welvitix.queue.http.PLGridUserProxyResponse;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Pops up dialog to configure batch for PLGrid.
 */
public class ConfigurePLGridDialog extends JDialog implements Runnable, PLGridToolbox.HTTPTransferListener
{
  //--------------------------------------------------------------------------
  // STATIC FIELDS
  //--------------------------------------------------------------------------

  private static final long serialVersionUID = 1L;

  private static final Logger logger = LogManager.getLogger(ConfigurePLGridDialog.class);

  /**
   * Set by the button handler just before the worker thread starts, and read once in run() to pick
   * the query or update path.
   */
  private enum Action
  {
    QUERY, UPDATE
  }

  /**
   * Each pattern must match a whole line, because of the leading and trailing .*, and needs the
   * directive inside single or double quotes. For example, the line echo '#PBS -A abc' >>
   * $SCRIPTFILE gives group 1 "abc", because the greedy \S+ backs off so that the closing quote
   * can match.
   */
  private static final Pattern GRANT_ID_PATTERN =
      Pattern.compile(".*['\"]#PBS\\s+-A\\s+(\\S+)['\"].*");
  /**
   * Group 1 is the hours and group 2 the minutes, each exactly two digits; the seconds are
   * required but not captured, so '#PBS -l walltime=72:30:00' yields 72 and 30.
   */
  private static final Pattern WALLTIME_PATTERN =
      Pattern.compile(".*['\"]#PBS\\s+-l\\s+walltime=(\\d\\d):(\\d\\d):\\d\\d['\"].*");
  /**
   * Only a lowercase "mb" suffix matches, the same form that the update step writes.
   */
  private static final Pattern MEMORY_PATTERN =
      Pattern.compile(".*['\"]#PBS\\s+-l\\s+mem=(\\d+)mb['\"].*");
  /**
   * Captures the queue name after -q; the main method checks this pattern against a sample echo
   * line.
   */
  private static final Pattern QUEUE_PATTERN =
      Pattern.compile(".*['\"]#PBS\\s+-q\\s+(\\S+)['\"].*");

  /**
   * The grain transfer size in bytes used when transferring files to PLGrid.
   */
  private static final int TRANSFER_GRAIN_SIZE = 2 * 1024 * 1024;

  /**
   * Maximum walltime value in minutes that can be requested from PLGrid batch.
   */
  private static final int WALLTIME_LIMIT_IN_MINUTES = 72 * 60;

  //--------------------------------------------------------------------------
  // INSTANCE FIELDS
  //--------------------------------------------------------------------------

  private JPanel plGridPanel;
  private JButton cancelCloseButton;
  private JButton updateButton;
  private JButton queryButton;
  private JPanel buttonGridPanel;
  private JPanel buttonPanel;
  private JTextArea outputArea;
  private JTextField grantTextField;
  private JLabel grantLabel;
  private JScrollPane outputScrollPane;
  private JComboBox<String> submitQueueCombo;
  private JLabel queueNameLabel;
  private JLabel memMBLabel;
  private JTextField memTextField;
  private JPanel memoryPanel;
  private JLabel memoryLabel;
  private JLabel walltimeMinLabel;
  private JTextField walltimeMinTextField;
  private JLabel walltimeHLabel;
  private JTextField walltimeHoursTextField;
  private JPanel walltimePanel;
  private JLabel walltimeLabel;

  /**
   * Supplies the proxy certificate, host name and login used by both remote operations.
   */
  private Credentials cr;
  /**
   * Set on the event thread by the Close/Cancel button, which also disposes the dialog; the worker
   * checks it after each remote step and the transfer callback returns its negation.
   */
  private boolean cancelled;
  /**
   * Byte count last reported to transferred; reset to zero before each download so the progress
   * dots start from the first grain.
   */
  private long transferredBytes;

  /**
   * Written by validateInput; a value of 0 means the update skips that setting.
   */
  private int walltimeMin, memoryMB;
  /**
   * Null after validation when the grant field is blank, which makes the update skip the grant
   * step.
   */
  private String grantID;
  private Action action;

  /**
   * Builds the whole component tree before positioning, so that the packed size is known when the
   * dialog is centred on the parent.
   */
  public ConfigurePLGridDialog(Window parent, Credentials cr)
  {
    super(parent);
    this.cr = cr;
    initGUI();
    setLocationRelativeTo(parent);
  }

  private void initGUI()
  {
    // Modal, so a caller's setVisible(true) blocks until the dialog is disposed, while the remote
    // work runs on its own thread and keeps the dialog responsive.
    setModal(true);
    setTitle("Configure PLGrid");
    {
      plGridPanel = new JPanel();
      getContentPane().add(plGridPanel, BorderLayout.NORTH);
      GridBagLayout serverDetailsPanelLayout = new GridBagLayout();
      // Five columns: grant, walltime, memory and queue, plus a last column with weight 0.96 that
      // takes up extra width so the four settings stay packed to the left.
      serverDetailsPanelLayout.columnWidths = new int[]
      {7, 7, 7, 7, 7};
      serverDetailsPanelLayout.rowHeights = new int[]
      {7, 7};
      serverDetailsPanelLayout.columnWeights = new double[]
      {0.01, 0.01, 0.01, 0.01, 0.96};
      serverDetailsPanelLayout.rowWeights = new double[]
      {0.1, 0.1};
      plGridPanel.setLayout(serverDetailsPanelLayout);
      plGridPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
      {
        grantLabel = new JLabel();
        // Labels go in row 0 and their editors in row 1 of the same column: grant 0, walltime 1,
        // memory 2, queue 3.
        plGridPanel.add(getQueueNameLabel(), new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START,
            GridBagConstraints.NONE, new Insets(10, 20, 0, 0), 0, 0));
        plGridPanel.add(getMemoryPanel(), new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 20, 10, 0), 0, 0));
        plGridPanel.add(getMemoryLabel(), new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START,
            GridBagConstraints.NONE, new Insets(10, 20, 0, 0), 0, 0));
        plGridPanel.add(getWalltimeLabel(), new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START,
            GridBagConstraints.NONE, new Insets(10, 20, 0, 0), 0, 0));
        plGridPanel.add(grantLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START,
            GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
        grantLabel.setText("grant ID:");
      }
      {
        grantTextField = new JTextField();
        plGridPanel.add(grantTextField, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER,
            GridBagConstraints.NONE, new Insets(5, 10, 10, 0), 0, 0));
      }
      {
        plGridPanel.add(getWalltimePanel(), new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 20, 10, 0), 0, 0));
      }
      {
        plGridPanel.add(getSubmitQueueCombo(), new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 20, 10, 0), 0, 0));
      }
      {
        grantTextField.setColumns(10);
        grantTextField
            .setToolTipText("This parameter is optional. " + "When left blank, PLGrid will use a default "
                    + "grant ID.");
      }
    }
    {
      outputScrollPane = new JScrollPane();
      outputScrollPane.setBorder(new BevelBorder(BevelBorder.LOWERED));
      outputScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      outputScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
      getContentPane().add(outputScrollPane, BorderLayout.CENTER);
      {
        outputArea = new JTextArea();
        outputScrollPane.setViewportView(outputArea);
        outputArea.setEditable(false);
        outputArea.setBackground(getBackground());
        outputArea.setLineWrap(false);
        // A monospaced font keeps the remote command output aligned, and rows and columns give the
        // packed dialog an 80x20 character log area.
        outputArea.setFont(new Font("Monospaced", Font.PLAIN, 11));
        outputArea.setRows(20);
        outputArea.setColumns(80);
      }
    }

    {
      buttonPanel = new JPanel();
      FlowLayout buttonPanelLayout = new FlowLayout();
      buttonPanelLayout.setAlignment(FlowLayout.RIGHT);
      getContentPane().add(buttonPanel, BorderLayout.SOUTH);
      buttonPanel.setLayout(buttonPanelLayout);
      {
        buttonGridPanel = new JPanel();
        buttonGridPanel.setBorder(new EmptyBorder(10, 0, 10, 10));
        // With rows set to 1, GridLayout ignores the column count, so the Query, Update and Close
        // buttons all sit in one row of equal-width cells.
        GridLayout buttonGridPanelLayout = new GridLayout(1, 2);
        buttonGridPanelLayout.setColumns(2);
        buttonGridPanelLayout.setHgap(5);
        buttonGridPanelLayout.setVgap(5);
        buttonPanel.add(buttonGridPanel);
        buttonGridPanel.setLayout(buttonGridPanelLayout);
        {
          updateButton = new JButton();
          // The Query button comes from its lazy getter and is added first, so it appears to the
          // left of Update.
          buttonGridPanel.add(getQueryButton());
          buttonGridPanel.add(updateButton);
          updateButton.setText("Update");
          updateButton.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent event)
            {
              // Validation runs on the event thread and stores its results in fields, so the
              // worker only reads values that have already been checked; invalid input shows a
              // message and no thread is started.
              if (validateInput())
              {
                action = Action.UPDATE;
                new Thread(ConfigurePLGridDialog.this, "Update PLGrid thread").start();
              }
            }
          });
        }
        {
          cancelCloseButton = new JButton();
          buttonGridPanel.add(cancelCloseButton);
          cancelCloseButton.setText("Close");
          cancelCloseButton.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent event)
            {
              // Disposing closes the modal dialog right away; a running worker sees the flag only
              // at its next check.
              cancelled = true;
              dispose();
            }
          });
        }
      }
    }
    pack();
  }

  private boolean validateInput()
  {
    // Trimmed text; a blank field becomes null, meaning leave the remote grant ID unchanged.
    grantID = grantTextField.getText().trim();
    if (grantID.length() == 0)
    {
      grantID = null;
    }
    else
    {
      for (char c : grantID.toCharArray())
      {
        // Character.isLetter and isDigit also accept non-ASCII letters and digits, so the allowed
        // set here is wider than plain ASCII.
        if (c != '-' && c != '_' && !Character.isDigit(c) && !Character.isLetter(c))
        {
          JOptionPane.showMessageDialog(this,
              "Invalid content of grant ID." + " Only letters, digits, underscore and hyphen are allowed.",
              "Update configuration", JOptionPane.INFORMATION_MESSAGE);
          return false;
        }
      }
    }

    // Either walltime field may be blank; hours are converted to minutes and the minutes added, so
    // "2" and "30" give 150, and both blank gives 0, which skips the walltime step.
    walltimeMin = 0;
    try
    {
      if (walltimeHoursTextField.getText().trim().length() > 0)
      {
        walltimeMin = Integer.parseInt(walltimeHoursTextField.getText().trim()) * 60;
      }
      if (walltimeMinTextField.getText().trim().length() > 0)
      {
        walltimeMin += Integer.parseInt(walltimeMinTextField.getText().trim());
      }
    }
    catch (NumberFormatException nfe)
    {
      JOptionPane.showMessageDialog(this, "walltime is not a valid number", "Update configuration",
          JOptionPane.INFORMATION_MESSAGE);
      return false;
    }

    // The limit is 72 * 60 = 4320 minutes, so 72h 0min passes and 72h 1min (4321) is rejected with
    // "walltime limit is 72h".
    if (walltimeMin > WALLTIME_LIMIT_IN_MINUTES)
    {
      JOptionPane.showMessageDialog(this, "walltime limit is " + (WALLTIME_LIMIT_IN_MINUTES / 60) + "h",
          "Update configuration", JOptionPane.INFORMATION_MESSAGE);
      return false;
    }

    // A blank memory field gives 0, so no memory change is sent.
    memoryMB = 0;
    try
    {
      if (memTextField.getText().trim().length() > 0)
      {
        memoryMB = Integer.parseInt(memTextField.getText().trim());
      }
    }
    catch (NumberFormatException nfe)
    {
      JOptionPane.showMessageDialog(this, "Requested memory is not a valid number", "Update configuration",
          JOptionPane.INFORMATION_MESSAGE);
      return false;
    }
    return true;
  }

  /**
   * Runs on the thread started by a button handler; the UI changes are wrapped in invokeAndWait so
   * the buttons are disabled before any remote call starts.
   */
  public void run()
  {
    try
    {
      SwingUtilities.invokeAndWait(new Runnable()
      {
        public void run()
        {
          queryButton.setEnabled(false);
          updateButton.setEnabled(false);
          cancelCloseButton.setText("Cancel");
        }
      });
    }
    catch (InterruptedException | InvocationTargetException e)
    {
    }

    // Dispatches on the action set by the button that started this thread.
    if (action == Action.UPDATE)
    {
      updatePLGridOverHTTP();
    }
    else if (action == Action.QUERY)
    {
      queryPLGridOverHTTP();
    }

    // Runs after either path returns, including early returns on failure or cancel, so the buttons
    // are always re-enabled and the button shows "Close" again.
    try
    {
      SwingUtilities.invokeAndWait(new Runnable()
      {
        public void run()
        {
          queryButton.setEnabled(true);
          updateButton.setEnabled(true);
          cancelCloseButton.setText("Close");
        }
      });
    }
    catch (InterruptedException | InvocationTargetException e)
    {
    }
  }

  /**
   * Works in two stages. First it makes sure a certificate proxy exists, fetching a user proxy
   * when the credentials say one must be retrieved, and any failure there is logged and ends the
   * method. Then it applies grant, walltime, memory and queue changes in that order, one remote
   * request each. A failed response or a cancel returns right away without printing "Update
   * stopped"; only an IOException from a step leads to that message.
   */
  private void updatePLGridOverHTTP()
  {
    String base64Key = null;
    boolean scriptAccomplished;
    String output;
    try
    {
      if (cr.getType() == Credentials.Type.CERTIFICATE_TO_BE_RETRIEVED)
      {
        PLGridUserProxyResponse resp = PLGridToolbox.userProxy(cr);
        if (!resp.isResponseOK())
        {
          // Turned into an exception so that the catch below reports it the same way as a failure
          // to load the certificate.
          throw new IOException("Failed to obtain user proxy:\n" + resp.getCombinedOutput());
        }
      }
      base64Key = cr.getCertificateProxy();
      // Assigned inside the try because the catch always returns, which lets the compiler treat
      // scriptAccomplished as definitely assigned where it is tested after the second try.
      scriptAccomplished = false;
      output = null;
    }
    catch (Exception ex)
    {
      logger.error("Failed to load certificate", ex);
      appendOnAWTThread("Failed to load certificate due to: " + ex.getMessage());
      return;
    }

    try
    {
      PLGridResponse response = null;
      // A relative path passed as is to updateRemoteFile, whereas the query path builds an
      // absolute path from the login.
      String qsubPath = "WELVITIX_server/qsub.sh";

      if (grantID != null)
      {
        appendOnAWTThread("Setting grant ID " + grantID);

        // This search text is not compiled here; it is passed as plain text to updateRemoteFile
        // along with the replacement. Its character class accepts ASCII letters of either case,
        // digits, underscore and hyphen after -A.
        String oldGrantID = "PBS \\+-A \\+[a-zA-Z0-9_-]\\+";
        // The replacement text has no quotes; only the directive part inside the quoted echo line
        // is rewritten.
        String newGrantID = "PBS -A " + grantID;

        response = PLGridToolbox.updateRemoteFile(base64Key, oldGrantID, newGrantID, qsubPath, cr.getHostName());
        output = response.getCombinedOutput();
        if (containsText(output))
        {
          appendOnAWTThread(output);
        }
        // The same check follows each step: the remote output is shown first, then the method
        // stops on a failed response or a cancel, so later settings are not touched.
        if (!response.isResponseOK() || cancelled)
        {
          return;
        }
      }

      if (walltimeMin > 0)
      {
        String oldWalltime = "walltime=..:..:..";
        // Splits the minutes back into hours and minutes with zero padding, e.g. 150 gives
        // "walltime=02:30:00" and 4320 gives "walltime=72:00:00", with seconds always 00.
        String newWalltime = String.format("walltime=%02d:%02d:00", (walltimeMin / 60), (walltimeMin % 60));
        appendOnAWTThread("Setting " + newWalltime);
        response = PLGridToolbox.updateRemoteFile(base64Key, oldWalltime, newWalltime, qsubPath, cr.getHostName());
        output = response.getCombinedOutput();
        if (containsText(output))
        {
          appendOnAWTThread(output);
        }
        if (!response.isResponseOK() || cancelled)
        {
          return;
        }
      }

      if (memoryMB > 0)
      {
        String oldMemory = "mem=[0-9]\\+mb";
        // For example, 2048 gives "mem=2048mb", which is the form MEMORY_PATTERN reads back on the
        // next query.
        String newMemory = "mem=" + memoryMB + "mb";
        appendOnAWTThread("Setting " + newMemory);
        response = PLGridToolbox.updateRemoteFile(base64Key, oldMemory, newMemory, qsubPath, cr.getHostName());
        output = response.getCombinedOutput();
        if (containsText(output))
        {
          appendOnAWTThread(output);
        }
        if (!response.isResponseOK() || cancelled)
        {
          return;
        }
      }

      // The queue step has no "unset" case: the selected combo item is always sent, even when only
      // other settings changed.
      String submitQueueName = getSubmitQueueCombo().getSelectedItem().toString();
      appendOnAWTThread("Selecting " + submitQueueName + " queue");

      // The character class here covers lowercase letters only, unlike the grant search text,
      // which accepts either case.
      String oldQueue = "PBS \\+-q \\+[a-z0-9_-]\\+";
      String newQueue = "PBS -q " + submitQueueName;

      response = PLGridToolbox.updateRemoteFile(base64Key, oldQueue, newQueue, qsubPath, cr.getHostName());
      output = response.getCombinedOutput();
      if (containsText(output))
      {
        appendOnAWTThread(output);
      }
      if (!response.isResponseOK() || cancelled)
      {
        return;
      }

      // Reached only when every requested step succeeded and no cancel was seen.
      scriptAccomplished = true;
    }
    catch (IOException ioe)
    {
      logger.error("Cannot execute command", ioe);
      appendOnAWTThread(ioe.getLocalizedMessage());
    }

    if (scriptAccomplished)
    {
      logger.info("Configuration updated. You can click Query to verify.");
      appendOnAWTThread("Configuration updated. You can click Query to verify.");
      // Set here as well as at the end of run() so the label reads "Close" as soon as the success
      // message is shown.
      switchCancelToClose();
    }
    else
    {
      appendOnAWTThread("Update stopped");
    }
  }

  /**
   * Uses the same proxy stage as the update, then downloads the remote qsub.sh into a temp file
   * and scans it. Each detected value is pushed into its field on the event thread, so a following
   * Update sends back what was read unless the user edits it.
   */
  private void queryPLGridOverHTTP()
  {
    String base64Key = null;
    boolean queryAccomplished;
    try
    {
      if (cr.getType() == Credentials.Type.CERTIFICATE_TO_BE_RETRIEVED)
      {
        PLGridUserProxyResponse resp = PLGridToolbox.userProxy(cr);
        if (!resp.isResponseOK())
        {
          throw new IOException("Failed to obtain user proxy:\n" + resp.getCombinedOutput());
        }
      }
      base64Key = cr.getCertificateProxy();
      queryAccomplished = false;
    }
    catch (Exception ex)
    {
      logger.error("Failed to load certificate", ex);
      appendOnAWTThread("Failed to load certificate due to: " + ex.getMessage());
      return;
    }

    try
    {
      // The remote home directory is built from the login, e.g. login "abc" gives
      // /people/abc/WELVITIX_server/qsub.sh.
      String remoteHomeDir = "/people/" + cr.getLogin();
      String qsubPath = remoteHomeDir + "/WELVITIX_server/qsub.sh";
      appendOnAWTThread("Downloading " + qsubPath);
      // A new temp file is made for every query and is removed only when the JVM exits.
      File localQsubFile = File.createTempFile("qsub", ".sh");
      localQsubFile.deleteOnExit();

      // Reset before the download so that transferred counts grains from zero for this file.
      transferredBytes = 0;
      // Passing this as the listener routes progress to transferred, whose return value carries
      // the cancel flag.
      PLGridResponse response = PLGridToolbox.download(base64Key, qsubPath, localQsubFile, this);
      String output = response.getCombinedOutput();
      if (containsText(output))
      {
        appendOnAWTThread(output);
      }
      // On failure or cancel the method returns before parsing, so fields keep their current
      // values and "Query stopped" is not printed.
      if (!response.isResponseOK() || cancelled)
      {
        return;
      }

      BufferedReader br = new BufferedReader(new FileReader(localQsubFile));
      try
      {
        String line = null;
        // Each line is tested against the grant, walltime, memory and queue patterns in that
        // order, and the first match moves on to the next line; if several lines match the same
        // pattern, the last one's value ends up in the field.
        while ((line = br.readLine()) != null)
        {
          Matcher grantIDMatcher = GRANT_ID_PATTERN.matcher(line);
          if (grantIDMatcher.matches())
          {
            final String detectedGrantID = grantIDMatcher.group(1);
            // Posted with invokeLater because Swing components must be changed on the event
            // thread; the following appendOnAWTThread is queued after it, so the field is set
            // before the log line appears.
            SwingUtilities.invokeLater(() -> grantTextField.setText(detectedGrantID));
            appendOnAWTThread("Detected grant ID " + grantIDMatcher.group(1));
            continue;
          }

          Matcher walltimeMatcher = WALLTIME_PATTERN.matcher(line);
          if (walltimeMatcher.matches())
          {
            // Parsing drops leading zeros, so "08" shows as 8 in the hours field; two-digit
            // captures keep both values at 99 or less.
            int hours = Integer.parseInt(walltimeMatcher.group(1));
            SwingUtilities.invokeLater(() -> walltimeHoursTextField.setText(Integer.toString(hours)));
            int minutes = Integer.parseInt(walltimeMatcher.group(2));
            SwingUtilities.invokeLater(() -> walltimeMinTextField.setText(Integer.toString(minutes)));
            appendOnAWTThread("Detected walltime " + walltimeMatcher.group(1) + ":" + walltimeMatcher.group(2));
            continue;
          }

          Matcher memoryMatcher = MEMORY_PATTERN.matcher(line);
          if (memoryMatcher.matches())
          {
            final String detectedMemory = memoryMatcher.group(1);
            SwingUtilities.invokeLater(() -> memTextField.setText(detectedMemory));
            appendOnAWTThread("Detected memory " + memoryMatcher.group(1) + "MB");
            continue;
          }

          Matcher queueMatcher = QUEUE_PATTERN.matcher(line);
          if (queueMatcher.matches())
          {
            final String detectedQueue = queueMatcher.group(1);
            // The combo is not editable, so a detected queue name that is not one of its items
            // leaves the current selection unchanged.
            SwingUtilities.invokeLater(() -> submitQueueCombo.setSelectedItem(detectedQueue));
            appendOnAWTThread("Detected queue " + queueMatcher.group(1));
          }
        }
      }
      finally
      {
        // Closed in finally so the reader is released even when reading throws; that IOException
        // still reaches the outer catch.
        br.close();
      }
      queryAccomplished = true;
    }
    catch (IOException ioe)
    {
      logger.error("Cannot execute command", ioe);
      appendOnAWTThread(ioe.getLocalizedMessage());
    }

    if (queryAccomplished)
    {
      logger.info("Query accomplished");
      appendOnAWTThread("Query accomplished");
      switchCancelToClose();
    }
    else
    {
      appendOnAWTThread("Query stopped");
    }
  }

  /**
   * Callback executed at certain amount of bytes being transferred over HTTP,
   * when downloading a file from PLGrid.
   */
  public boolean transferred(long bytes)
  {
    // Counts whole 2 MiB grains (2,097,152 bytes) by integer division; for example, going from
    // 3,000,000 to 4,500,000 bytes moves from grain 1 to grain 2 and adds one dot, while a jump
    // from 0 to 5,000,000 adds two.
    long previousGrainsTransferred = transferredBytes / TRANSFER_GRAIN_SIZE;
    transferredBytes = bytes;
    final long currentGrainsTransferred = transferredBytes / TRANSFER_GRAIN_SIZE;

    if (currentGrainsTransferred > previousGrainsTransferred)
    {
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          // Builds one dot per newly completed grain; the dots are appended with no newline, so
          // they form a single progress line in the log.
          String grains = "";
          for (long i = 0; i < currentGrainsTransferred - previousGrainsTransferred; i++)
          {
            grains = grains + ".";
          }
          outputArea.append(grains);
        }
      });
    }
    // Reports the cancel state back to the toolbox on every call, whether or not a dot was added.
    return !cancelled;
  }

  private void appendOnAWTThread(String line)
  {
    appendOnAWTThread(new String[]
    {line});
  }

  /**
   * Uses invokeAndWait, so the worker thread waits until its lines are on screen;
   * SwingUtilities.invokeAndWait throws an Error when called on the event thread, and every call
   * in this class comes from the worker thread.
   */
  private void appendOnAWTThread(String[] lines)
  {
    try
    {
      SwingUtilities.invokeAndWait(new Runnable()
      {
        public void run()
        {
          for (String line : lines)
          {
            // Each entry gets its own trailing newline, so a multi-line remote output string is
            // appended as one block.
            outputArea.append(line + "\n");
          }
        }
      });
    }
    catch (InterruptedException ie)
    {
      // quite unexpected, isn't it?
      logger.error("quite unexpected, isn't it?", ie);
    }
    catch (InvocationTargetException ite)
    {
      // quite unexpected, isn't it?
      logger.error("quite unexpected, isn't it?", ite);
    }
  }

  private void switchCancelToClose()
  {
    try
    {
      SwingUtilities.invokeAndWait(new Runnable()
      {
        public void run()
        {
          cancelCloseButton.setText("Close");
          // Revalidates so the layout is recomputed after the button text changes length.
          validate();
        }
      });
    }
    catch (InterruptedException ie)
    {
      // quite unexpected, isn't it?
      logger.error("quite unexpected, isn't it?", ie);
    }
    catch (InvocationTargetException ite)
    {
      // quite unexpected, isn't it?
      logger.error("quite unexpected, isn't it?", ite);
    }
  }

  /**
   * Used to skip empty remote output: null, "" or whitespace-only text such as "\n  " gives false,
   * and any non-whitespace code point gives true.
   */
  private boolean containsText(String message)
  {
    if (message != null)
    {
      for (int i = 0; i < message.length(); i++)
      {
        if (!Character.isWhitespace(message.codePointAt(i)))
        {
          return true;
        }
      }
    }
    return false;
  }

  private JLabel getWalltimeLabel()
  {
    if (walltimeLabel == null)
    {
      walltimeLabel = new JLabel();
      walltimeLabel.setText("walltime:");
    }
    return walltimeLabel;
  }

  /**
   * Lays out the hours field, an "h" label, the minutes field and a "min" label in one row, with
   * small gaps after each field.
   */
  private JPanel getWalltimePanel()
  {
    if (walltimePanel == null)
    {
      walltimePanel = new JPanel();
      GridBagLayout walltimePanelLayout = new GridBagLayout();
      walltimePanelLayout.rowWeights = new double[]
      {0.1};
      walltimePanelLayout.rowHeights = new int[]
      {7};
      walltimePanelLayout.columnWeights = new double[]
      {0.1, 0.1, 0.1, 0.1};
      walltimePanelLayout.columnWidths = new int[]
      {7, 7, 7, 7};
      walltimePanel.setLayout(walltimePanelLayout);
      walltimePanel.add(getWalltimeHoursTextField(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
          GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      walltimePanel.add(getWalltimeHLabel(), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
          GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 2, 0, 5), 0, 0));
      walltimePanel.add(getWalltimeMinTextField(), new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
          GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      walltimePanel.add(getWalltimeMinLabel(), new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
          GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
    }
    return walltimePanel;
  }

  /**
   * Lazily created so the panel builder and validateInput share the same instance; three columns
   * is enough for the hour values the limit allows.
   */
  private JTextField getWalltimeHoursTextField()
  {
    if (walltimeHoursTextField == null)
    {
      walltimeHoursTextField = new JTextField();
      walltimeHoursTextField.setColumns(3);
    }
    return walltimeHoursTextField;
  }

  private JLabel getWalltimeHLabel()
  {
    if (walltimeHLabel == null)
    {
      walltimeHLabel = new JLabel();
      walltimeHLabel.setText("h");
    }
    return walltimeHLabel;
  }

  private JTextField getWalltimeMinTextField()
  {
    if (walltimeMinTextField == null)
    {
      walltimeMinTextField = new JTextField();
      walltimeMinTextField.setColumns(3);
    }
    return walltimeMinTextField;
  }

  private JLabel getWalltimeMinLabel()
  {
    if (walltimeMinLabel == null)
    {
      walltimeMinLabel = new JLabel();
      walltimeMinLabel.setText("min");
    }
    return walltimeMinLabel;
  }

  private JLabel getMemoryLabel()
  {
    if (memoryLabel == null)
    {
      memoryLabel = new JLabel();
      memoryLabel.setText("memory:");
    }
    return memoryLabel;
  }

  /**
   * Pairs the memory field with an "MB" unit label in one row.
   */
  private JPanel getMemoryPanel()
  {
    if (memoryPanel == null)
    {
      memoryPanel = new JPanel();
      GridBagLayout memoryPanelLayout = new GridBagLayout();
      memoryPanelLayout.columnWidths = new int[]
      {7, 7};
      memoryPanelLayout.rowHeights = new int[]
      {7};
      memoryPanelLayout.columnWeights = new double[]
      {0.1, 0.1};
      memoryPanelLayout.rowWeights = new double[]
      {0.1};
      memoryPanel.setLayout(memoryPanelLayout);
      memoryPanel.add(getMemTextField(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
          GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      memoryPanel.add(getMemMBLabel(), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
          GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
    }
    return memoryPanel;
  }

  private JTextField getMemTextField()
  {
    if (memTextField == null)
    {
      memTextField = new JTextField();
      memTextField.setColumns(5);
      memTextField.setToolTipText("This parameter is optional. "
          + "When left blank, default value will be assigned by PLGrid.");
    }
    return memTextField;
  }

  private JLabel getMemMBLabel()
  {
    if (memMBLabel == null)
    {
      memMBLabel = new JLabel();
      memMBLabel.setText("MB");
    }
    return memMBLabel;
  }

  private JLabel getQueueNameLabel()
  {
    if (queueNameLabel == null)
    {
      queueNameLabel = new JLabel();
      queueNameLabel.setText("submit queue:");
    }
    return queueNameLabel;
  }

  /**
   * Offers two fixed queue names; DefaultComboBoxModel selects the first one, so an update sends
   * "plgrid" unless the user or a query changes the selection.
   */
  private JComboBox<String> getSubmitQueueCombo()
  {
    if (submitQueueCombo == null)
    {
      ComboBoxModel<String> submitQueueComboModel = new DefaultComboBoxModel<String>(new String[]
      {"plgrid", "plgrid-long"});
      submitQueueCombo = new JComboBox<String>();
      submitQueueCombo.setModel(submitQueueComboModel);
    }
    return submitQueueCombo;
  }

  /**
   * Unlike Update, Query does no input validation, because it only reads the remote script and
   * overwrites the fields.
   */
  private JButton getQueryButton()
  {
    if (queryButton == null)
    {
      queryButton = new JButton();
      queryButton.setText("Query");
      queryButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          action = Action.QUERY;
          new Thread(ConfigurePLGridDialog.this, "Query PLGrid thread").start();
        }
      });
    }
    return queryButton;
  }

  /**
   * Runs QUEUE_PATTERN on a sample echo line and prints the captured name, here "Matched plgrid",
   * or "No match".
   */
  public static void main(String[] argv)
  {
    String line = "echo '#PBS -q plgrid' >> $SCRIPTFILE";
    Matcher grantMatcher = QUEUE_PATTERN.matcher(line);
    if (grantMatcher.matches())
    {
      System.out.println("Matched " + grantMatcher.group(1));
    }
    else
    {
      System.out.println("No match");
    }
  }
}
