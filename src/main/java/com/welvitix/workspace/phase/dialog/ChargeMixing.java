/*
 * Shows a modal dialog for editing the charge density mixing settings held in a
 * DefaultChargeMixing object. Each field and combo is built lazily by its getter and seeded from
 * that object, so the object must be assigned before the content pane is built. Pressing OK reads
 * the fields in a fixed order. It checks that each field has only single-byte characters and lies
 * in range, then writes both the parsed number and the raw text back, and an empty field or "*" is
 * kept as "*" without parsing. When every field passes, the owning SettingsDialog is told through
 * chrEdit or chrAdd, chosen by the object's button name, and the dialog closes; Cancel only
 * disposes the dialog.
 */
package com.welvitix.workspace.phase.dialog;

import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * ChargeMixingDialog!
 **/
public class ChargeMixing extends JDialog {
  private static final long serialVersionUID = 1L;
  private JPanel jContentPaneChargeMixing = null;

  private JPanel jPanelChargeMixing = null;

  private JPanel jPanelMixingSettings = null;

  private JPanel jPanelChargeMixingButtons = null;

  private JButton jButtonOK = null;

  private JButton jButtonCancel = null;

  private JLabel jLabelMixingMethod = null;

  private JComboBox jComboBoxMethod = null;

  /**
   * Label shown beside the rmxs field, despite the field name.
   */
  private JLabel jLabelRmxe = null;

  private JTextField jTextFieldRmxs = null;

  private JLabel jLabelVar = null;

  private JComboBox jComboBoxVar = null;

  /**
   * Label shown beside the rmxe field.
   */
  private JLabel Rmxe = null;

  private JLabel jLabelIstr = null;

  private JTextField jTextFieldRmxe = null;

  private JTextField jTextFieldNbmix = null;

  private JLabel jLabelItr = null;

  private JTextField jTextFieldItr = null;

  private JLabel jLabelNbmix = null;

  private JTextField jTextFieldIstr = null;

  private JCheckBox jCheckBoxPrec = null;

  private JLabel jLabelUpdate = null;

  private JComboBox jComboBoxUpdate = null;

  /**
   * Panel that draws the picture loaded in getJPanelChargeMixing.
   */
  private BgImagePanel bPanel;

  /**
   * Settings object that seeds every field when the dialog is built and receives the values when
   * OK passes; several getters also write "*" into it while the dialog is being built.
   */
  DefaultChargeMixing dChr;
  /**
   * Owner of this dialog; it is told through chrEdit or chrAdd once OK succeeds.
   */
  SettingsDialog settingsDialog;
  DialogMessage dMsg;

  /**
   * Error number of the field the OK handler is currently reading, from 307 for rmxs to 311 for
   * nbmix. It is set before each field is read, so the error box and HalfSizeCharException report
   * the field that failed.
   */
  private int iErrorNum = 0;

  /**
   * Name of the field the OK handler is currently reading; it appears in the "Please Check"
   * message and is set together with iErrorNum.
   */
  private String sReadingValue = null;

  /**
   * The method last picked in the combo, or null while the user has not changed it. OK writes it
   * to dChr, so an untouched combo leaves dChr's method as it was, even one that matches no item.
   */
  private String sMethod = null;

  /**
   * Creates the modal dialog owned by the settings dialog
   */
  public ChargeMixing(SettingsDialog sd, DefaultChargeMixing d) {
    // Modal, so a caller's setVisible(true) blocks until this dialog is disposed.
    super(sd, true);
    settingsDialog = sd;
    // Built and packed before centering, because setLocationRelativeTo uses the dialog's final
    // size.
    initialize(d);
    setLocationRelativeTo(sd);
  }

  /**
   * This method initializes this
   */
  private void initialize(DefaultChargeMixing d) {
    // Must come first: every getter reached through getJContentPaneChargeMixing reads from dChr.
    this.dChr = d;
    this.setMinimumSize(new java.awt.Dimension(530, 530));
    // With the dialog's own preferred size fixed, pack() below sizes it to 530 by 530 regardless
    // of the null-layout children.
    this.setPreferredSize(new java.awt.Dimension(530, 530));
    this.setContentPane(getJContentPaneChargeMixing());
    this.setTitle("ChargeMixing");
    this.setResizable(true);
    this.pack();
  }

