/*
 * Builds a modal dialog that edits the fixed-moment settings of a DefaultStructure: an on/off
 * radio pair for the swFix flag, a text field for the total spin, and OK/Cancel buttons. The
 * constructor calls initialize, which stores the structure and builds the content pane through
 * lazy getters; those getters read the structure to set each control's initial selection and
 * enabled state. The radio buttons' item listeners enable or disable the text field as the user
 * switches. Only the OK handler writes back into the structure, and only when its magnetic state
 * is "ferro" (case ignored). Both buttons close the dialog with dispose.
 */
package com.welvitix.workspace.phase.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * Dialog to set fixed moment for magnetic states
 *
 */
public class MagneticState extends JDialog {

	private static final long serialVersionUID = 1L;
	
	private JPanel jContentPane = null;
	/**
	 * Structure passed in by the caller; the getters read it to seed the controls, and only the OK
	 * handler writes to it.
	 */
	DefaultStructure dStr;
	private JPanel jPanelMagneticButton = null;
	private JPanel jPanelFixedSpinPolarized = null;
	
	
	private JRadioButton jRadioButtonSwFixTotalSpinOn = null;
	
	private JRadioButton jRadioButtonSwFixTotalSpinOff = null;
	
	private JPanel jPanelTotalSpin = null;
	private JTextField jTextFieldTotalSpin = null;
	private DefaultStructure dStr1 = null;
	private JButton jButtonMagneticButton = null;
	private JButton jButtonMagneticCancel = null;
	
	/**
	 * Makes the on and off radio buttons mutually exclusive.
	 */
	private ButtonGroup totalSpinGroup = null;
	
	/**
	 * Error code that the HalfSizeCharException constructor puts into its message, so it has to be
	 * assigned before that exception is created.
	 */
	private int iError = 0;
	
	SettingsDialog settingsDialog;

	/**
	 * Modal to settingsDialog. initialize runs pack first, so setLocationRelativeTo centres the
	 * dialog using its final size.
	 */
	public MagneticState(SettingsDialog settingsDialog,DefaultStructure d) {
		super(settingsDialog, true);
		this.settingsDialog = settingsDialog;
		initialize(d);
		this.setLocationRelativeTo(settingsDialog);
	}
	
	private void initialize(DefaultStructure d) {
		// Assigned before getJContentPane because every control getter it reaches reads dStr.
		dStr = d;
		this.setMinimumSize(new Dimension(300, 190));
		this.setResizable(true);
		this.setPreferredSize(new Dimension(300, 190));
		this.setContentPane(getJContentPane());
		this.setTitle("Magnetic State");
		pack();

	}
	
