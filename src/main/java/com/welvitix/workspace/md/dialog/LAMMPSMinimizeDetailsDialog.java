/*
 * Modal dialog that edits two minimization settings held in a LAMMPSConditions object: an integer
 * reset count typed into a text field and a Dilate value picked from a combo box. The constructor
 * builds the components, copies the current values into them, then centres, titles and makes the
 * dialog modal. OK writes both values back through storeValues and closes only if the text parses,
 * while Cancel closes without writing, so the conditions object changes only on a successful OK.
 */
package com.welvitix.workspace.md.dialog;

import com.welvitix.chemicalsample.LAMMPSConditions;
import com.welvitix.workspace.md.ResourceManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Dialog for editing properties of minimization routines.
 */
public class LAMMPSMinimizeDetailsDialog extends JDialog {
  /** Store the parameters to edit here */
  private LAMMPSConditions cond;
  /** Format for displaying the numeric values correctly */
  private NumberFormat intFormatter;
  

  /**
   * Stand-alone launcher that shows the dialog over a new frame with default conditions; the
   * dialog is built inside invokeLater so every Swing component is created on the event dispatch
   * thread.
   */
  public static void main(String[] args) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        JFrame frame = new JFrame();
        LAMMPSMinimizeDetailsDialog inst = new LAMMPSMinimizeDetailsDialog(frame, new LAMMPSConditions());
        inst.setVisible(true);
      }
    });
  }
  
  public LAMMPSMinimizeDetailsDialog(Window parent, LAMMPSConditions cond) {
    super(parent);
    this.cond = cond;
    // The formatter uses the default locale and shows up to 7 fraction digits with no trailing
    // zeros, so a count of 100 is displayed as "100".
    intFormatter = NumberFormat.getInstance();
    intFormatter.setMinimumFractionDigits(0);
    intFormatter.setMaximumFractionDigits(7);
    // Grouping is off so that a value such as 1000 is shown as "1000" rather than "1,000", which
    // Integer.parseInt in storeValues could not read back.
    intFormatter.setGroupingUsed(false);
    // initGUI must run first because it creates the fields that loadValues fills and the okButton
    // that is made the default button below; it also calls pack, so the size is known before the
    // dialog is centred on the parent.
    initGUI();
    loadValues();
    setLocationRelativeTo(parent);
    // Modality is set before the dialog is shown, so setVisible(true) blocks the caller until OK
    // or Cancel disposes the dialog.
    setModal(true);
    // Making OK the default button means pressing Enter runs the same validate-and-store path as
    // clicking it.
    getRootPane().setDefaultButton(okButton);
    setTitle(ResourceManager.getString("LAMMPS_MIN_DETAILS_TITLE"));
  }
  
  private void initGUI() {
    mainPanel = new JPanel();
    GridBagLayout mainPanelLayout = new GridBagLayout();
    // The grid has three columns (labels, inputs, buttons) and two rows (reset count, dilate),
    // with equal weights so spare space is shared evenly.
    mainPanelLayout.columnWidths = new int[] {7, 7, 7};
    mainPanelLayout.rowHeights = new int[] {7, 7};
    mainPanelLayout.columnWeights = new double[] {0.1, 0.1, 0.1};
    mainPanelLayout.rowWeights = new double[] {0.1, 0.1};
    getContentPane().add(mainPanel, BorderLayout.CENTER);
    mainPanel.setLayout(mainPanelLayout);
    mainPanel.setBorder(BorderFactory.createEmptyBorder(20, 15, 20, 15));
    {
      nresetLabel = new JLabel();
      mainPanel.add(nresetLabel, new GridBagConstraints(0, 0,
          1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 10, 10), 0, 0));
      nresetLabel.setText(ResourceManager.getString("LAMMPS_MIN_DETAILS_NRESET"));
    }
    {
      dilateLabel = new JLabel();
      mainPanel.add(dilateLabel, new GridBagConstraints(0, 1,
          1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
      dilateLabel.setText(ResourceManager.getString("LAMMPS_MIN_DETAILS_DILATE"));
    }
    {
      nresetField = new JTextField();
      mainPanel.add(nresetField, new GridBagConstraints(1, 0,
          1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 10, 0), 0, 0));
      nresetField.setColumns(6);
    }
    {
      okButton = new JButton();
      mainPanel.add(okButton, new GridBagConstraints(2, 0,
          1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 30, 10, 0), 0, 0));
      okButton.setText(ResourceManager.getString("OK_BUTTON"));
      okButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // The dialog stays open when storeValues returns false, so the user can correct the text
          // after seeing the error message.
          if (storeValues()) {
            dispose();
          }
        }
      });
    }
    {
      cancelButton = new JButton();
      mainPanel.add(cancelButton, new GridBagConstraints(2, 1,
          1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 30, 0, 0), 0, 0));
      cancelButton.setText(ResourceManager.getString("CANCEL_BUTTON"));
      cancelButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          dispose();
        }
      });
    }
    {
      // The model holds every Dilate constant in declaration order, so loadValues can select
      // whichever value the conditions object currently holds.
      ComboBoxModel dilateComboModel = new DefaultComboBoxModel<LAMMPSConditions.Dilate>(LAMMPSConditions.Dilate.values());
      dilateCombo = new JComboBox<LAMMPSConditions.Dilate>();
      mainPanel.add(dilateCombo, new GridBagConstraints(1, 1,
          1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 20, 0));
      dilateCombo.setModel(dilateComboModel);
    }
    pack();
  }
  
  /**
   * Fill the GUI components with relevant parameter values.
   */
  private void loadValues() {
    // The stored count is formatted with intFormatter, so the text matches what storeValues can
    // parse unchanged.
    nresetField.setText(intFormatter.format(cond.getMinNReset()));
    dilateCombo.setSelectedItem(cond.getMinDilate());
  }
  
  /**
   * Take values from GUI components and store them appropriately.
   */
  private boolean storeValues() {
    try {
      // The count is parsed before anything is written; for input such as "1.5" or an empty field
      // parseInt throws, so neither the count nor the dilate value is stored.
      cond.setMinNReset(Integer.parseInt(nresetField.getText()));
      // The cast is needed because the combo box field is declared without a type parameter; the
      // model contains only Dilate constants.
      cond.setMinDilate((LAMMPSConditions.Dilate)dilateCombo.getSelectedItem());
      return true;
    }
    catch (NumberFormatException nfe) {
      // The parser's own message is passed into the localized error text, and the dialog title is
      // reused as the title of the message box.
      JOptionPane.showMessageDialog(this, ResourceManager.getString("LAMMPS_MIN_DETAILS_PARSE_ERR", nfe.getLocalizedMessage()), ResourceManager.getString("LAMMPS_MIN_DETAILS_TITLE"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
  }
  
  /** Main panel */
  private JPanel mainPanel;
  /** Cancel button */
  private JButton cancelButton;
  /** Combo box for dilate commands */
  private JComboBox dilateCombo;
  /** OK button */
  private JButton okButton;
  /** Text field for a number of reset commands */
  private JTextField nresetField;
  /** Label for dilation commands */
  private JLabel dilateLabel;
  /** Label for reset commands */
  private JLabel nresetLabel;
}