  /**
   * This method initializes jContentPaneChargeMixing
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getJContentPaneChargeMixing() {
    if (jContentPaneChargeMixing == null) {
      jContentPaneChargeMixing = new JPanel();
      // Null layout, so each child is placed only by its own setBounds or setLocation and setSize;
      // a child added without bounds has zero size and is not seen.
      jContentPaneChargeMixing.setLayout(null);
      jContentPaneChargeMixing.add(getJPanelChargeMixing(), null);
      jContentPaneChargeMixing.add(getJPanelChargeMixingButtons(), null);
      jContentPaneChargeMixing.add(getJPanelMixingSettings(), null);
    }
    return jContentPaneChargeMixing;
  }

  /**
   * This method initializes jPanelChargeMixing
   *
   * @return javax.swing.JPanel
   */
  private JPanel getJPanelChargeMixing() {
    if (jPanelChargeMixing == null) {
      jPanelChargeMixing = new JPanel();
      // Top strip, 3 to 217 pixels down, holds the picture; the settings panel starts at 222 and
      // the buttons at 461.
      jPanelChargeMixing.setBounds(new java.awt.Rectangle(8, 3, 510, 214));
      jPanelChargeMixing.setLayout(null);

      bPanel = new BgImagePanel();
      bPanel.setBounds(new java.awt.Rectangle(12, 8, 487, 200));
      jPanelChargeMixing.add(bPanel, null);

      URL url;

      Class myClass = getClass();
      // Resolved relative to the package of this class; getResource returns null when the file is
      // not found.
      url = myClass.getResource("ChargeMixing.bmp");
      bPanel.bgImagePanelShow(url);

    }
    return jPanelChargeMixing;
  }

