/*
 * Modal dialog that edits a DefaultAccuracy holder: the initial wave-function method, the initial
 * charge density, and a cut-off energy with its unit that applies only to the "matrix_diagon"
 * method. Lazy getters build the panels and controls, and each one creates its component once and
 * caches it in a field. Build order matters because the wave-function combo exists before the
 * cut-off controls that its listener toggles. Controls are seeded from dAcr, and OK copies them
 * back after checking the cut-off text. The dialog closes only when dAcr's KpointIsOK flag ends up
 * true, and errors are reported through option-pane dialogs built from sReadingValue and
 * iErrorNum.
 */
package com.welvitix.workspace.phase.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public class Accuracy extends JDialog {
  private static final long serialVersionUID = 1L;
  private JPanel jContentPaneAccuracy = null;
  private JPanel jPanelAccuracy = null;
  private JPanel jPanelAccuracyInitialSetting = null;
  private JPanel jPanelWaveFunction = null;
  private JPanel jPanelCutoff = null;
  private JPanel jPanelChargeDensity = null;
  private JPanel jPanelAccuracyButtons = null;
  private JButton jButtonOK = null;
  private JButton jButtonCancel = null;
  private JComboBox jComboBoxInitialWave = null;
  private JTextField jTextFieldCutOffWf = null;
  private JComboBox jComboBoxCuiOffWfUnit = null;
  private JComboBox jComboBoxInitialCharge = null;

  /**
   * These two fields hold the error number and the name of the value being checked. The OK handler
   * sets them before validating, so both the generic catch and HalfSizeCharException's constructor
   * can put them in their message.
   */
  private int iErrorNum = 0;
  private String sReadingValue = null;
  SettingsDialog.HalfSizeCharException halfSizeCharException;
  SettingsDialog settingsDialog;
  DefaultAccuracy dAcr;
  /**
   * The dialog is modal over settingsDialog. initialize runs before setLocationRelativeTo, so the
   * dialog is already packed to its final size when it is centred on the owner.
   */
  public Accuracy(SettingsDialog settingsDialog, DefaultAccuracy d){
	  super(settingsDialog, true);
	  this.settingsDialog = settingsDialog;
	  initialize(d);
	  this.setLocationRelativeTo(settingsDialog);
  }
  private void initialize(DefaultAccuracy d) {
	// Stored first because every component getter reads dAcr to seed its value.
	dAcr = d;
    this.setMinimumSize(new Dimension(337, 273));
    this.setPreferredSize(new Dimension(337, 273));
    this.setContentPane(getJContentPaneAccuracy());
    this.setTitle("Accuracy");
    this.pack();
  }
  private JPanel getJContentPaneAccuracy() {
    if(jContentPaneAccuracy == null) {
      jContentPaneAccuracy = new JPanel();
      // The nested getter call returns the field just assigned, so it yields this panel as the
      // BoxLayout target instead of recursing. The next two panel getters use the same pattern.
      jContentPaneAccuracy.setLayout(new BoxLayout(getJContentPaneAccuracy(), BoxLayout.Y_AXIS));
      jContentPaneAccuracy.add(getJPanelAccuracy(), null);
    }
    return jContentPaneAccuracy;
  }
  private JPanel getJPanelAccuracy() {
    if(jPanelAccuracy == null) {
      jPanelAccuracy = new JPanel();
      jPanelAccuracy.setLayout(new BoxLayout(getJPanelAccuracy(), BoxLayout.Y_AXIS));
      jPanelAccuracy.add(getJPanelAccuracyInitialSetting(), null);
      jPanelAccuracy.add(getJPanelAccuracyButtons(), null);
    }
    return jPanelAccuracy;
  }
  private JPanel getJPanelAccuracyInitialSetting() {
    if(jPanelAccuracyInitialSetting == null) {
      jPanelAccuracyInitialSetting = new JPanel();
      jPanelAccuracyInitialSetting.setLayout(new BoxLayout(getJPanelAccuracyInitialSetting(), BoxLayout.Y_AXIS));
      jPanelAccuracyInitialSetting.setBorder(BorderFactory.createTitledBorder(null, "Initial Setting", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
      // The wave-function combo is created here, before the cut-off field and unit combo that its
      // item listener enables and disables.
      jPanelAccuracyInitialSetting.add(getJPanelWaveFunction(), null);
      jPanelAccuracyInitialSetting.add(getJPanelCutoff(), null);
      jPanelAccuracyInitialSetting.add(getJPanelChargeDensity(), null);
    }
    return jPanelAccuracyInitialSetting;
  }
  private JPanel getJPanelWaveFunction() {
    if(jPanelWaveFunction == null) {
      FlowLayout jPanelWaveFunctionLayout = new FlowLayout();
      jPanelWaveFunctionLayout.setAlignment(FlowLayout.LEFT);
      jPanelWaveFunction = new JPanel();
      jPanelWaveFunction.setLayout(jPanelWaveFunctionLayout);
      jPanelWaveFunction.setBorder(BorderFactory.createTitledBorder(null, "Wave-functions", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
      jPanelWaveFunction.add(getJComboBoxInitialWave(), null);
    }
    return jPanelWaveFunction;
  }
  private JPanel getJPanelCutoff() {
	// Recomputed on every call and before the field and unit combo are built, so their seeding
	// follows the current method. For "matrix_diagon" they show the stored cutoff_wf values;
	// otherwise they show a default derived from getCutoffWf.
	if(dAcr.getInitialWavefunctions().equals("matrix_diagon")){ dAcr.setbCutOffWf(true);
	} else { dAcr.setbCutOffWf(false); }
    if(jPanelCutoff == null) {
      FlowLayout jPanelCutoffLayout = new FlowLayout();
      jPanelCutoffLayout.setAlignment(FlowLayout.LEFT);
      jPanelCutoff = new JPanel();
      jPanelCutoff.setLayout(jPanelCutoffLayout);
      jPanelCutoff.setBorder(BorderFactory.createTitledBorder(null, "Cut-off Energy (Matrix Diagonal)", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
      jPanelCutoff.add(getJTextFieldCutOffWf(), null);
      jPanelCutoff.add(getJComboBoxCuiOffWfUnit(), null);
    }
    // Runs outside the null check, so the enabled state is refreshed each time the panel is
    // fetched, the same toggle the item listener applies on a selection change.
    if(dAcr.getInitialWavefunctions().equals("matrix_diagon")){
    	jTextFieldCutOffWf.setEnabled(true);
    	jTextFieldCutOffWf.setEnabled(true);
        jComboBoxCuiOffWfUnit.setEnabled(true);
    } else {
    	jTextFieldCutOffWf.setEnabled(false);
    	jTextFieldCutOffWf.setEnabled(false);
        jComboBoxCuiOffWfUnit.setEnabled(false);
    }
    return jPanelCutoff;
  }
  private JPanel getJPanelChargeDensity() {
    if(jPanelChargeDensity == null) {
      FlowLayout jPanelChargeDensityLayout = new FlowLayout();
      jPanelChargeDensityLayout.setAlignment(FlowLayout.LEFT);
      jPanelChargeDensity = new JPanel();
      jPanelChargeDensity.setLayout(jPanelChargeDensityLayout);
      jPanelChargeDensity.setBorder(BorderFactory.createTitledBorder(null, "Charge Density", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
      jPanelChargeDensity.add(getJComboBoxInitialCharge(), null);
    }
    return jPanelChargeDensity;
  }
  private JPanel getJPanelAccuracyButtons() {
    if(jPanelAccuracyButtons == null) {
      FlowLayout flowLayout = new FlowLayout();
      flowLayout.setAlignment(FlowLayout.RIGHT);
      jPanelAccuracyButtons = new JPanel();
      jPanelAccuracyButtons.setLayout(flowLayout);
      jPanelAccuracyButtons.add(getJButtonOK(), null);
      jPanelAccuracyButtons.add(getJButtonCancel(), null);
    }
    return jPanelAccuracyButtons;
  }
  private JButton getJButtonOK() {
    if(jButtonOK == null) {
      jButtonOK = new JButton();
      jButtonOK.setText("OK");
      jButtonOK.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          System.out.println("actionPerformed(): OK");
          try {
        	  System.out.println(jComboBoxInitialWave.getSelectedItem().toString());
        	  // Both selections are written to dAcr before the cut-off is checked, so they are
        	  // kept even when validation fails and the dialog stays open.
        	  dAcr.setInitialWavefunctions(jComboBoxInitialWave.getSelectedItem().toString());
        	  dAcr.setInitialChargeDensity(jComboBoxInitialCharge.getSelectedItem().toString());
        	  sReadingValue = "Cut-off Energy(Matrix Diagonal)";
        	  // Set before any check, so the HalfSizeCharException constructor and the generic
        	  // catch both report error number 280 for this field.
        	  iErrorNum = 280;
        	  if(0 < (jTextFieldCutOffWf.getText().length())){
        		  // Constructing HalfSizeCharException already shows the message, so its catch
        		  // below only prints the trace and clears KpointIsOK.
        		  if(!halfSizeChar(jTextFieldCutOffWf.getText())) throw new HalfSizeCharException(sReadingValue); 
        		  if(halfSizeChar(jTextFieldCutOffWf.getText())){
        			  // A non-numeric entry makes parseDouble throw NumberFormatException, which
        			  // lands in the generic catch and shows "Please Check Cut-off Energy(Matrix
        			  // Diagonal). Error No. : 280".
        			  double d = Double.parseDouble(jTextFieldCutOffWf.getText());
        			  // Zero is accepted. A negative value such as -1.0 clears both flags and is
        			  // routed to the same generic error dialog.
        			  if(0 <= d){
		        		  dAcr.setCutoff_wf(d);
		        		  dAcr.setCutoff_wfUnit((String) jComboBoxCuiOffWfUnit.getSelectedItem());
		        		  dAcr.setbCutOffWf(true);
		        		  dAcr.setKpointIsOK(true);
        			  }
        			  else {
        				  dAcr.setbCutOffWf(false);
        				  dAcr.setKpointIsOK(false);
        				  throw new Exception(); 
        			  }
        		  }
        	  } 
        	  else {
        		  // An empty field is refilled with a quarter of getCutoffWf (20.0 becomes "5.0")
        		  // and the default unit, and bCutOffWf is cleared. KpointIsOK is not touched
        		  // here, so whether the dialog closes depends on its earlier value.
        		  jTextFieldCutOffWf.setText(Double.toString(dAcr.getCutoffWf()*0.25));
        		  jComboBoxCuiOffWfUnit.setSelectedItem(dAcr.getCutoffWfUnit());
        		  dAcr.setbCutOffWf(false);
        	  }
          } 
          catch (NullPointerException eAcr) { eAcr.printStackTrace(); }
          catch (HalfSizeCharException eAcr) { eAcr.printStackTrace(); dAcr.setKpointIsOK(false); }
          catch (Exception eAcr) {
        	  // Handles the negative-value throw and parse failures. Unlike the
        	  // HalfSizeCharException path, nothing has shown a message yet, so the dialog is
        	  // shown here.
        	  eAcr.printStackTrace();
              UIManager.put("OptionPane.okButtonText", "OK");
              String sTitle = "Error_Message";
              String sMsg = "Please Check " + sReadingValue;
              int iType = JOptionPane.ERROR_MESSAGE;
              JOptionPane.showMessageDialog(
                  getContentPane(), sMsg + ". Error No. : " + iErrorNum, sTitle, iType);
        	  dAcr.setKpointIsOK(false);
          }
          // The dialog stays open for correction unless a branch above left KpointIsOK true.
          if(dAcr.getKpointIsOK()) dispose();
        }
      });
    }
    return jButtonOK;
  }
  private JButton getJButtonCancel() {
    if(jButtonCancel == null) {
      jButtonCancel = new JButton();
      jButtonCancel.setText("Cancel");
      jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          System.out.println("actionPerformed():Cancel");
          // Closes without copying the field values. A change of wave-function selection has
          // already been written to dAcr by the combo's item listener.
          dispose();
        }
      });
    }
    return jButtonCancel;
  }
  private JComboBox getJComboBoxInitialWave() {
    if(jComboBoxInitialWave == null) {
      jComboBoxInitialWave = new JComboBox();
      jComboBoxInitialWave.setPreferredSize(new Dimension(200, 20));
      jComboBoxInitialWave.addItem("random_numbers");
      jComboBoxInitialWave.addItem("matrix_diagon");
      jComboBoxInitialWave.addItem("atomic_orbital");
      jComboBoxInitialWave.addItem("read file");
      // This selection is made before the listener is added, so it does not fire itemStateChanged,
      // which would reach the cut-off field before it is built. A value not among the four items
      // leaves the first item selected.
      jComboBoxInitialWave.setSelectedItem(dAcr.getInitialWavefunctions().toString());
      jComboBoxInitialWave.addItemListener(new java.awt.event.ItemListener() {
        public void itemStateChanged(java.awt.event.ItemEvent e) {
          System.out.println("itemStateChanged()");
          // Writes the choice straight into dAcr and makes the cut-off controls editable only for
          // "matrix_diagon". The event fires for both the deselected and the selected item, and
          // getSelectedItem returns the new choice each time.
          dAcr.setInitialWavefunctions((String) jComboBoxInitialWave.getSelectedItem());
          if(dAcr.getInitialWavefunctions().equals("matrix_diagon")){
              jTextFieldCutOffWf.setEnabled(true);
              jTextFieldCutOffWf.setEnabled(true);
              jComboBoxCuiOffWfUnit.setEnabled(true);
          } else {
      	      jTextFieldCutOffWf.setEnabled(false);
    		  jTextFieldCutOffWf.setEnabled(false);
              jComboBoxCuiOffWfUnit.setEnabled(false);
          }
        }
      });
    }
    return jComboBoxInitialWave;
  }
  private JTextField getJTextFieldCutOffWf() {
    if(jTextFieldCutOffWf == null) {
      jTextFieldCutOffWf = new JTextField();
      jTextFieldCutOffWf.setPreferredSize(new Dimension(90, 20));
      // bCutOffWf selects between two getters. When it is false the field shows getCutoffWf scaled
      // by 0.25 (40.0 gives "10.0"); when it is true the field shows the stored getCutoff_wf
      // value.
      if(!dAcr.getbCutOffWf()) jTextFieldCutOffWf.setText(Double.toString(dAcr.getCutoffWf()*0.25));
      if(dAcr.getbCutOffWf()) jTextFieldCutOffWf.setText(Double.toString(dAcr.getCutoff_wf()));
    }
    return jTextFieldCutOffWf;
  }
  private JComboBox getJComboBoxCuiOffWfUnit() {
    if(jComboBoxCuiOffWfUnit == null) {
      jComboBoxCuiOffWfUnit = new JComboBox();
      jComboBoxCuiOffWfUnit.setPreferredSize(new Dimension(100, 20));
      jComboBoxCuiOffWfUnit.addItem("hartree");
      jComboBoxCuiOffWfUnit.addItem("eV");
      jComboBoxCuiOffWfUnit.addItem("rydberg");
      // Same choice as the text field: getCutoffWfUnit supplies the default unit and
      // getCutoff_wfUnit the stored one.
      if(!dAcr.getbCutOffWf()) jComboBoxCuiOffWfUnit.setSelectedItem(dAcr.getCutoffWfUnit());
      if(dAcr.getbCutOffWf()) jComboBoxCuiOffWfUnit.setSelectedItem(dAcr.getCutoff_wfUnit());
    }
    return jComboBoxCuiOffWfUnit;
  }
  private JComboBox getJComboBoxInitialCharge() {
    if(jComboBoxInitialCharge == null) {
      jComboBoxInitialCharge = new JComboBox();
      jComboBoxInitialCharge.setPreferredSize(new Dimension(200, 20));
      jComboBoxInitialCharge.addItem("Gauss");
      jComboBoxInitialCharge.addItem("atomic_charge_density");
      jComboBoxInitialCharge.addItem("read file");
      jComboBoxInitialCharge.setSelectedItem(dAcr.getInitialChargeDensity());
    }
    return jComboBoxInitialCharge;
  }

  // True when every character encodes to a single byte in the default charset
  private boolean halfSizeChar(String string_value)
  {
	  // Uses the platform default charset. "12.5" has 4 chars and 4 bytes and passes. Under UTF-8
	  // a full-width digit takes three bytes, which makes the array longer than the string and
	  // fails the check.
	  byte[] byte_array = string_value.getBytes();
	  int length = string_value.length();
	  if((length == byte_array.length))
		  return true;
	  else return false; 
  }
  
  /**
   * Constructing it shows a "Please Input ... ." error dialog over this dialog's content pane, so
   * the message appears as soon as an instance is created.
   */
  class NoValueException extends Exception{
    NoValueException(String ReadingValue){
      UIManager.put("OptionPane.okButtonText", "OK");
      String sTitle = "Error_Message";
      String sMsg = "Please Input " + ReadingValue + ".";
      int iType = JOptionPane.ERROR_MESSAGE;
      JOptionPane.showMessageDialog(
          getContentPane(), sMsg, sTitle, iType);
    }
  }  
  /**
   * The constructor builds and shows the error dialog using the outer iErrorNum, so that number
   * must be set before the exception is created.
   */
  class HalfSizeCharException extends Exception{
    HalfSizeCharException(String ReadingValue){
      UIManager.put("OptionPane.okButtonText", "OK");
      String sTitle = "Error_Message";
      String sMsg = "Please Check " + ReadingValue;
      int iType = JOptionPane.ERROR_MESSAGE;
      JOptionPane.showMessageDialog(
          getContentPane(), sMsg + ". Error No. : " + iErrorNum, sTitle, iType);
    }
  }
}
