package com.commonplatform.framework.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * A modal question with Yes, No and (optionally) Cancel buttons and a "Don't ask me again"
 * check box. The answer is read with {@link #getResult()} (a JOptionPane option code); the
 * check box state is in {@link #m_dontAskAgain} when {@link #onClose()} runs, where subclasses
 * store it.
 */
public class StickyDialog extends JDialog
{
  private static final long serialVersionUID = 1L;

  /** true when the user does not want to be asked again */
  protected boolean m_dontAskAgain = false;

  /** the answer: JOptionPane.YES_OPTION, NO_OPTION or CANCEL_OPTION (also when closed) */
  private int m_result = JOptionPane.CANCEL_OPTION;

  private JTextArea m_message;
  private JButton m_yesButton;
  private JButton m_noButton;
  private JCheckBox m_dontAskAgainBox;

  /**
   * Creates the dialog with a Cancel button.
   * 
   * @param frame the owner
   * @param title the title
   */
  public StickyDialog(JFrame frame, String title)
  {
    this(frame, title, true);
  }

  /**
   * Creates the dialog.
   * 
   * @param frame the owner
   * @param title the title
   * @param cancelButton true to offer a Cancel button
   */
  public StickyDialog(JFrame frame, String title, boolean cancelButton)
  {
    super(frame, title, true);
    init(frame, title, cancelButton);
  }

  /**
   * Builds the content; subclasses override it to set their texts after calling it.
   * 
   * @param frame the owner
   * @param title the title
   * @param cancelButton true to offer a Cancel button
   */
  protected void init(JFrame frame, String title, boolean cancelButton)
  {
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    m_message = new JTextArea();
    m_message.setEditable(false);
    m_message.setLineWrap(true);
    m_message.setWrapStyleWord(true);
    m_message.setOpaque(false);
    m_message.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    m_yesButton = new JButton(UIManager.getString("OptionPane.yesButtonText"));
    m_yesButton.addActionListener(e -> finish(JOptionPane.YES_OPTION));
    m_noButton = new JButton(UIManager.getString("OptionPane.noButtonText"));
    m_noButton.addActionListener(e -> finish(JOptionPane.NO_OPTION));
    m_dontAskAgainBox = new JCheckBox("Don't ask me again");

    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(m_yesButton);
    buttons.add(m_noButton);
    if (cancelButton)
    {
      JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
      cancel.addActionListener(e -> finish(JOptionPane.CANCEL_OPTION));
      buttons.add(cancel);
    }
    JPanel south = new JPanel(new BorderLayout());
    south.add(m_dontAskAgainBox, BorderLayout.WEST);
    south.add(buttons, BorderLayout.EAST);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(m_message, BorderLayout.CENTER);
    getContentPane().add(south, BorderLayout.SOUTH);
    getRootPane().setDefaultButton(m_yesButton);
    addWindowListener(new WindowAdapter()
    {
      @Override
      public void windowClosing(WindowEvent e)
      {
        finish(JOptionPane.CANCEL_OPTION);
      }
    });
    setSize(360, 170);
    setLocationRelativeTo(frame);
  }

  /**
   * Shows the dialog with the check box set from {@link #m_dontAskAgain}.
   */
  @Override
  public void setVisible(boolean visible)
  {
    if (visible && m_dontAskAgainBox != null) m_dontAskAgainBox.setSelected(m_dontAskAgain);
    super.setVisible(visible);
  }

  /** Sets the question. */
  public void setMessage(String message)
  {
    m_message.setText(message);
  }

  /** Sets the text of the Yes button. */
  public void setYesButtonName(String name)
  {
    m_yesButton.setText(name);
  }

  /** Sets the text of the No button. */
  public void setNoButtonName(String name)
  {
    m_noButton.setText(name);
  }

  /**
   * @return the answer: JOptionPane.YES_OPTION, NO_OPTION or CANCEL_OPTION
   */
  public int getResult()
  {
    return m_result;
  }

  /**
   * Called when the user answered or closed the dialog, with {@link #m_dontAskAgain} set;
   * subclasses store the choice. This one closes the dialog.
   */
  protected void onClose()
  {
    dispose();
  }

  /**
   * Records the answer and the check box, then closes through {@link #onClose()}.
   */
  private void finish(int result)
  {
    m_result = result;
    m_dontAskAgain = m_dontAskAgainBox.isSelected();
    onClose();
    if (isVisible()) dispose();
  }
}