  /**
   * This method initializes jPanelMixingSettings
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getJPanelMixingSettings() {
    if (jPanelMixingSettings == null) {
      jLabelUpdate = new JLabel();
      jLabelUpdate.setText("Update Method (update)");
      jLabelUpdate.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
      jLabelUpdate.setBounds(new java.awt.Rectangle(15, 208, 135, 16));
      jLabelNbmix = new JLabel();
      jLabelNbmix.setText("Iteration Count for keeping the Charge Density Mixing (nbmix)");
      jLabelNbmix.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
      jLabelNbmix.setBounds(new java.awt.Rectangle(15, 184, 346, 16));
      jLabelItr = new JLabel();
      jLabelItr.setText("Count Changed the Charge Density Mixing Ratio (itr)");
      jLabelItr.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
      jLabelItr.setBounds(new java.awt.Rectangle(15, 80, 291, 16));
      jLabelIstr = new JLabel();
      jLabelIstr.setText("number of Updates from Simple mixing (istr)");
      jLabelIstr.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
      jLabelIstr.setBounds(new java.awt.Rectangle(15, 160, 251, 16));
      Rmxe = new JLabel();
      Rmxe.setText("itr st Iteration of the Charege Density Mixing Ratio (rmxe)");
      Rmxe.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
      Rmxe.setBounds(new java.awt.Rectangle(15, 56, 320, 16));
      jLabelVar = new JLabel();
      jLabelVar.setText("Method for Interpolation (var)");
      jLabelVar.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
      jLabelVar.setBounds(new java.awt.Rectangle(15, 104, 164, 16));
      jLabelRmxe = new JLabel();
      jLabelRmxe.setText("1ST Charge Density Mixing Ratio (rmxs)");
      jLabelRmxe.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
      jLabelRmxe.setBounds(new java.awt.Rectangle(15, 32, 224, 16));
      jLabelMixingMethod = new JLabel();
      jLabelMixingMethod.setText("Mixing Methods: ");
      jLabelMixingMethod.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
      jLabelMixingMethod.setBounds(new java.awt.Rectangle(15, 8, 95, 16));
      jPanelMixingSettings = new JPanel();
      jPanelMixingSettings.setLayout(null);
      jPanelMixingSettings.setPreferredSize(new java.awt.Dimension(150, 20));
      jPanelMixingSettings.setBorder(javax.swing.BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.LOWERED));
      jPanelMixingSettings.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
      jPanelMixingSettings.setBounds(new java.awt.Rectangle(14, 222, 497, 236));
      jPanelMixingSettings.add(jLabelMixingMethod, null);
      // The method combo is built before the Istr, Nbmix and Update controls its listener touches,
      // which works because the listener only runs on a user change, after all of them exist.
      jPanelMixingSettings.add(getJComboBoxMethod(), null);
      jPanelMixingSettings.add(jLabelRmxe, null);
      jPanelMixingSettings.add(getJTextFieldRmxs(), null);
      jPanelMixingSettings.add(jLabelVar, null);
      jPanelMixingSettings.add(getJComboBoxVar(), null);
      jPanelMixingSettings.add(Rmxe, null);
      jPanelMixingSettings.add(jLabelIstr, null);
      jPanelMixingSettings.add(getJTextFieldRmxe(), null);
      jPanelMixingSettings.add(getJTextFieldNbmix(), null);
      jPanelMixingSettings.add(jLabelItr, null);
      jPanelMixingSettings.add(getJTextFieldItr(), null);
      jPanelMixingSettings.add(jLabelNbmix, null);
      jPanelMixingSettings.add(getJTextFieldIstr(), null);
      jPanelMixingSettings.add(getJCheckBoxPrec(), null);
      jPanelMixingSettings.add(jLabelUpdate, null);
      jPanelMixingSettings.add(getJComboBoxUpdate(), null);
    }
    return jPanelMixingSettings;
  }

  /**
   * This method initializes jPanelChargeMixingButtons
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getJPanelChargeMixingButtons() {
    if (jPanelChargeMixingButtons == null) {
      FlowLayout flowLayout = new FlowLayout();
      flowLayout.setAlignment(FlowLayout.RIGHT);
      flowLayout.setHgap(10);
      flowLayout.setVgap(5);
      jPanelChargeMixingButtons = new JPanel();
      jPanelChargeMixingButtons.setPreferredSize(new java.awt.Dimension(150, 25));
      jPanelChargeMixingButtons.setLocation(new java.awt.Point(14, 461));
      jPanelChargeMixingButtons.setSize(new java.awt.Dimension(496, 33));
      jPanelChargeMixingButtons.setLayout(flowLayout);
      jPanelChargeMixingButtons.add(getJButtonOK(), null);
      jPanelChargeMixingButtons.add(getJButtonCancel(), null);
    }
    return jPanelChargeMixingButtons;
  }

  /**
   * This method initializes jButtonOK
   *
   * @return javax.swing.JButton
   */
  private JButton getJButtonOK() {
    if (jButtonOK == null) {
      jButtonOK = new JButton();
      jButtonOK.setText("OK");
      jButtonOK.addActionListener(new java.awt.event.ActionListener() {
        @Override
        public void actionPerformed(java.awt.event.ActionEvent e) {
          try {
            // Fields are checked one at a time in this order, and the first failure jumps to a
            // catch block. Setters already called for earlier fields stay applied, so dChr can be
            // partly updated even when OK fails.
            sReadingValue = "Rmxs";
            iErrorNum = 307;
            if (jTextFieldRmxs.getText().length() > 0) {
              // The raw text is stored only after it passes the checks. An empty field is stored as "*", and
              // "*" skips parsing entirely.
              if (!jTextFieldRmxs.getText().equals("*")) {
                // HalfSizeCharException shows its own message box as it is constructed, before it
                // is thrown.
                if (!halfSizeChar(jTextFieldRmxs.getText())) {
                  throw new HalfSizeCharException(sReadingValue);
                }
                if (halfSizeChar(jTextFieldRmxs.getText())) {
                  // Text such as "abc" makes parseDouble throw NumberFormatException, which lands
                  // in the generic catch. For the range check, "0.3" and "1" pass, while "0",
                  // "1.5" and "NaN" fail, since 0.0 < NaN is false.
                  double d = Double.parseDouble(jTextFieldRmxs.getText());
                  if (!(0.0 < d) || !(d <= 1.0)) {
                    throw new Exception();
                  } else {
                    dChr.setRmxs(d);
                  }
                }
              }
              // The raw text is kept as typed, for example "0.30", and getJTextFieldRmxs shows
              // this string next time instead of the parsed number.
              dChr.setsRmxs(jTextFieldRmxs.getText());
            } else if (jTextFieldRmxs.getText().length() == 0) {
              dChr.setsRmxs("*");
            }

            sReadingValue = "Rmxe";
            // Same pattern as rmxs, with the same range: greater than 0 and at most 1.
            iErrorNum = 308;
            if (jTextFieldRmxe.getText().length() > 0) {
              if (!jTextFieldRmxe.getText().equals("*")) {
                if (!halfSizeChar(jTextFieldRmxe.getText())) {
                  throw new HalfSizeCharException(sReadingValue);
                }
                if (halfSizeChar(jTextFieldRmxe.getText())) {
                  double d = Double.parseDouble(jTextFieldRmxe.getText());
                  if (!(0.0 < d) || !(d <= 1.0)) {
                    throw new Exception();
                  } else {
                    dChr.setRmxe(d);
                  }
                }
              }
              dChr.setsRmxe(jTextFieldRmxe.getText());
            } else if (jTextFieldRmxe.getText().length() == 0) {
              dChr.setsRmxe("*");
            }

            sReadingValue = "Itr";
            iErrorNum = 309;
            if (jTextFieldItr.getText().length() > 0) {
              if (!jTextFieldItr.getText().equals("*")) {
                if (!halfSizeChar(jTextFieldItr.getText())) {
                  throw new HalfSizeCharException(sReadingValue);
                }
                if (halfSizeChar(jTextFieldItr.getText())) {
                  // Only positive whole numbers pass: "0" and "-2" fail the check, and "2.5" fails
                  // in parseInt with NumberFormatException.
                  int i = Integer.parseInt(jTextFieldItr.getText());
                  if (!(0 < i)) {
                    throw new Exception();
                  } else {
                    dChr.setItr(i);
                  }
                }
              }
              dChr.setsItr(jTextFieldItr.getText());
            } else if (jTextFieldItr.getText().length() == 0) {
              dChr.setsItr("*");
            }

            // With the simple method this field holds "*" and is disabled, so this block stores
            // "*" without parsing.
            sReadingValue = "Istr";
            iErrorNum = 310;
            if (jTextFieldIstr.getText().length() > 0) {
              if (!jTextFieldIstr.getText().equals("*")) {
                if (!halfSizeChar(jTextFieldIstr.getText())) {
                  throw new HalfSizeCharException(sReadingValue);
                }
                if (halfSizeChar(jTextFieldIstr.getText())) {
                  int i = Integer.parseInt(jTextFieldIstr.getText());
                  if (!(0 < i)) {
                    throw new Exception();
                  } else {
                    dChr.setIstr(i);
                  }
                }
              }
              dChr.setsIstr(jTextFieldIstr.getText());
            } else if (jTextFieldIstr.getText().length() == 0) {
              dChr.setsIstr("*");
            }

            sReadingValue = "Nbmix";
            iErrorNum = 311;
            // Like istr, this field holds "*" under the simple method and needs a positive integer
            // otherwise.
            if (jTextFieldNbmix.getText().length() > 0) {
              if (!jTextFieldNbmix.getText().equals("*")) {
                if (!halfSizeChar(jTextFieldNbmix.getText())) {
                  throw new HalfSizeCharException(sReadingValue);
                }
                if (halfSizeChar(jTextFieldNbmix.getText())) {
                  int i = Integer.parseInt(jTextFieldNbmix.getText());
                  if (!(0 < i)) {
                    throw new Exception();
                  } else {
                    dChr.setNbmix(i);
                  }
                }
              }
              dChr.setsNbmix(jTextFieldNbmix.getText());
            } else if (jTextFieldNbmix.getText().length() == 0) {
              dChr.setsNbmix("*");
            } else {
              throw new Exception();
            }

            // The flag and its text form are written together, as "on" or "off".
            if (jCheckBoxPrec.isSelected()) {
              dChr.setPrec(true);
              dChr.setsPrec("on");
            }
            if (!jCheckBoxPrec.isSelected()) {
              dChr.setPrec(false);
              dChr.setsPrec("off");
            }

            // Stored straight from the combo, so the value is "linear" or "tanh".
            dChr.setVar((String) jComboBoxVar.getSelectedItem());
            if (sMethod != null) {
              dChr.setMixingMethod(sMethod);
            }

            // Maps the full item text to the short keyword "anew" or "renew". This is written even
            // while the combo is disabled under the simple method.
            if (jComboBoxUpdate.getSelectedItem().equals("After deleting all data, write new data.(anew)")) {
              dChr.setUpdate("anew");
            }
            if (jComboBoxUpdate.getSelectedItem()
                .equals("After deleting the oldest data, write new data.(renew)")) {
              dChr.setUpdate("renew");
            }
            // Reached only when every field above passed.
            dChr.setIsOk(true);

          } catch (NullPointerException ef) {
            ef.printStackTrace();
          } catch (NoValueException ef) {
            ef.printStackTrace();
          } catch (HalfSizeCharException ef) {
            ef.printStackTrace();
            dChr.setIsOk(false);
          } catch (Exception ef) {
            ef.printStackTrace();
            String sTitle, sMsg;
            int iType = 0;
            System.out.println("error");
            sTitle = "Error Message";
            sMsg = "Please Check  " + sReadingValue + " Value.";
            // UIManager defaults are application-wide, so this label applies to every option pane
            // shown afterwards.
            UIManager.put("OptionPane.okButtonText", "OK");
            // A message type of 0 is JOptionPane.ERROR_MESSAGE.
            JOptionPane.showMessageDialog(getContentPane(), sMsg + "Error No. : " + iErrorNum, sTitle, iType);
            dChr.setIsOk(false);
          }
          // The dialog closes only when validation succeeded and the button name is "Edit" or
          // "Add" in any case; otherwise it stays open so the user can correct the fields.
          if (dChr.getIsOk() && dChr.getButtonName().equalsIgnoreCase("Edit")) {
            settingsDialog.chrEdit(true);
            dispose();
          }
          if (dChr.getIsOk() && dChr.getButtonName().equalsIgnoreCase("Add")) {
            settingsDialog.chrAdd(true);
            dispose();
          }

          System.out.println("actionPerformed()");

        }
      });
    }
    return jButtonOK;
  }