	/**
	 * Adds the fixed-spin panel, then the total-spin panel, then the buttons. The radio buttons
	 * are therefore built while jTextFieldTotalSpin is still null; this works only because their
	 * listeners touch the field later, in response to events.
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			// BoxLayout needs its target container. The field is already assigned at this point,
			// so the nested getJContentPane call just returns it and does not recurse.
			jContentPane.setLayout(new BoxLayout(getJContentPane(), BoxLayout.Y_AXIS));
			jContentPane.add(getJPanelFixedSpinPolarized(), null);
			jContentPane.add(getJPanelTotalSpin(), null);
			jContentPane.add(getJPanelMagneticButton(), null);
				
		}
		return jContentPane;
	}
	
	private JPanel getJPanelMagneticButton() {
		if (jPanelMagneticButton == null) {
			FlowLayout jPanelMagneticButtonLayout = new FlowLayout();
			jPanelMagneticButtonLayout.setAlignment(FlowLayout.RIGHT);
			jPanelMagneticButton = new JPanel();
			jPanelMagneticButton.setLayout(jPanelMagneticButtonLayout);
			jPanelMagneticButton.setPreferredSize(new Dimension(10, 50));
			jPanelMagneticButton.add(getJButtonMagneticButton(), null);
			jPanelMagneticButton.add(getJButtonMagneticCancel(), null);
		}
		return jPanelMagneticButton;
	}
	
	private JPanel getJPanelFixedSpinPolarized() {
		if (jPanelFixedSpinPolarized == null) {
			FlowLayout jPanelFixedSpinPolarizedLayout = new FlowLayout();
			jPanelFixedSpinPolarizedLayout.setAlignment(FlowLayout.LEFT);
			jPanelFixedSpinPolarizedLayout.setVgap(5);
			jPanelFixedSpinPolarizedLayout.setHgap(5);
			jPanelFixedSpinPolarized = new JPanel();
			jPanelFixedSpinPolarized.setLayout(jPanelFixedSpinPolarizedLayout);
			jPanelFixedSpinPolarized.setPreferredSize(new Dimension(120, 50));
						
			jPanelFixedSpinPolarized.setBorder(BorderFactory.createTitledBorder(null, 
		            "Fixed Spin-polarized", TitledBorder.DEFAULT_JUSTIFICATION, 
		            TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), 
		            new Color(51, 51, 51)));
			
			jPanelFixedSpinPolarized.add(getJRadioButtonSwFixTotalSpinOn(), null);
			jPanelFixedSpinPolarized.add(getJRadioButtonSwFixTotalSpinOff(), null);
			
			// The group is created after both buttons already have their initial state, exactly
			// one of them selected, because swFix is either true or false.
			totalSpinGroup = new ButtonGroup();
			totalSpinGroup.add(jRadioButtonSwFixTotalSpinOn);
			totalSpinGroup.add(jRadioButtonSwFixTotalSpinOff);
				
		}
		return jPanelFixedSpinPolarized;
	}
	/**
	 * Selected when swFix is true. Enabled only when the magnetic state equals "ferro" with case
	 * ignored, so "Ferro" enables it and "antiferro" disables it.
	 */
	private JRadioButton getJRadioButtonSwFixTotalSpinOn() {
		if (jRadioButtonSwFixTotalSpinOn == null) {
			jRadioButtonSwFixTotalSpinOn = new JRadioButton("on");
			if(dStr.getSwFix()){

				jRadioButtonSwFixTotalSpinOn.setSelected(true);
			}
			if(!dStr.getSwFix()){
				jRadioButtonSwFixTotalSpinOn.setSelected(false);
			} 
			if(dStr.getMagneticState().equalsIgnoreCase("ferro")){				
				jRadioButtonSwFixTotalSpinOn.setEnabled(true);
				
			} else {
				jRadioButtonSwFixTotalSpinOn.setEnabled(false);
			}
		}
		
		// Attached after setSelected, so the initial selection fires no event while the text field
		// is still null. This runs on every call of the getter, not only the first. The handler
		// ignores e.getStateChange(), so it runs on both selection and deselection.
		jRadioButtonSwFixTotalSpinOn.addItemListener(
			new ItemListener(){
				public void itemStateChanged(ItemEvent e){
					System.out.println("itemStateChanged():on");	
					
					jTextFieldTotalSpin.setEnabled(true);
				}
		});
		return jRadioButtonSwFixTotalSpinOn;
	}
	
	/**
	 * Mirrors the on button: selected when swFix is false, and enabled under the same "ferro"
	 * rule.
	 */
	private JRadioButton getJRadioButtonSwFixTotalSpinOff() {
		if (jRadioButtonSwFixTotalSpinOff == null) {
			jRadioButtonSwFixTotalSpinOff = new JRadioButton("off");
			if(dStr.getSwFix()){

				jRadioButtonSwFixTotalSpinOff.setSelected(false);
			}
			if(!dStr.getSwFix()){
				jRadioButtonSwFixTotalSpinOff.setSelected(true);
			} 	
			if(dStr.getMagneticState().equalsIgnoreCase("ferro")){				
				jRadioButtonSwFixTotalSpinOff.setEnabled(true);
				
			} else {
				jRadioButtonSwFixTotalSpinOff.setEnabled(false);
			}
			
		}
		
		jRadioButtonSwFixTotalSpinOff.addItemListener(
			new ItemListener(){
				public void itemStateChanged(ItemEvent e){
					System.out.println("itemStateChanged():off");	
					jTextFieldTotalSpin.setEnabled(false);
				}
		});
		return jRadioButtonSwFixTotalSpinOff;
	}
	
	
	
