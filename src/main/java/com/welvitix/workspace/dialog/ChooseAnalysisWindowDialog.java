/*
 * Modal dialog asking whether an analysis result keeps its own window or is merged into one of the
 * given windows. The constructor builds a preselected own-window option plus one radio button per
 * window, all in one button group, and the OK button only closes the dialog. Afterwards the caller
 * reads getSelectedWindow, which maps the selected button back to its window by list position.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.workspace.AnalysisXYResultWindow;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ChooseAnalysisWindowDialog
    extends JDialog
{

  private static final long serialVersionUID = 1L;

  /**
   * windows and radioButtons are parallel lists: the button at index i stands for the window at
   * index i.
   */
  private List<AnalysisXYResultWindow> windows;

  private List<JRadioButton> radioButtons;

  public ChooseAnalysisWindowDialog(Frame owner,
      List<AnalysisXYResultWindow> windows)
  {
    super(owner);
    setModal(true);
    setTitle(ResourceManager.getResource("CHOOSE_ANA_WIN_TITLE"));

    this.windows = windows;
    this.radioButtons = new ArrayList<JRadioButton>();

    // Create a ButtonGroup to ensure that only one radio can be selected at a
    // time
    ButtonGroup buttonGroup = new ButtonGroup();

    // Create a panel for radio buttons
    JPanel radioPanel = new JPanel();
    // One row per window plus one for the own-window option, so two windows give three rows.
    radioPanel.setLayout(new GridLayout(windows.size() + 1, 1, 5, 5));
    radioPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    // This button is kept out of radioButtons so that list's indexes stay aligned with windows.
    JRadioButton ownWindowButton = new JRadioButton(
        ResourceManager.getResource("CHOOSE_ANA_WIN_OWN"), true);
    buttonGroup.add(ownWindowButton);
    radioPanel.add(ownWindowButton);

    for (AnalysisXYResultWindow window : windows)
    {
      JRadioButton windowButton = new JRadioButton(
          ResourceManager.getResource("CHOOSE_ANA_WIN_MERGE") + " "
              + window.getTitle(),
          false);
      radioPanel.add(windowButton);
      buttonGroup.add(windowButton);
      radioButtons.add(windowButton);
    }
    add(radioPanel, BorderLayout.CENTER);

    // Create a panel for the OK button
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
    JButton okButton = new JButton(ResourceManager.getResource("BUTTON_OK"));
    okButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        // Because the dialog is modal, a caller's setVisible(true) returns after this dispose, and
        // the choice is read then.
        dispose();
      }
    });
    buttonPanel.add(okButton);
    add(buttonPanel, BorderLayout.SOUTH);

    pack();
    setLocationRelativeTo(owner);
  }

  /**
   * Returns the window whose button is selected, or null when the own-window option is selected;
   * closing through the window frame keeps whatever selection was current.
   */
  public AnalysisXYResultWindow getSelectedWindow()
  {
    AnalysisXYResultWindow window = null;
    for (int i = 0; i < radioButtons.size(); i++)
    {
      if (radioButtons.get(i).isSelected())
      {
        return windows.get(i);
      }
    }
    return window;
  }
}
