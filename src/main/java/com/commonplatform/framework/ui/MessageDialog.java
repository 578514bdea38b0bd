package com.commonplatform.framework.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Error messages of the framework. Every message shown is also written to the log, so that
 * errors met without a screen (or before the main frame exists) are not lost.
 */
public class MessageDialog
{
  private static final Logger logger = LogManager.getLogger(MessageDialog.class);

  /** longest message (in characters) shown in a plain option pane */
  private static final int PLAIN_MESSAGE_LIMIT = 400;

  /**
   * Shows a modal error message with no parent.
   * 
   * @param title the dialog title
   * @param message the message
   */
  public static void showErrorDialog(String title, String message)
  {
    showErrorDialog(null, title, message, false, true);
  }

  /**
   * Shows a modal error message over the parent.
   * 
   * @param parent the parent component, may be null
   * @param title the dialog title
   * @param message the message
   */
  public static void showErrorDialog(Component parent, String title, String message)
  {
    showErrorDialog(parent, title, message, false, true);
  }

  /**
   * Shows an error message.
   * 
   * @param parent the parent component, may be null
   * @param title the dialog title
   * @param message the message
   * @param detailed true to show the message in a scrollable text area whose text can be
   *          selected and copied (for long messages such as stack traces or lists)
   * @param modal true to block until the user closes the dialog
   */
  public static void showErrorDialog(Component parent, String title, String message, boolean detailed, boolean modal)
  {
    logger.error(title + ": " + message);
    if (GraphicsEnvironment.isHeadless()) return;

    String text = message == null ? "" : message;
    if (!detailed && text.length() <= PLAIN_MESSAGE_LIMIT && modal)
    {
      JOptionPane.showMessageDialog(parent, text, title, JOptionPane.ERROR_MESSAGE);
      return;
    }

    Window owner = parent == null ? null
        : (parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent));
    final JDialog dialog = new JDialog(owner, title);
    dialog.setModalityType(modal ? JDialog.ModalityType.APPLICATION_MODAL : JDialog.ModalityType.MODELESS);
    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

    JTextArea area = new JTextArea(text);
    area.setEditable(false);
    area.setLineWrap(true);
    area.setWrapStyleWord(true);
    area.setCaretPosition(0);
    JScrollPane scroll = new JScrollPane(area);
    scroll.setPreferredSize(new Dimension(480, Math.min(400, 60 + 16 * area.getLineCount())));

    JPanel content = new JPanel(new BorderLayout(10, 10));
    content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    content.add(new JLabel(UIManager.getIcon("OptionPane.errorIcon")), BorderLayout.WEST);
    content.add(scroll, BorderLayout.CENTER);

    JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
    ok.addActionListener(e -> dialog.dispose());
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(ok);
    content.add(buttons, BorderLayout.SOUTH);

    dialog.setContentPane(content);
    dialog.getRootPane().setDefaultButton(ok);
    dialog.pack();
    dialog.setLocationRelativeTo(parent);
    dialog.setVisible(true);
  }
}