	private JPanel getJPanelTotalSpin() {
		if (jPanelTotalSpin == null) {
			FlowLayout jPanelTotalSpinLayout = new FlowLayout();
			jPanelTotalSpinLayout.setAlignment(FlowLayout.LEFT);
			jPanelTotalSpinLayout.setHgap(5);
			jPanelTotalSpinLayout.setVgap(5);
			jPanelTotalSpin = new JPanel();
			jPanelTotalSpin.setBorder(BorderFactory.createTitledBorder(null,
					"Total Spin", TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelTotalSpin.setPreferredSize(new Dimension(170, 60));
			jPanelTotalSpin.setLayout(jPanelTotalSpinLayout);
			jPanelTotalSpin.add(getJTextFieldTotalSpin(), null);
		}
		return jPanelTotalSpin;
	}
	/**
	 * Shows the stored spin through Double.toString, so 2.0 appears as "2.0". The field is
	 * editable only when the state is "ferro" and swFix is true; in every other case it starts
	 * disabled.
	 */
	private JTextField getJTextFieldTotalSpin() {
		if (jTextFieldTotalSpin == null) {
			jTextFieldTotalSpin = new JTextField();
			jTextFieldTotalSpin.setEnabled(true);
			jTextFieldTotalSpin.setPreferredSize(new Dimension(150, 20));
			jTextFieldTotalSpin.setText(Double.toString(dStr.getTotalSpin()));
			if(dStr.getMagneticState().equalsIgnoreCase("ferro")){
				if(dStr.getSwFix()){
					
					jTextFieldTotalSpin.setEnabled(true);
				}
				if(!dStr.getSwFix()){
					jTextFieldTotalSpin.setEnabled(false);
				}				
			}else {
				jTextFieldTotalSpin.setEnabled(false);
			}
		}
		return jTextFieldTotalSpin;
	}
	
	private DefaultStructure getDStr1() {
		if (dStr1 == null) {
			
		}
		return dStr1;
	}
	
	/**
	 * The OK handler is the only place where the dialog's choices reach dStr.
	 */
	private JButton getJButtonMagneticButton() {
		if (jButtonMagneticButton == null) {
			jButtonMagneticButton = new JButton();
			jButtonMagneticButton.setText("OK");
			jButtonMagneticButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					System.out.println("actionPerformed():OK");	
					// For a state other than "ferro", nothing is written and the dialog just
					// closes.
					if(dStr.getMagneticState().equalsIgnoreCase("ferro")){
//						 Fixed moment
						 if(jRadioButtonSwFixTotalSpinOn.isSelected()){
							 dStr.setSwFix(true);
							try {
								
								// Blank or whitespace-only text clears bTotalSpin and leaves the
								// stored totalSpin value untouched.
								if(jTextFieldTotalSpin.getText().trim().length() == 0){
									dStr.setbTotalSpin(false);
								}
								if(jTextFieldTotalSpin.getText().trim().length() > 0){
//									get Total Spin
									if(!halfSizeChar(jTextFieldTotalSpin.getText().trim())){
										iError = 153;
										throw new HalfSizeCharException();
									}
									if(halfSizeChar(jTextFieldTotalSpin.getText().trim())){
										// parseDouble may throw NumberFormatException, for example
										// on "1.5a". That is caught by the generic handler below,
										// which shows a fixed 153 message. By then swFix has
										// already been set to true, while totalSpin and bTotalSpin
										// keep their old values.
										dStr.setTotalSpin(Double.parseDouble(jTextFieldTotalSpin.getText().trim()));
										dStr.setbTotalSpin(true);
									}
								}
							
							}catch(HalfSizeCharException et){						
							
								et.printStackTrace();
								
							}catch (Exception et) {
							
								et.printStackTrace();
								System.out.println("Error");
								
								 UIManager.put("OptionPane.okButtonText", "OK");
								 String sTitle = "Error_Message";
								 String sMsg = "Please Check Total Spin.Error No. :153";
								 int iType = JOptionPane.ERROR_MESSAGE;
								 JOptionPane.showMessageDialog(getContentPane(), sMsg, sTitle, iType);	
								 
						
							}finally {
								
							}	
						} 
//						 Fixed moment
						 if(!jRadioButtonSwFixTotalSpinOn.isSelected()){
							 dStr.setSwFix(false);
						}
					}
					// Runs after every outcome, including after an error message has been shown,
					// so the dialog always closes on OK.
					dispose();
				}
			});
		}
		return jButtonMagneticButton;
	}
	
	/**
	 * Cancel closes the dialog without writing anything to dStr.
	 */
	private JButton getJButtonMagneticCancel() {
		if (jButtonMagneticCancel == null) {
			jButtonMagneticCancel = new JButton();
			jButtonMagneticCancel.setText("Cancel");
			jButtonMagneticCancel.addActionListener(
			new ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					System.out.println("actionPerformed():Cancel");	

					dispose();
				}
			});
		}
		return jButtonMagneticCancel;
	}
	
	/**
	 * Returns true if every character of s is encoded as a single byte
	 * in the default charset.
	 */
	private boolean halfSizeChar(String s) {

		// Compares the character count with the byte count in the default charset. "1.5" gives 3
		// and 3, so true. Under a UTF-8 default, one full-width digit is 1 character but 3 bytes,
		// so false. An empty string gives 0 and 0, so true.
		byte[] bytes = s.getBytes();
		int length = s.length();
		if (length == bytes.length) {
			return true;
		}
		return false;
	}
	
	/**
	 * Constructing this exception pops up the error dialog at once, before it is thrown, using
	 * whatever value iError holds at that moment.
	 */
	class HalfSizeCharException extends Exception {
		HalfSizeCharException() {
			 // Sets the option-pane OK label through UIManager, which is global and so also
			 // affects later option panes in the application.
			 UIManager.put("OptionPane.okButtonText", "OK");
			 String sTitle = "Error_Message";
			 String sMsg = "Please Check Total Spin.Error No. :";
			 int iType = JOptionPane.ERROR_MESSAGE;
			 JOptionPane.showMessageDialog(getContentPane(), sMsg+iError, sTitle, iType);		
			 
		}
	}


}