  /**
   * This method initializes jButtonCancel
   *
   * @return javax.swing.JButton
   */
  private JButton getJButtonCancel() {
    if (jButtonCancel == null) {
      jButtonCancel = new JButton();
      jButtonCancel.setText("Cancel");
      jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
        @Override
        public void actionPerformed(java.awt.event.ActionEvent e) {
          // Disposes without restoring anything, so values already written to dChr by an earlier
          // failed OK remain.
          System.out.println("actionPerformed():Cancel");
          dispose();
        }
      });
    }
    return jButtonCancel;
  }

  /**
   * This method initializes jComboBoxMethod
   * 
   * @return javax.swing.JComboBox
   */
  private JComboBox getJComboBoxMethod() {
    if (jComboBoxMethod == null) {
      jComboBoxMethod = new JComboBox();
      jComboBoxMethod.setPreferredSize(new java.awt.Dimension(90, 20));
      jComboBoxMethod.setSize(new java.awt.Dimension(120, 20));
      jComboBoxMethod.setLocation(new java.awt.Point(366, 6));
      jComboBoxMethod.addItem("simple");
      jComboBoxMethod.addItem("broyden2");
      jComboBoxMethod.addItem("pulay");
      // Selected before the listener is added, so this does not fire itemStateChanged and sMethod
      // stays null until the user changes the combo.
      jComboBoxMethod.setSelectedItem(dChr.getMixingMethod());
      jComboBoxMethod.addItemListener(new java.awt.event.ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
          // The chosen method is kept in sMethod and written to dChr only when OK is pressed.
          sMethod = (String) jComboBoxMethod.getSelectedItem();
          // Swing calls itemStateChanged twice per change, once for deselect and once for select,
          // and both calls read the new selection. Choosing simple puts "*" in istr and nbmix and
          // disables those fields and the update combo, so OK later stores "*" for both.
          if (sMethod.equalsIgnoreCase("simple") == true) {
            jTextFieldIstr.setText("*");
            jTextFieldIstr.setEnabled(false);
            jTextFieldNbmix.setText("*");
            jTextFieldNbmix.setEnabled(false);
            jComboBoxUpdate.setEnabled(false);
          }
          if (sMethod.equalsIgnoreCase("broyden2") == true
              || sMethod.equalsIgnoreCase("pulay") == true) {
            if (jTextFieldIstr.getText().equals("*")) {
              jTextFieldIstr.setText("");
            }
            if (jTextFieldNbmix.getText().equals("*")) {
              jTextFieldNbmix.setText("");
            }
            // Choosing broyden2 or pulay refills both fields from dChr's stored numbers, replacing
            // whatever text they held.
            jTextFieldIstr.setText(Integer.toString(dChr.getIstr()));
            jTextFieldIstr.setEnabled(true);
            jTextFieldNbmix.setText(Integer.toString(dChr.getNbmix()));
            jTextFieldNbmix.setEnabled(true);
            jComboBoxUpdate.setEnabled(true);
          }
          System.out.println("itemStateChanged()");
        }
      });
    }
    return jComboBoxMethod;
  }

  /**
   * This method initializes jTextFieldRmxs
   * 
   * @return javax.swing.JTextField
   */
  private JTextField getJTextFieldRmxs() {
    if (jTextFieldRmxs == null) {
      jTextFieldRmxs = new JTextField();
      if (dChr.getsRmxs().equals(null) || jTextFieldRmxs.getText().trim().equals("*")) {
        jTextFieldRmxs.setText(Double.toString(dChr.getRmxs()));
      } else {
        // In this branch the saved raw text is shown unchanged, including "*".
        jTextFieldRmxs.setText(dChr.getsRmxs());
      }
      jTextFieldRmxs.setPreferredSize(new java.awt.Dimension(30, 20));
      jTextFieldRmxs.setSize(new java.awt.Dimension(120, 20));
      jTextFieldRmxs.setLocation(new java.awt.Point(366, 30));
    }
    return jTextFieldRmxs;
  }

  /**
   * This method initializes jComboBoxVar
   * 
   * @return javax.swing.JComboBox
   */
  private JComboBox getJComboBoxVar() {
    if (jComboBoxVar == null) {
      jComboBoxVar = new JComboBox();
      jComboBoxVar.setPreferredSize(new java.awt.Dimension(90, 20));
      jComboBoxVar.setSize(new java.awt.Dimension(120, 20));
      jComboBoxVar.setLocation(new java.awt.Point(366, 102));
      jComboBoxVar.addItem("linear");
      jComboBoxVar.addItem("tanh");
      // For this non-editable combo, a value that matches no item leaves the first item, "linear",
      // selected.
      jComboBoxVar.setSelectedItem(dChr.getVar());
    }
    return jComboBoxVar;
  }

  /**
   * This method initializes jTextFieldRmxe
   *
   * @return javax.swing.JTextField
   */
  private JTextField getJTextFieldRmxe() {
    if (jTextFieldRmxe == null) {
      jTextFieldRmxe = new JTextField();
      if (dChr.getsRmxe().equals(null) || jTextFieldRmxe.getText().trim().equals("*")) {
        jTextFieldRmxe.setText(Double.toString(dChr.getRmxe()));
      } else {
        jTextFieldRmxe.setText(dChr.getsRmxe());
      }
      jTextFieldRmxe.setPreferredSize(new java.awt.Dimension(90, 20));
      jTextFieldRmxe.setBounds(new java.awt.Rectangle(366, 54, 120, 20));
    }
    return jTextFieldRmxe;
  }

  /**
   * This method initializes jTextFieldNbmix
   *
   * @return javax.swing.JTextField
   */
  private JTextField getJTextFieldNbmix() {
    if (jTextFieldNbmix == null) {
      jTextFieldNbmix = new JTextField();
      jTextFieldNbmix.setText(Integer.toString(dChr.getNbmix()));
      jTextFieldNbmix.setPreferredSize(new java.awt.Dimension(90, 20));
      jTextFieldNbmix.setBounds(new java.awt.Rectangle(366, 182, 120, 20));
    }
    // Runs on every call, not only the first. Under the simple method it also writes "*" into
    // dChr's nbmix text while the dialog is being built.
    if (dChr.getMixingMethod().equalsIgnoreCase("simple")) {
      jTextFieldNbmix.setText("*");
      dChr.setsNbmix("*");
      jTextFieldNbmix.setEnabled(false);
    } else {
      if (dChr.getsNbmix().equals(null) || jTextFieldNbmix.getText().trim().equals("*")) {
        jTextFieldNbmix.setText(Double.toString(dChr.getNbmix()));
      } else {
        jTextFieldNbmix.setText(dChr.getsNbmix());
      }
      jTextFieldNbmix.setEnabled(true);
    }
    return jTextFieldNbmix;
  }

  /**
   * This method initializes jTextFieldItr
   *
   * @return javax.swing.JTextField
   */
  private JTextField getJTextFieldItr() {
    if (jTextFieldItr == null) {
      jTextFieldItr = new JTextField();
      jTextFieldItr.setText(Integer.toString(dChr.getItr()));
      jTextFieldItr.setPreferredSize(new java.awt.Dimension(90, 20));
      jTextFieldItr.setBounds(new java.awt.Rectangle(366, 78, 120, 20));
    }
    // Like the nbmix getter, this runs on every call and refreshes the text from dChr.
    if (dChr.getsItr().equals(null) || jTextFieldItr.getText().trim().equals("*")) {
      jTextFieldItr.setText(Integer.toString(dChr.getItr()));
    } else {
      jTextFieldItr.setText(dChr.getsItr());
    }
    return jTextFieldItr;
  }

  /**
   * This method initializes jTextFieldIstr
   *
   * @return javax.swing.JTextField
   */
  private JTextField getJTextFieldIstr() {
    if (jTextFieldIstr == null) {
      jTextFieldIstr = new JTextField();
      jTextFieldIstr.setText(Integer.toString(dChr.getIstr()));
      jTextFieldIstr.setPreferredSize(new java.awt.Dimension(90, 20));
      jTextFieldIstr.setBounds(new java.awt.Rectangle(366, 158, 120, 20));
      // Unlike the nbmix getter, this method-dependent setup runs only when the field is first
      // created.
      if (dChr.getMixingMethod().equalsIgnoreCase("simple")) {
        jTextFieldIstr.setText("*");
        dChr.setsIstr("*");
        jTextFieldIstr.setEnabled(false);
      } else {
        if (dChr.getsIstr().equals(null) || jTextFieldIstr.getText().trim().equals("*")) {
          jTextFieldIstr.setText(Integer.toString(dChr.getIstr()));
        } else {
          jTextFieldIstr.setText(dChr.getsIstr());
        }
        jTextFieldIstr.setEnabled(true);
      }
    }
    return jTextFieldIstr;
  }

  /**
   * This method initializes jCheckBoxPrec
   *
   * @return javax.swing.JCheckBox
   */
  private JCheckBox getJCheckBoxPrec() {
    if (jCheckBoxPrec == null) {
      jCheckBoxPrec = new JCheckBox("Preparation(Prec)");
      // The box ends checked only when getPrec() is true and getsPrec() is not "off" in any case.
      // For example, prec true with "off" gives unchecked, and prec false with "on" is set by the
      // first check and then cleared by the second.
      if (dChr.getPrec() || dChr.getsPrec().equalsIgnoreCase("on")) {
        jCheckBoxPrec.setSelected(true);
      }
      if (!dChr.getPrec() || dChr.getsPrec().equalsIgnoreCase("off")) {
        jCheckBoxPrec.setSelected(false);
      }
      jCheckBoxPrec.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
      jCheckBoxPrec.setBounds(new java.awt.Rectangle(15, 128, 127, 24));
    }
    return jCheckBoxPrec;
  }

  /**
   * This method initializes jComboBoxUpdate
   *
   * @return javax.swing.JComboBox
   */
  private JComboBox getJComboBoxUpdate() {
    if (jComboBoxUpdate == null) {
      jComboBoxUpdate = new JComboBox();
      jComboBoxUpdate.setPreferredSize(new java.awt.Dimension(100, 20));
      jComboBoxUpdate.setSize(new java.awt.Dimension(332, 20));
      jComboBoxUpdate.setLocation(new java.awt.Point(156, 206));
      jComboBoxUpdate.addItem("After deleting all data, write new data.(anew)");
      jComboBoxUpdate.addItem("After deleting the oldest data, write new data.(renew)");
      // A selection happens if getUpdate() returns one of the full item strings or "renew".
      // Otherwise the combo keeps the first item.
      jComboBoxUpdate.setSelectedItem(dChr.getUpdate());
      if ("renew".equals(dChr.getUpdate())) {
        // The short form "renew" is not an item, so it is matched here by index; "anew" needs no
        // such step because the first item is already selected.
        jComboBoxUpdate.setSelectedIndex(1);
      }
      // Disabled under simple, matching the istr and nbmix fields.
      if (dChr.getMixingMethod().equalsIgnoreCase("simple")) {
        jComboBoxUpdate.setEnabled(false);
      } else {
        jComboBoxUpdate.setEnabled(true);
      }
    }
    return jComboBoxUpdate;
  }

  /**
   * is half size char
   * 
   * @param s
   * @return boolean
   */
  private boolean halfSizeChar(String s) {
    // getBytes uses the platform default charset, so equal counts mean each char took one byte.
    // For example, "0.5" gives 3 chars and 3 bytes, so it returns true. Under UTF-8 any non-ASCII
    // char adds bytes and gives false, so the result depends on that default charset.
    byte[] bytes = s.getBytes();
    int charCount = s.length();
    if (charCount == bytes.length) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Shows a message asking for a missing value.
   */
  class NoValueException extends Exception {
    /**
     * The message box appears when the exception is constructed, not when it is caught, and
     * getContentPane here is the enclosing dialog's.
     */
    NoValueException(String s) {
      String sTitle, sMsg;
      int iType = 0;
      UIManager.put("OptionPane.okButtonText", "OK");
      sTitle = "Error_Message";
      sMsg = "Please Input " + s + ".";
      JOptionPane.showMessageDialog(getContentPane(), sMsg, sTitle, iType);
    }
  }

  /**
   * If you enter a full-width character is, this error message.
   */
  class HalfSizeCharException extends Exception {
    /**
     * Reads the enclosing dialog's iErrorNum at construction, so the box shows the number of the
     * field being read when the check failed.
     */
    HalfSizeCharException(String s) {
      String sTitle, sMsg;
      int iType = 0;
      UIManager.put("OptionPane.okButtonText", "OK");
      sTitle = "Error_Message";
      sMsg = "Please Check " + s;
      JOptionPane.showMessageDialog(getContentPane(), sMsg + ". Error No. : " + iErrorNum, sTitle, iType);
    }
  }

}
